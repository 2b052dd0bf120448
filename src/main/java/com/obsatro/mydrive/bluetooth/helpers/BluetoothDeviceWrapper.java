/*
 * Wraps an Android BluetoothDevice so that outgoing RFCOMM sockets come back already wrapped in a
 * BluetoothSocketWrapper.
 */
package com.obsatro.mydrive.bluetooth.helpers;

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
     * The socket is only created here, not connected, so the caller still has to call connect on
     * it.
     */
    public BluetoothSocketWrapper createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(uuid);
        return new BluetoothSocketWrapper(socket);
    }
}
