/*
 * Wraps an Android BluetoothDevice so that creating an RFCOMM client socket for a service UUID
 * returns a BluetoothSocketWrapper instead of the platform socket; the IOException propagates
 * unchanged.
 */
package com.obsatro.mydrive.applink.bluetooth.wrappers;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.UUID;

public class BluetoothDeviceWrapper {
    private final BluetoothDevice mDevice;

    public BluetoothDeviceWrapper(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothSocketWrapper createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return new BluetoothSocketWrapper(mDevice.createRfcommSocketToServiceRecord(uuid));
    }

}
