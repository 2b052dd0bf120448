package com.obsatro.mydrive.distributedsocksserver.socks;

import java.net.InetAddress;

/**
 * Told where the SOCKS proxy listens once its server socket is bound.
 */
public interface SocksProxyBindCallback {
    void portBound(InetAddress address, int port);
}
