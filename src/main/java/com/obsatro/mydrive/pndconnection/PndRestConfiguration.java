/*
 * Holds the IPv4 host and TCP port of two endpoints, a REST service and a SOCKS proxy, and turns
 * them into InetSocketAddress values for connecting. Hosts are kept as raw four-byte arrays taken
 * from Inet4Address and formatted back to dotted text on demand.
 */
package com.obsatro.mydrive.pndconnection;

import android.annotation.SuppressLint;
import android.support.annotation.VisibleForTesting;

import com.obsatro.mydrive.connections.connection.Address;
import com.obsatro.mydrive.connections.connection.tcp.TcpPort;

import java.net.Inet4Address;
import java.net.InetSocketAddress;

public class PndRestConfiguration {

    private final byte[] mRestHost;
    private final TcpPort mRestPort;
    private final byte[] mSocksHost;
    private final TcpPort mSocksPort;

    public PndRestConfiguration(final Address aRestAddress, final Address aSocksAddress) {
        this(aRestAddress.getIpAddress(), aRestAddress.getTcpPort(),
                aSocksAddress.getIpAddress(), aSocksAddress.getTcpPort());
    }

    @VisibleForTesting
    PndRestConfiguration(Inet4Address aRestHost, TcpPort aRestPort, Inet4Address aSocksHost, TcpPort aSocksPort) {
        // getAddress gives the four address bytes in network order; a null address throws a
        // NullPointerException here.
        mRestHost = aRestHost.getAddress();
        mRestPort = aRestPort;
        mSocksHost = aSocksHost.getAddress();
        mSocksPort = aSocksPort;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it alter this configuration.
     */
    public byte[] getPndRestHost() {
        return mRestHost;
    }

    public String getPndRestHostAsString() {
        return getIpv4AsString(mRestHost);
    }

    @SuppressLint("DefaultLocale")
    private String getIpv4AsString(byte[] aHost) {
        // Masking with 0xff turns Java's signed bytes into 0-255. For example, byte -64 prints as
        // 192 rather than -64.
        return String.format("%d.%d.%d.%d",
                (aHost[0] & 0xff), (aHost[1] & 0xff),
                (aHost[2] & 0xff), (aHost[3] & 0xff));
    }

    public TcpPort getPndRestPort() {
        return mRestPort;
    }

    public InetSocketAddress getRestInetSocketAddress() {
        return new InetSocketAddress(getPndRestHostAsString(), mRestPort.getPortNumber());
    }

    public InetSocketAddress getSocksInetSocketAddress() {
        return new InetSocketAddress(getSocksHostAsString(), mSocksPort.getPortNumber());
    }

    public int getSocksPort() {
        return mSocksPort.getPortNumber();
    }

    private String getSocksHostAsString() {
        return getIpv4AsString(mSocksHost);
    }

}
