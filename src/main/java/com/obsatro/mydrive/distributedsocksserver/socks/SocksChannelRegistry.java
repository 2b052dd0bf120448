package com.obsatro.mydrive.distributedsocksserver.socks;

/**
 * Hands out the channel ids of the proxy's connections: 1, 2, 3 ... within the 32 bits of the
 * command header, starting again at 1 after reset. Callers hold SocksProxy's registry lock.
 */
class SocksChannelRegistry {
    private static final long MAX_CHANNEL = 0xFFFFFFFFL;
    private long mLastChannel = 0;

    long requestNewChannel() {
        mLastChannel = (mLastChannel >= MAX_CHANNEL) ? 1 : mLastChannel + 1;
        return mLastChannel;
    }

    void reset() {
        mLastChannel = 0;
    }
}
