/*
 * An immutable TCP endpoint: a port plus either an IPv4 address or a host name, never both.
 * isIpAddress tells which constructor was used, and getHost yields a string for either form.
 */
package com.obsatro.mydrive.connections.connection;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.connections.connection.tcp.TcpPort;

import java.net.Inet4Address;

public class Address {

    private final TcpPort mTcpPort;
    private final Inet4Address mIpAddress;
    private final String mHost;

    public Address(TcpPort tcpPort, Inet4Address ipAddress) {
        Preconditions.checkArgument(tcpPort != null, "TcpPort must be set");
        Preconditions.checkArgument(ipAddress != null, "ipAddress must be set");
        mTcpPort = tcpPort;
        mIpAddress = ipAddress;
        mHost = null;
    }

    public Address(TcpPort tcpPort, String host) {
        Preconditions.checkArgument(tcpPort != null, "TcpPort must be set");
        Preconditions.checkArgument(host != null, "Host must be set");
        // The host must have at least three characters, so "ab" or "" is rejected with
        // IllegalArgumentException.
        Preconditions.checkArgument(host.length() > 2, "Host must be set");
        mTcpPort = tcpPort;
        mIpAddress = null;
        mHost = host;
    }

    public TcpPort getTcpPort() {
        return mTcpPort;
    }

    public boolean isIpAddress() {
        return mIpAddress != null;
    }

    public Inet4Address getIpAddress() {
        return mIpAddress;
    }

    /**
     * For the IP form this returns the address's textual dotted form, and otherwise the stored
     * host.
     */
    public String getHost() {
        if (mIpAddress != null) {
            return mIpAddress.getHostAddress();
        }

        return mHost;
    }
}
