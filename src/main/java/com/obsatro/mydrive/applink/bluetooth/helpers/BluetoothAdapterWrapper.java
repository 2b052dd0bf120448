/*
 * Holds an Android BluetoothAdapter and passes RFCOMM server-socket requests straight through to
 * it, returning the platform BluetoothServerSocket and any IOException unchanged.
 */
package com.obsatro.mydrive.applink.bluetooth.helpers;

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
