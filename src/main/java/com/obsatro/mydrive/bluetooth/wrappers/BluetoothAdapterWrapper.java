/*
 * Wraps an Android BluetoothAdapter and forwards the one call that opens a listening RFCOMM server
 * socket for the communication stack.
 */
package com.obsatro.mydrive.bluetooth.wrappers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth adapter wrapper class, used in the communication stack.
 */
public class BluetoothAdapterWrapper {
    private final BluetoothAdapter mAdapter;

    public BluetoothAdapterWrapper(final BluetoothAdapter adapter){
        mAdapter = adapter;
    }

    /**
     * Returns the platform server socket as is, not wrapped, and lets any IOException from the
     * adapter reach the caller.
     */
    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(final String userFriendlyName, final UUID uuid) throws IOException {
        return mAdapter.listenUsingRfcommWithServiceRecord(userFriendlyName, uuid);
    }
}
