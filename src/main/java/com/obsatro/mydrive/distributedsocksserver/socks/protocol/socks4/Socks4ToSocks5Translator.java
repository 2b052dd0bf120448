/*
 * Static entry point for converting SOCKS4 client requests to SOCKS5; only CONNECT is handled, by
 * delegation to Connect2Request with the server configuration it needs for default destinations.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4;

import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;

public abstract class Socks4ToSocks5Translator {

    private Socks4ToSocks5Translator() {
    }

    public static byte[] translateConnect2Request(byte[] message, SocksConfiguration socksConfiguration)
            throws IncompleteSocksMessageException, InvalidSocksMessageException {
        return Connect2Request.translate(message, socksConfiguration);
    }

}
