/*
 * Connects to one paired Bluetooth device over an asynchronous SPP client when the component is
 * activated, and closes it when the component is deactivated. start checks adapter support and
 * picks a device through selectDevice and findDevice using the configured name. It then builds the
 * client with the consumed exception handler, BT_LISTEN_UUID and a queue keyed by this class, and
 * opens it. The consumed fields must be set before start runs, and bluetoothClient stays null
 * until a device has been found.
 */
package com.obsatro.mydrive.bluetooth.activator;

import android.bluetooth.BluetoothDevice;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.BluetoothConstants;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import java.util.Set;

import com.obsatro.mydrive.commons.service.ComponentException;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;

@Component
public class BluetoothClientActivator {

	@Consumes
	public NamedQueueRegistry queueRegistry;

	@Consumes
	public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Consumes
	public BluetoothClientConfiguration configuration;

	@Produces
	public Bluetooth bluetooth = new Bluetooth();

	@Produces
	public CommunicationDevice bluetoothClient;

	@Activate
	public void start() {
		NamedQueue queue = queueRegistry.obtain(BluetoothClientActivator.class);

		// This check runs before the paired devices are listed, so an unsupported adapter fails
		// the activation with a ComponentException.
		if (!bluetooth.utils().isSupported())
			throw new ComponentException("Bluetooth adapter not available");

		Set<BluetoothDevice> pairedDevices = bluetooth.utils().getPairedDevices();
		BluetoothDevice device = selectDevice(pairedDevices);
		bluetoothClient = bluetooth.createAsyncBluetoothSppClient(
				uncaughtExceptionHandler,
				device,
				BluetoothConstants.BT_LISTEN_UUID,
				queue
		);

		bluetoothClient.open();
	}

	/**
	 * Throws when no paired device matches, and that includes an empty paired set.
	 */
	private BluetoothDevice selectDevice(Set<BluetoothDevice> pairedDevices) {
		BluetoothDevice pairdDevice = null;
		String configuredDeviceName = configuration.getDeviceName() != null ? configuration.getDeviceName() : null;
		BluetoothDevice selectedDevice = findDevice(pairedDevices, pairdDevice, configuredDeviceName);

		if (selectedDevice == null) {
			throw new ComponentException("Device not found: " + configuration.getDeviceName());
		}
		return selectedDevice;
	}

	private BluetoothDevice findDevice(Set<BluetoothDevice> pairedDevices, BluetoothDevice pairdDevice, String configuredDeviceName) {
		for (BluetoothDevice thisDevice : pairedDevices) {
			// A null configured name matches whichever device the set yields first; otherwise the
			// first device whose name matches exactly, case included, wins.
			if (configuredDeviceName == null || configuredDeviceName.equals(thisDevice.getName())) {
				pairdDevice = thisDevice;
				break;
			}
		}
		return pairdDevice;
	}

	@Deactivate
	public void stop() {
		// This is null when start threw before the client was created.
		if (bluetoothClient != null) {
			bluetoothClient.close();
		}
	}
}
