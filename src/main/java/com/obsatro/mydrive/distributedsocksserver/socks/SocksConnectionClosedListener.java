package com.obsatro.mydrive.distributedsocksserver.socks;

/**
 * Told by a SOCKS connection, with its channel id, when it has closed.
 */
public interface SocksConnectionClosedListener {
    void closed(long channelId);
}
