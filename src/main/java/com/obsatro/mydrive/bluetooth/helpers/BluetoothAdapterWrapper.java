/*
 * Thin delegate around an Android BluetoothAdapter that exposes only the call for opening an
 * RFCOMM server socket.
 */
package com.obsatro.mydrive.bluetooth.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothAdapterWrapper {

    private final BluetoothAdapter mAdapter;

    public BluetoothAdapterWrapper(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Any IOException from the adapter propagates to the caller unchanged.
     */
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String listenerName, UUID uuid) throws IOException {
        return mAdapter.listenUsingRfcommWithServiceRecord(listenerName, uuid);
    }
}
