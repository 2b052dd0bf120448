package com.obsatro.mydrive.applink.bluetooth.activator;

/**
 * Holds the host and port that BluetoothTcpClientActivator's TCP client connects to.
 */
public class BluetoothTcpClientConfiguration {
    private final String mHost;
    private final int mPort;

    public BluetoothTcpClientConfiguration(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }
}
