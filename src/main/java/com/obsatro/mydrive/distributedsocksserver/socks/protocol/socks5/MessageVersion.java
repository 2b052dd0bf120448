/*
 * Parses the SOCKS5 greeting: version, a method count, then that many method codes. Checks run in
 * order: at least 2 bytes, version 5, enough bytes for the counted methods, and a non-zero count.
 * The method list and a copy of exactly the greeting's bytes are kept.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;

import java.util.Arrays;

public class MessageVersion {
    private static final int NMETHODS_BYTE = 1;
    private static final int LENGTH = 2;
    private static final int METHODS_STARTBYTE = 2;
    private static final int VERSION_BYTE = 0;
    public static byte SOCKS5_VERSION = 0x05;

    private final byte ver;
    private final byte nmethods;
    private final byte[] methods;
    private byte[] rawBytes = new byte[0];

    private MessageVersion(byte ver, byte nmethods, byte[] methods, byte[] input) {
        this.ver = ver;
        this.nmethods = nmethods;
        this.methods = methods;
        this.rawBytes = input;
    }

    public static MessageVersion parseMessage(byte[] message) throws IncompleteSocksMessageException,
            InvalidSocksMessageException {
        if (message.length < LENGTH) {
            throw new IncompleteSocksMessageException();
        }
        byte ver = message[VERSION_BYTE];
        // Masking reads the count as 0 to 255, so 0x80 means 128 methods rather than a negative
        // number.
        int nmethods = message[NMETHODS_BYTE] & 0xFF;
        if (ver != SOCKS5_VERSION) {
            throw new InvalidSocksMessageException(String.format("Unsupported socks version %d, expected: %d",
                    ver, SOCKS5_VERSION));
        }
        // {0x05, 0x02, 0x00} claims two methods but holds one, so it is incomplete.
        if (message.length < METHODS_STARTBYTE + nmethods) {
            throw new IncompleteSocksMessageException();
        }
        if (nmethods==0) {
            throw new InvalidSocksMessageException("Version message should contain at least one method");
        }
        byte[] methods = new byte[nmethods];
        System.arraycopy(message, METHODS_STARTBYTE, methods, 0, nmethods);
        // {0x05, 0x02, 0x00, 0x02, ...} keeps 4 raw bytes and methods {0x00, 0x02}; later bytes
        // are dropped.
        int rawBytesSize = LENGTH + nmethods;
        byte[] rawBytes = new byte[rawBytesSize];
        System.arraycopy(message, VERSION_BYTE, rawBytes, 0, rawBytesSize);
        return new MessageVersion(ver, (byte) nmethods, methods, rawBytes);
    }

    public byte getVer() {
        return ver;
    }

    public byte getNmethods() {
        return nmethods;
    }

    public byte[] getMethods() {
        return methods;
    }

    /**
     * Returns a copy, unlike getMethods, which hands out the stored array.
     */
    public byte[] getRawBytes() {
        return Arrays.copyOf(this.rawBytes, this.rawBytes.length);
    }
    
}
