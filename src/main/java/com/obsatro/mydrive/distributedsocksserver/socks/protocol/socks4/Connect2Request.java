/*
 * Turns a SOCKS4 CONNECT request into an equivalent SOCKS5 CONNECT request with an IPv4 address.
 * The bytes are first checked for length, version and a trailing null byte, then read into a
 * throwaway object whose command code is checked last, and finally rebuilt by
 * MessageRequest.compileMessage. While reading, a destination port equal to the configured server
 * port, or an address equal to the configured host address, is replaced with the configured SOCKS4
 * default destination.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4;

import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageRequest;

import java.util.Arrays;

public class Connect2Request {
    private static final int BYTE_DSTPORT2 = 3;
    private static final int BYTE_DSTPORT1 = 2;
    private static final int BYTE_CD = 1;
    private static final int BYTE_VN = 0;
    private static final int BYTE_START_DSTIP = 4;
    private static final int DSTADDR_LENGTH = 4;
    public static final byte SOCKS4_VERSION = 0x04;
    private static final int SOCKS4NULL = 0x00000000;
    private static final byte CD_CONNECT = 0x01;
    /**
     * Smallest request: version, command, two port bytes, four address bytes and the null byte
     * that ends an empty user id.
     */
    private static final int LENGTH_WITHOUT_USERID = 9;

    private byte cd;
    private int dstport;
    private byte[] dstip;

    /**
     * Package-private entry used by Socks4ToSocks5Translator; any exception from the checks
     * escapes before anything is built.
     */
    static byte[] translate(byte[] message, SocksConfiguration socksConfiguration)
            throws IncompleteSocksMessageException, InvalidSocksMessageException {
        return translate(parse(message, socksConfiguration));
    }

    /**
     * The output is 6 fixed bytes plus the address array's length, so 10 bytes for a 4-byte
     * address; a substituted default host of another length changes that size.
     */
    private static byte[] translate(Connect2Request input) {
        return MessageRequest.compileMessage(MessageRequest.CMD_CONNECT, MessageRequest.ATYP_IPV4, input.dstip,
                input.dstport);
    }

    private static Connect2Request parse(byte[] message, SocksConfiguration socksConfiguration)
            throws InvalidSocksMessageException, IncompleteSocksMessageException {
        // Length is checked first so the fixed-offset reads below cannot run past the array.
        preValidate(message);
        Connect2Request result = parse2Object(message, socksConfiguration);
        // The command code is only checked after parsing, so the port and address substitutions
        // run even for requests that are then rejected.
        validateObject(result);
        return result;
    }

    private static void validateObject(Connect2Request connectMessage) throws InvalidSocksMessageException {
        if (connectMessage.cd != CD_CONNECT) {
            throw new InvalidSocksMessageException("Only accepts socks4 cd = CONNECT (0x01), but was: "
                    + connectMessage.cd);
        }
    }

    private static Connect2Request parse2Object(byte[] message, SocksConfiguration socksConfiguration) {
        Connect2Request connectMessage = new Connect2Request();
        connectMessage.cd = message[BYTE_CD];
        connectMessage.dstport = parsePort(message, socksConfiguration);
        connectMessage.dstip = parseDstIp(message, socksConfiguration);
        return connectMessage;
    }

    private static byte[] parseDstIp(byte[] message, SocksConfiguration socksConfiguration) {
        byte[] dstadd = new byte[DSTADDR_LENGTH];
        for (int i = 0; i < dstadd.length; i++) {
            dstadd[i] = message[BYTE_START_DSTIP + i];
        }

        // An address byte-equal to the configured host address is swapped for the configured
        // default destination host array.
        if (androidBugDetected(socksConfiguration, dstadd)) {
            return socksConfiguration.getSocks4DefaultDestinationHost();
        }
        return dstadd;
    }

    private static int parsePort(byte[] message, SocksConfiguration socksConfiguration) {
        // combine bytes in a 2-byte integer (with lsb)
        int port1 = (message[BYTE_DSTPORT1] & 0xff) << 8;
        // Big-endian: bytes 0x1F, 0x90 give (0x1F << 8) | 0x90 = 8080; the masks stop sign
        // extension of bytes above 0x7F.
        int port = ((port1 | (message[BYTE_DSTPORT2] & 0xff)) & 0xffff);

        // A port equal to the configured server port is swapped for the configured SOCKS4 default
        // destination port.
        if (androidBugDetected(socksConfiguration, port)) {
            return socksConfiguration.getSocks4DefaultDestinationPort();
        }
        return port;
    }

    private static boolean androidBugDetected(SocksConfiguration socksConfiguration, int port) {
        return port == socksConfiguration.getServerPort();
    }

    private static boolean androidBugDetected(SocksConfiguration socksConfiguration, byte[] ip) {
        return Arrays.equals(ip, socksConfiguration.getHostIp());
    }

    private static void preValidate(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        validateMessageMinimumLength(message);
        validateVn(message);
        validateMessageEnd(message);
    }

    private static void validateMessageEnd(byte[] message) throws InvalidSocksMessageException {
        // Only the very last byte is tested, so a user id of any length passes as long as the
        // buffer ends on 0x00.
        if (message[message.length - 1] != SOCKS4NULL) {
            throw new InvalidSocksMessageException("Expected last byte of socks4 message to be NULL (0x00)");
        }
    }

    private static void validateMessageMinimumLength(byte[] message) throws IncompleteSocksMessageException {
        if (message.length < LENGTH_WITHOUT_USERID) {
            throw new IncompleteSocksMessageException();
        }
    }

    private static void validateVn(byte[] message) throws InvalidSocksMessageException {
        byte vn = message[BYTE_VN];
        if (vn != SOCKS4_VERSION) {
            throw new InvalidSocksMessageException("Not a valid socks 4 message. Expected vn=4, but was vn=" + vn);
        }
    }

}
