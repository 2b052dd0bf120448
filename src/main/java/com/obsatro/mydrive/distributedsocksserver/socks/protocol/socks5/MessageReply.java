/*
 * Models a SOCKS5 reply and converts it to and from bytes. Parsing checks length, version and the
 * reply code, picks a 4- or 16-byte address from the address type, and requires the buffer to be
 * exactly one reply long; only a success reply has its address and port read, others come back
 * zeroed. Compiling always produces the 10-byte IPv4 layout.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;

public class MessageReply {
    private static final int VER_BYTE = 0;
    /**
     * Seven bytes guarantee the version, reply code and address-type bytes can be read before the
     * full length is known.
     */
    private static final int MINIMUM_LENGTH = 7;
    public static final byte REP_SUCCEEDED = 0x00;
    public static final byte REP_GENERAL_SOCKS_FAILURE = 0x01;
    public static final byte REP_NOT_ALLOWED = 0x02;
    public static final byte REP_NETWORK_UNREACHABLE = 0x03;
    public static final byte REP_HOST_UNREACHABLE = 0x04;
    public static final byte REP_CONNECTION_REFUSED = 0x05;
    public static final byte REP_TTL_EXPIRED = 0x06;
    public static final byte REP_COMMAND_NOT_SUPPORTED = 0x07;
    public static final byte REP_ADDRESS_TYPE_NOT_SUPPORTED = 0x08;

    public static final byte ATYP_IPV4 = 0x01;
    public static final byte ATYP_IPV6 = 0x04;

    private static final byte RESERVED_VALUE = 0x00;
    private static final int ADDRLENGTH_IPV4 = 4;
    private static final int ADDRLENGTH_IPV6 = 16;
    private static final int ATYP_BYTE = 3;
    private static final int REP_BYTE = 1;
    private static final int ADDR_BYTE_START = 4;
    private static final int MESSAGE_LENGTH_WITHOUT_ADDRESS = 6;

    private final byte rep;
    private final byte atyp;
    private final byte[] host;
    private final int port;

    public MessageReply(byte rep, byte atyp, byte[] host, int port) {
        this.rep = rep;
        this.atyp = atyp;
        this.host = host;
        this.port = port;
    }

    public static byte[] compileMessage(MessageReply reply) {
        // Always 10 bytes; only host[0..3] are copied whatever atyp says, so host must hold at
        // least 4 bytes.
        byte[] result = new byte[MESSAGE_LENGTH_WITHOUT_ADDRESS + ADDRLENGTH_IPV4];
        result[VER_BYTE] = MessageVersion.SOCKS5_VERSION;
        result[REP_BYTE] = reply.rep;
        result[2] = RESERVED_VALUE;
        result[ATYP_BYTE] = reply.atyp;
        result[4] = reply.host[0];
        result[5] = reply.host[1];
        result[6] = reply.host[2];
        result[7] = reply.host[3];
        int port = reply.port;
        // Port 1080 (0x0438) becomes 0x04, 0x38; the byte casts keep the low 8 bits.
        result[8] = (byte) (port >> 8);
        result[9] = (byte) (port & 0xff);
        return result;
    }

    public static MessageReply parseMessage(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        if (message.length < MINIMUM_LENGTH) {
            throw new IncompleteSocksMessageException();
        }
        if (message[VER_BYTE] != MessageVersion.SOCKS5_VERSION) {
            throw new InvalidSocksMessageException("Invalid socks version");
        }

        byte rep = message[REP_BYTE];
        // Bytes are signed, so a raw 0x80 or above reads as negative and fails the first test; the
        // valid range is 0 to 8.
        if (rep < 0 || rep > REP_ADDRESS_TYPE_NOT_SUPPORTED) {
            throw new InvalidSocksMessageException("Received invalid rep value");
        }

        byte atyp = message[ATYP_BYTE];
        int addresLength;
        // Any type other than IPv4, including a domain name, is sized as 16 bytes.
        if (atyp == ATYP_IPV4) {
            addresLength = ADDRLENGTH_IPV4;
        } else {
            addresLength = ADDRLENGTH_IPV6;
        }

        // Exact length is needed: 10 bytes for IPv4 or 22 for IPv6; trailing bytes after the reply
        // make it invalid, while fewer mean more must be read.
        if (message.length == MESSAGE_LENGTH_WITHOUT_ADDRESS + addresLength) {
            if (rep == REP_SUCCEEDED) {
                validateMessageLength(message, addresLength);
                byte[] host = new byte[addresLength];
                System.arraycopy(message, ADDR_BYTE_START, host, 0, addresLength);
                int portBytePosition = ADDR_BYTE_START + addresLength;
                // Port follows the address: bytes 8 and 9 for IPv4, 20 and 21 for IPv6.
                int port = ((message[portBytePosition] & 0xff) << 8) + ((message[portBytePosition + 1] & 0xff));
                return new MessageReply(rep, atyp, host, port);
            } else {
                // For a failure reply the address bytes in the buffer are ignored and a
                // zero-filled host with port 0 is kept.
                byte[] host = new byte[addresLength];
                return new MessageReply(rep, atyp, host, 0);
            }
        } else if (message.length < MESSAGE_LENGTH_WITHOUT_ADDRESS + addresLength) {
            throw new IncompleteSocksMessageException();
        } else {
            throw new InvalidSocksMessageException();
        }

    }

    private static void validateMessageLength(byte[] message, int addresLength) throws InvalidSocksMessageException {
        int expectedLength = MESSAGE_LENGTH_WITHOUT_ADDRESS + addresLength;
        if (message.length != expectedLength) {
            throw new InvalidSocksMessageException(String.format(
                    "Length expected is %d (Standard size %d bytes + address length of %d bytes), but was %d",
                    expectedLength, MESSAGE_LENGTH_WITHOUT_ADDRESS, addresLength, message.length));
        }
    }

    public byte getRep() {
        return rep;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getHost() {
        return host;
    }

    public byte getAtyp() {
        return atyp;
    }

    public int getPort() {
        return port;
    }

    public static byte[] createGeneralFailureMessage() {
        return compileMessage(new MessageReply(REP_GENERAL_SOCKS_FAILURE, ATYP_IPV4, new byte[ADDRLENGTH_IPV4], 0));
    }
}
