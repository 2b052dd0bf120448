/*
 * Thin accessors over the BluetoothAdapter given by Bluetooth.utils(), which is null when the
 * device has no Bluetooth.
 */
package com.obsatro.mydrive.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Convenience accessors for the Bluetooth adapter.
 */
public class BluetoothUtils {
    private final BluetoothAdapter mAdapter;

    BluetoothUtils(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Needs a non-null adapter, as does hasPairedDevices; check isSupported() first.
     */
    public Set<BluetoothDevice> getPairedDevices() {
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
