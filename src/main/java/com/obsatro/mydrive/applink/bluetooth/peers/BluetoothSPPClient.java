/*
 * Connects as an RFCOMM client to one remote device for a given service UUID and hands the
 * connected socket to BluetoothPeer, which runs the connection. Each open or restart creates a
 * fresh socket and nothing is kept between connections, so stopPeer has no work.
 */
package com.obsatro.mydrive.applink.bluetooth.peers;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothDeviceWrapper;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothSocketWrapper;
import com.obsatro.mydrive.applink.bluetooth.wrappers.CommunicationSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothSPPClient extends BluetoothPeer {
    private final BluetoothDeviceWrapper mServer;
    private final UUID mUuid;
    private final Bluetooth mBluetooth;

    public BluetoothSPPClient(Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
                              final AppLink.StateListener stateListener, BluetoothDeviceWrapper server,
                              UUID bluetoothSppUuid) {
        super(uncaughtExceptionHandler, stateListener);
        Preconditions.checkArgument(server != null);
        mServer = server;
        mUuid = bluetoothSppUuid;
        mBluetooth = new Bluetooth();
    }

    @Override
    protected final CommunicationSocket getConnectedSocket() throws IOException {
        return connect(mServer, mUuid);
    }

    /**
     * Cancels discovery on the local adapter before connecting, since an ongoing device scan slows
     * connection attempts; connect blocks until it succeeds or throws.
     */
    private BluetoothSocketWrapper connect(BluetoothDeviceWrapper bluetoothDevice, UUID bluetoothSppUuid)
            throws IOException {
        // Stop discovery
        mBluetooth.utils().getAdapter().cancelDiscovery();

        BluetoothSocketWrapper btSocket = mServer.createRfcommSocketToServiceRecord(bluetoothSppUuid);
        try {
            btSocket.connect();
        } catch (IOException e) {
            // The failed socket is closed so it is not left open, and the original connect
            // exception is rethrown for BluetoothPeer to wrap in a BluetoothException.
            try {
                btSocket.close();
            } catch (Exception ignored) {
                // Keep the original connect failure.
            }
            throw e;
        }

        return btSocket;
    }

    @Override
    protected void stopPeer() {}
}
