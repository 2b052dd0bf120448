/*
 * Wraps an Android BluetoothAdapter and exposes only one operation: opening an RFCOMM server
 * socket registered under a service name and UUID. The adapter's IOException passes straight
 * through.
 */
package com.obsatro.mydrive.applink.bluetooth.wrappers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothAdapterWrapper {
    private final BluetoothAdapter mAdapter;

    public BluetoothAdapterWrapper(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        return mAdapter.listenUsingRfcommWithServiceRecord(name, uuid);
    }

}
