/*
 * Client peer that reaches a remote device over RFCOMM by service UUID. The base peer calls
 * getConnectedSocket on open and on every reconnect, so each connection attempt cancels discovery,
 * creates a fresh socket and blocks in connect. The base peer closes the connected socket, so this
 * class has nothing of its own to release.
 */
package com.obsatro.mydrive.bluetooth.peers;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.wrappers.BluetoothDeviceWrapper;
import com.obsatro.mydrive.bluetooth.wrappers.BluetoothSocketWrapper;
import com.obsatro.mydrive.bluetooth.wrappers.CommunicationSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothSPPClient extends BluetoothPeer {

    private final BluetoothDeviceWrapper mServer;
    private final UUID mUuid;
    private final Bluetooth mBluetooth;

    /** Construct a new client that connects to the given server device with the given service uuid.
     */
    public BluetoothSPPClient(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, BluetoothDeviceWrapper server, UUID uuid) {
        super(uncaughtExceptionHandler);
        // Only the server device is checked for null here; the uuid is stored as given.
        Preconditions.checkArgument(server != null);

        mServer = server;
        mUuid = uuid;
        mBluetooth = new Bluetooth();
    }

    @Override
    protected final CommunicationSocket getConnectedSocket() throws IOException {
        // Runs on every open and restart of the base peer, so a reconnect always uses a new
        // socket.
        return connect(mServer, mUuid);
    }

    /**
     * Nothing to release: this peer holds no listening socket, and the connected socket is closed
     * by the base peer.
     */
    @Override
    protected void stopPeer() {
        // do nothing
    }

    /**
     * Discovery is cancelled first because an ongoing device scan slows down or disturbs RFCOMM
     * connections on Android.
     */
    private BluetoothSocketWrapper connect(final BluetoothDeviceWrapper server, UUID uuid) throws IOException {
            /*
             * Cancel discovery before connecting.
             */
        mBluetooth.utils().getAdapter().cancelDiscovery();
        BluetoothSocketWrapper socket = mServer.createRfcommSocketToServiceRecord(uuid);
        try {
            // Blocks until the remote service accepts or the attempt fails.
            socket.connect();
        } catch (IOException e) {
            try {
                // Closes the half-open socket so it does not stay allocated. The connect failure
                // is then rethrown, and the base peer wraps it in a BluetoothException.
                socket.close();
            } catch (IOException ignored) {
                // the connect failure is the one reported
            }
            throw e;
        }
        return socket;
    }
}
