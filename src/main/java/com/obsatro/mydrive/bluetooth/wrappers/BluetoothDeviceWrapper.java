/*
 * Wraps an Android BluetoothDevice and hands its client RFCOMM socket back as a
 * BluetoothSocketWrapper.
 */
package com.obsatro.mydrive.bluetooth.wrappers;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth device wrapper class, used in the communication stack.
 */
public class BluetoothDeviceWrapper {
    private final BluetoothDevice mDevice;

    public BluetoothDeviceWrapper(final BluetoothDevice device){
        mDevice = device;
    }

    /**
     * createRfcommSocketToServiceRecord only creates the socket and does not connect it.
     */
    public BluetoothSocketWrapper createRfcommSocketToServiceRecord(final UUID uuid) throws IOException {
        return new BluetoothSocketWrapper(mDevice.createRfcommSocketToServiceRecord(uuid));
    }
}
