/*
 * Static entry points that decode SOCKS5 greeting, request and reply bytes by handing them to the
 * matching type's parseMessage; a short buffer gives the incomplete-message exception and a
 * malformed one the invalid-message exception.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageReply;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageRequest;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageVersion;

public abstract class SocksMessageParser {

    private SocksMessageParser() {
    }

    /**
     * Groups the SOCKS5 parsers; like the outer class, it cannot be instantiated.
     */
    public static abstract class Socks5 {

        private Socks5() {
        }

        public static MessageVersion parseVersionMessage(byte[] message) throws IncompleteSocksMessageException,
                InvalidSocksMessageException {
            return MessageVersion.parseMessage(message);
        }

        /**
         * The result keeps only the bytes of this one request, so bytes after it in the buffer are
         * not in its raw copy.
         */
        public static MessageRequest parseRequestMessage(byte[] message) throws IncompleteSocksMessageException,
                InvalidSocksMessageException {

            return MessageRequest.parseMessage(message);
        }

        public static MessageReply parseReplyMessage(byte[] message) throws IncompleteSocksMessageException,
                InvalidSocksMessageException {

            return MessageReply.parseMessage(message);
        }
    }
}
