/*
 * Holds one authentication method code and builds the 2-byte SOCKS5 method-selection message:
 * version 5, then that method, e.g. {0x05, 0x00} for no authentication.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5;

public class MessageMethod {

    public static final byte METHOD_UNSUPPORTED = (byte) 0xff;
    public static final int METHOD_NO_AUTHENTICATION = 0x00;
    private final byte method;

    public MessageMethod(byte method) {
        this.method = method;
    }

    public static byte[] compileMessage(MessageMethod messageMethod) {
        byte[] result = new byte[2];
        result[0] = MessageVersion.SOCKS5_VERSION;
        result[1] = messageMethod.method;
        return result;
    }

}
