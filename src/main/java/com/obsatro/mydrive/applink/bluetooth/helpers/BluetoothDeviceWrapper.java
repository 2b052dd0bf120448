/*
 * Holds an Android BluetoothDevice and creates RFCOMM client sockets for a service UUID, wrapping
 * each platform socket in a BluetoothSocketWrapper before returning it.
 */
package com.obsatro.mydrive.applink.bluetooth.helpers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothDeviceWrapper {
    private final BluetoothDevice mDevice;

    public BluetoothDeviceWrapper(BluetoothDevice device) {
        mDevice = device;
    }

    /**
     * The socket is only created here, not connected; the caller must connect it.
     */
    public BluetoothSocketWrapper createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(uuid);
        return new BluetoothSocketWrapper(socket);
    }
}
