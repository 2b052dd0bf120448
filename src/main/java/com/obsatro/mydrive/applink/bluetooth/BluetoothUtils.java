/*
 * Thin queries on one BluetoothAdapter, obtained through Bluetooth.utils. isSupported and
 * isEnabled both tolerate a null adapter.
 */
package com.obsatro.mydrive.applink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothUtils {

    private final BluetoothAdapter mAdapter;

    /* package */ BluetoothUtils(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public Set<BluetoothDevice> getPairedDevices() {
        // Calls the adapter directly, so with a null adapter this method and hasPairedDevices
        // throw NullPointerException. Check isSupported first.
        return mAdapter.getBondedDevices();
    }

    public BluetoothAdapter getAdapter() {
        return mAdapter;
    }

    public boolean isSupported() {
        return mAdapter != null;
    }

    public boolean isEnabled() {
        return isSupported() && mAdapter.isEnabled();
    }

    public boolean hasPairedDevices() {
        return getPairedDevices().size() > 0;
    }
}
