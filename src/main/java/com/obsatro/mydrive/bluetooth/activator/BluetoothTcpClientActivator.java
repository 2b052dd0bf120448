package com.obsatro.mydrive.bluetooth.activator;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.service.annotation.Activate;
import nl.sylevia.commons.service.annotation.Component;
import nl.sylevia.commons.service.annotation.Consumes;
import nl.sylevia.commons.service.annotation.Deactivate;
import nl.sylevia.commons.service.annotation.Produces;
import nl.sylevia.commons.threading.NamedQueue;
import nl.sylevia.commons.threading.NamedQueueRegistry;

/**
 * Component that offers a TCP client to the host and port from BluetoothTcpClientConfiguration.
 */
@Log(tag = "BluetoothTcpClientActivator")
@Component
public class BluetoothTcpClientActivator {

	@Consumes
	public NamedQueueRegistry queueRegistry;

	@Consumes
	public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Consumes
	public BluetoothTcpClientConfiguration configuration;

	@Produces
	public Bluetooth bluetooth = new Bluetooth();

	@Produces
	public CommunicationDevice tcpClient;

	@Activate
	public void start() {
		NamedQueue queue = queueRegistry.obtain(BluetoothTcpClientActivator.class);

		// Host and port are read once at start; the queue is obtained per activator class.
		tcpClient = bluetooth.createAsyncTcpClient(
				queue,
				uncaughtExceptionHandler,
				configuration.getHost(),
				configuration.getPort()
		);
		tcpClient.open();
	}

	/**
	 * Closes the client that start() opened.
	 */
	@Deactivate
	public void stop() {
		tcpClient.close();
	}
}
