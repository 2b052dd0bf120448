/*
 * Static entry point for converting a SOCKS5 reply into a SOCKS4 reply, delegating entirely to
 * ConnectReply2Grant; the class cannot be instantiated.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;

public abstract class Socks5ToSocks4Translator {

    private Socks5ToSocks4Translator() {
    }

    public static byte[] translateConnectReply2Grant(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        return ConnectReply2Grant.translateConnectReply2Grant(message);
    }

}
