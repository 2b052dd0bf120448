/*
 * Opens an asynchronous TCP client to the host and port from the consumed
 * BluetoothTcpClientConfiguration when the component is activated, and closes it when the
 * component is deactivated. The client uses a queue keyed by this class and the consumed exception
 * handler, and the consumed fields must be set before start runs.
 */
package com.obsatro.mydrive.bluetooth.activator;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;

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

		tcpClient = bluetooth.createAsyncTcpClient(
				queue,
				uncaughtExceptionHandler,
				configuration.getHost(),
				configuration.getPort()
		);
		// tcpClient is assigned first, so stop can still reach it if open throws.
		tcpClient.open();
	}

	@Deactivate
	public void stop() {
		// Expects start to have assigned tcpClient before deactivation.
		tcpClient.close();
	}
}
