/*
 * Wraps a raw payload so it can pass through the compiler, which returns the same array unchanged.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5;

public class MessageData {
    private final byte[] data;

    public MessageData(byte[] data) {
        this.data = data;
    }

    public static byte[] compileMessage(MessageData messageData) {
        return messageData.data;
    }
}
