/*
 * On activation, opens an asynchronous Bluetooth SPP server that accepts a single connection and
 * registers two name/UUID pairs. The second pair uses BT_LISTEN_UUID, the UUID that the client
 * activator connects to. The queue comes from the registry under this class as key. Deactivation
 * closes the server.
 */
package com.obsatro.mydrive.applink.bluetooth.activator;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.applink.bluetooth.BluetoothConstants;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.util.logging.Log;

@Log(tag = "BluetoothServerActivator")
@Component
public class BluetoothServerActivator {

    /**
     * Passed positionally: BT_SERVER_NAME goes with BT_MYDRIVE_UUID, and BT_LISTEN_NAME goes with
     * BT_LISTEN_UUID.
     */
    private static final String BT_SERVER_NAME = "MyDriveAndroidProxy";
    private static final String BT_LISTEN_NAME = "MyDriveDiscoveryOnly";

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public AppLink.StateListener listener;

    @Consumes
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Produces
    public Bluetooth bluetooth = new Bluetooth();

    @Produces
    public CommunicationDevice bluetoothServer;

    @Activate
    public void start() {
        NamedQueue queue = queueRegistry.obtain(BluetoothServerActivator.class);

        // Each name argument pairs with the UUID that directly follows it. Swapping the order
        // would register the names under the wrong UUIDs.
        bluetoothServer = bluetooth.createAsyncBluetoothSingleConnectionSppServer(
                uncaughtExceptionHandler,
                listener,
                BT_SERVER_NAME,
                BluetoothConstants.BT_MYDRIVE_UUID,
                BT_LISTEN_NAME,
                BluetoothConstants.BT_LISTEN_UUID,
                queue
        );

        bluetoothServer.open();
    }

    @Deactivate
    public void stop() {
        bluetoothServer.close();
    }
}
