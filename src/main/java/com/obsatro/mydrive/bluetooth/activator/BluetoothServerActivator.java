/*
 * Runs an asynchronous single-connection SPP server while the component is active. start obtains a
 * queue keyed by this class and builds the server from the produced Bluetooth instance with the
 * consumed exception handler. It passes BT_SERVER_NAME with BT_MYDRIVE_UUID, and BT_LISTEN_NAME
 * with BT_LISTEN_UUID, which is the same UUID the client activator connects to. stop closes the
 * server.
 */
package com.obsatro.mydrive.bluetooth.activator;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.BluetoothConstants;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;

@Log(tag = "BluetoothServerActivator")
@Component
public class BluetoothServerActivator {

	private static final String BT_SERVER_NAME = "MyDriveAndroidProxy";
	private static final String BT_LISTEN_NAME = "MyDriveDiscoveryOnly";

	@Consumes
	public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Consumes
	public NamedQueueRegistry queueRegistry;

	@Produces
	public Bluetooth bluetooth = new Bluetooth();

	@Produces
	public CommunicationDevice bluetoothServer;

	@Activate
	public void start() {
		NamedQueue queue = queueRegistry.obtain(BluetoothServerActivator.class);

		bluetoothServer = bluetooth.createAsyncBluetoothSingleConnectionSppServer(
				uncaughtExceptionHandler,
				BT_SERVER_NAME,
				BluetoothConstants.BT_MYDRIVE_UUID,
				BT_LISTEN_NAME,
				BluetoothConstants.BT_LISTEN_UUID,
				queue
		);

		// The produced field is set before open, so a server whose open throws can still be
		// reached by close.
		bluetoothServer.open();
	}

	@Deactivate
	public void stop() {
		// Expects start to have assigned bluetoothServer before deactivation.
		bluetoothServer.close();
	}
}
