/*
 * Holds the SOCKS host, the current server port and a default SOCKS4 destination stored as four
 * address bytes. The constructor parses the destination at once and throws
 * IllegalArgumentException if the name cannot be resolved or is not IPv4. The port starts at the
 * requested value and can be replaced by the port actually bound, and each registered listener is
 * told of the change.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import com.google.common.base.Preconditions;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocksConfiguration {

    private static final int IPV4_OCTET_SIZE = 4;

    private final String mHost;
    private final byte[] mSocks4DefaultDestinationHost;
    private final int mSocks4DefaultDestinationPort;
    /**
     * A copy-on-write list lets listeners be added or removed while setBoundPort is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<PortChangedListener> mPortChangedListeners = new CopyOnWriteArrayList<>();

    private int mPort;

    public SocksConfiguration(String host, int optimalServerPort,
                              String socks4DestinationHostIpv4, int socks4DestinationPort) {
        mHost = host;
        mPort = optimalServerPort;
        mSocks4DefaultDestinationPort = socks4DestinationPort;
        mSocks4DefaultDestinationHost = string2ip(socks4DestinationHostIpv4);
    }

    private byte[] string2ip(String socks4DestinationIpv4) {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(socks4DestinationIpv4);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Host is invalid, unknown host");
        }
        final byte[] bytes = addr.getAddress();
        Preconditions.checkArgument(bytes.length == IPV4_OCTET_SIZE,
                "Illegal ip4v address provided for socks4DefaultDestinationHost");
        return bytes;
    }

    public String getHost() {
        return mHost;
    }

    public byte[] getHostIp() {
        // The host is parsed again on every call, so a host that is not IPv4 throws here rather
        // than in the constructor.
        return string2ip(mHost);
    }

    public int getServerPort() {
        return mPort;
    }

    public int getSocks4DefaultDestinationPort() {
        return mSocks4DefaultDestinationPort;
    }

    public byte[] getSocks4DefaultDestinationHost() {
        // This returns the stored array itself, so any caller that changes it changes the
        // configured destination.
        return mSocks4DefaultDestinationHost;
    }

    public void setBoundPort(int port) {
        // An unchanged port sends no notification. With 1080 configured, binding 1080 does
        // nothing, while binding 40000 stores it and passes 40000 to each listener.
        if (port != mPort) {
            this.mPort = port;
            for (PortChangedListener listener : mPortChangedListeners) {
                listener.portChanged(port);
            }
        }
    }

    public void addPortChangedListener(PortChangedListener listener) {
        mPortChangedListeners.add(listener);
    }

    public void removePortChangedListener(PortChangedListener listener) {
        mPortChangedListeners.remove(listener);
    }

    public interface PortChangedListener {
        void portChanged(final int newPort);
    }

}
