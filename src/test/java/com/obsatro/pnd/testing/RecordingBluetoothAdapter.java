/*
 * Records each RFCOMM server socket the app opens through the Bluetooth adapter, keyed by service
 * name, so a test can wait for the app to start listening before connecting.
 * listenUsingRfcommWithServiceRecord fills the shared map and awaitServer polls it.
 */
package com.obsatro.pnd.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Robolectric's adapter shadow that also keeps each RFCOMM server socket the app opens, by service name. */
@Implements(BluetoothAdapter.class)
public class RecordingBluetoothAdapter extends ShadowBluetoothAdapter {
    /**
     * A concurrent map is used because the app may listen on its own threads while the test polls.
     * The map is static, and a later listen under the same name replaces the earlier socket.
     */
    public static final Map<String, BluetoothServerSocket> SERVERS = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        SERVERS.put(name, socket);
        return socket;
    }

    /** Waits until the app listens under this name. */
    public static BluetoothServerSocket awaitServer(String name) throws InterruptedException {
        // Polls every 25 ms, at most 200 times (about 5 seconds), then fails the test with an
        // AssertionError.
        for (int i = 0; i < 200 && !SERVERS.containsKey(name); i++) {
            Thread.sleep(25);
        }
        BluetoothServerSocket socket = SERVERS.get(name);
        if (socket == null) {
            throw new AssertionError("no RFCOMM server " + name);
        }
        return socket;
    }
}
