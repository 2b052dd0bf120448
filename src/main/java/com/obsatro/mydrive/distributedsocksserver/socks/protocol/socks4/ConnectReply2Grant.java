/*
 * Turns a SOCKS5 reply into the 8-byte SOCKS4 reply: version byte 0, a status code mapped from the
 * SOCKS5 reply code, then the port and the IPv4 address. Parsing is delegated to
 * MessageReply.parseMessage, and any host that is not 4 bytes is rejected before the output is
 * built.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageReply;

public class ConnectReply2Grant {
    private static final int BYTE_CD = 1;
    private static final int BYTE_VN = 0;
    private static final int BYTE_PORT2 = 3;
    private static final int BYTE_PORT1 = 2;
    private static final int BYTE_DSTHOST_START = 4;
    private static final int DSTHOST_LENGTH = 4;
    private static final byte CD_GRANTED = 0x5a;
    private static final byte CD_REJECTED_OR_FAILED = 0x5b;
    private static final byte CD_FAILED_CANNOT_CONNECT = 0x5c;

    private static final int LENGTH = 8;

    public static byte[] translateConnectReply2Grant(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        // A non-success reply comes back with a zero-filled host and port 0, which are copied into
        // the result unchanged.
        MessageReply messageReply = MessageReply.parseMessage(message);
        validateHost(messageReply);
        byte[] result = new byte[LENGTH];

        // A SOCKS4 reply carries 0 in its version byte, not 4.
        result[BYTE_VN] = 0;
        result[BYTE_CD] = translateRep2Cd(messageReply.getRep());
        // Port 8080 (0x1F90) is written high byte first as 0x1F, 0x90.
        result[BYTE_PORT1] = (byte) ((messageReply.getPort() & 0xFF00) >> 8);
        result[BYTE_PORT2] = (byte) (messageReply.getPort() & 0xFF);
        System.arraycopy(messageReply.getHost(), 0, result, BYTE_DSTHOST_START, DSTHOST_LENGTH);
        return result;
    }

    private static void validateHost(MessageReply messageReply) throws InvalidSocksMessageException {
        // An IPv6 reply parses with a 16-byte host and fails here, since SOCKS4 has room for only
        // 4 address bytes.
        if (DSTHOST_LENGTH != messageReply.getHost().length) {
            throw new InvalidSocksMessageException("Expected " + DSTHOST_LENGTH + " bytes for ipv4 host");
        }
    }

    /**
     * Reachability failures map to 0x5b and success maps to 0x5a. Every other code maps to 0x5b.
     */
    static byte translateRep2Cd(byte rep) {
        byte result;
        switch (rep) {
        case MessageReply.REP_SUCCEEDED:
            result = CD_GRANTED;
            break;
        case MessageReply.REP_CONNECTION_REFUSED:
        case MessageReply.REP_HOST_UNREACHABLE:
        case MessageReply.REP_NETWORK_UNREACHABLE:
        case MessageReply.REP_TTL_EXPIRED:
            result = CD_REJECTED_OR_FAILED;
            break;
        // parseMessage admits codes 0 to 8 only, so this branch takes 0x01, 0x02, 0x07 and 0x08.
        default:
            result = CD_REJECTED_OR_FAILED;
        }
        return result;
    }

}
