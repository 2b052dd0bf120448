package com.obsatro.mydrive.applink.bluetooth.wrappers;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A CommunicationSocket over an RFCOMM BluetoothSocket: one the phone connects to the device
 * (BluetoothSPPClient calls connect()), or one the SPP server accepted, which is connected already.
 */
public class BluetoothSocketWrapper implements CommunicationSocket {
    private final BluetoothSocket mSocket;

    public BluetoothSocketWrapper(BluetoothSocket socket) {
        mSocket = socket;
    }

    @Override
    public void connect() throws IOException {
        mSocket.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mSocket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mSocket.getInputStream();
    }

    /** The MAC address of the device at the other end. */
    @Override
    public String getAddress() {
        return mSocket.getRemoteDevice().getAddress();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
