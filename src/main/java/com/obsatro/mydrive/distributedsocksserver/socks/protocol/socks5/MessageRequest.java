/*
 * Models a SOCKS5 request and converts it to and from bytes. Parsing reads version, command and
 * address type, works out how many address bytes follow (a domain name counts its length byte
 * too), then copies the address, the port and the request's own bytes. Compiling writes the same
 * layout, adding the length byte only for a domain name; Connect2Request uses it to build CONNECT
 * requests from SOCKS4 input.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;

import java.util.Arrays;

public class MessageRequest {
    private static final int VERSION_BYTE = 0;
    private static final int COMMAND_BYTE = 1;
    private static final int ADDRESS_TYPE_BYTE = 3;
    private static final int DESTINATION_ADDRES_STARTBYTE = 4;

    public static final byte CMD_CONNECT = 0x01;
    private static final int MINIMUM_MESSAGE_SIZE = 10;
    private static final int ADDRLENGTH_IPV4 = 4;
    private static final int ADDRLENGTH_IPV6 = 16;
    private static final int ADDRLENGTH_FQDN_MINIMAL = 4;
    private static final int DESTINATION_PORT_LENGTH = 2;
    private static final int SIZE_WITHOUT_ADDRESS = 6;
    public static final byte ATYP_IPV4 = 0x01;
    public static final byte ATYP_FQDN = 0x03;
    public static final byte ATYP_IPV6 = 0x04;

    private final byte ver;
    private final byte cmd;
    private final byte atyp;
    /**
     * For a domain name this includes the leading length byte; getDestAddrLength removes it.
     */
    private final short destAddrLength;
    private final byte[] destAddr;
    private final int port;
    private final byte[] rawBytes;

    public MessageRequest(byte ver, byte cmd, byte atyp, short destAddrLength, byte[] destAddr, int port,
            byte[] rawBytes) {
        this.ver = ver;
        this.cmd = cmd;
        this.atyp = atyp;
        this.destAddrLength = destAddrLength;
        this.destAddr = destAddr;
        this.port = port;
        this.rawBytes = rawBytes;
    }

    public static byte[] compileMessage(byte cmd, byte atyp, byte[] destAddr, int port) {
        int addressTypeFQDNLengthByte = (atyp == ATYP_FQDN) ? 1 : 0;
        // Size is 6 fixed bytes plus the address plus one length byte for a domain: 10 for IPv4,
        // 22 for IPv6, 18 for an 11-byte name.
        byte[] result = new byte[SIZE_WITHOUT_ADDRESS + destAddr.length + addressTypeFQDNLengthByte];
        result[VERSION_BYTE] = MessageVersion.SOCKS5_VERSION;
        result[COMMAND_BYTE] = cmd;
        result[2] = 0x00;
        result[ADDRESS_TYPE_BYTE] = atyp;
        // compileDstAddr returns the index just past the address, where the two port bytes go,
        // high byte first.
        int offset = compileDstAddr(atyp, destAddr, result);
        result[offset++] = (byte) ((port & 0xFF00) >> 8);
        result[offset++] = (byte) (port & 0xFF);
        return result;
    }

    private static int compileDstAddr(byte atyp, byte[] destAddr, byte[] result) {
        int offset = DESTINATION_ADDRES_STARTBYTE;
        if (atyp == ATYP_FQDN) {
            result[offset++] = (byte) (destAddr.length & 0xff);
        }
        System.arraycopy(destAddr, 0, result, offset, destAddr.length);
        return offset + destAddr.length;
    }

    public static MessageRequest parseMessage(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        // Ten bytes, the size of an IPv4 request, also ensure byte 4 exists for reading a domain
        // name's length.
        if (message.length < MINIMUM_MESSAGE_SIZE) {
            throw new IncompleteSocksMessageException();
        }
        byte ver = message[VERSION_BYTE];
        if (ver != MessageVersion.SOCKS5_VERSION) {
            throw new InvalidSocksMessageException("Unsupported socks version");
        }
        // The command is stored as read; it is not checked here.
        byte cmd = message[COMMAND_BYTE];
        byte atyp = message[ADDRESS_TYPE_BYTE];

        // Length byte 11 for a domain gives 12 here, so the request needs 6 + 12 = 18 bytes.
        short destAddrLength = determineAddressLength(message, atyp);

        // Only a shortfall is rejected; extra bytes after the request are accepted.
        if (SIZE_WITHOUT_ADDRESS + destAddrLength > message.length) {
            throw new IncompleteSocksMessageException();
        }

        byte[] destAddr;
        if (atyp == ATYP_FQDN) {
            destAddr = getDestAddresFromFQDNRequestMessage(destAddrLength, message);
        } else {
            destAddr = getDestAddresFromRequestMessage(destAddrLength, message);
        }
        int port = getPortFromRequestMessage(destAddrLength, message);
        // Copies exactly this request's bytes, dropping whatever followed it in the buffer.
        byte[] rawBytes = Arrays.copyOf(message, SIZE_WITHOUT_ADDRESS + destAddrLength);

        return new MessageRequest(ver, cmd, atyp, destAddrLength, destAddr, port, rawBytes);
    }

    private static short determineAddressLength(byte[] message, byte atyp) throws InvalidSocksMessageException {
        switch (atyp) {
        case ATYP_IPV4:
            return ADDRLENGTH_IPV4;
        case ATYP_FQDN:
            // length byte plus the domain name itself
            return (short) ((message[DESTINATION_ADDRES_STARTBYTE] & 0xff) + 1);
        case ATYP_IPV6:
            return ADDRLENGTH_IPV6;
        default:
            // The type is printed unsigned, so 0xFF shows as 255.
            throw new InvalidSocksMessageException(String.format("Invalid atyp field with value %d", atyp & 0xff));
        }
    }

    private static byte[] getDestAddresFromRequestMessage(short destAddresLength, byte[] message) {
        byte[] destAddr = new byte[destAddresLength];
        System.arraycopy(message, DESTINATION_ADDRES_STARTBYTE, destAddr, 0, destAddresLength);
        return destAddr;
    }

    private static byte[] getDestAddresFromFQDNRequestMessage(short destAddresLength, byte[] message) {
        byte[] destAddr = new byte[destAddresLength - 1];
        // Skips the length byte at index 4 and copies the name that follows it.
        System.arraycopy(message, DESTINATION_ADDRES_STARTBYTE + 1, destAddr, 0, destAddresLength - 1);
        return destAddr;
    }

    private static int getPortFromRequestMessage(short destAddresLength, byte[] message) {
        // destAddresLength already includes a domain's length byte, so this lands right after the
        // address: bytes 8 and 9 for IPv4.
        int portStartByte = DESTINATION_ADDRES_STARTBYTE + destAddresLength;
        return ((message[portStartByte] & 0xff) << 8) | (message[portStartByte + 1] & 0xff);
    }

    public byte getVer() {
        return ver;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getAtyp() {
        return atyp;
    }

    public short getDestAddrLength() {
        // Subtracting the length byte makes this the name's own length, matching getDestAddr.
        if (atyp == ATYP_FQDN) {
            return (short) (destAddrLength - 1);
        } else {
            return destAddrLength;
        }
    }

    public byte[] getDestAddr() {
        return destAddr;
    }

    public int getPort() {
        return port;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

}
