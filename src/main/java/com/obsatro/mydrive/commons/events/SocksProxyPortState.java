/*
 * Immutable event value carrying one port number; equality and hash use the port alone.
 */
package com.obsatro.mydrive.commons.events;

/**
 * The port the SOCKS proxy listens on; posted by ProxyPortModel.
 */
public class SocksProxyPortState {

    public final int port;

    public SocksProxyPortState(final int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "SocksProxyPortState [port=" + port + "]";
    }

    @Override
    public int hashCode() {
        // The port itself serves as the hash, so it agrees with equals: two states for port 1080
        // are equal and hash to 1080.
        return port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return port == ((SocksProxyPortState) obj).port;
    }
}
