/*
 * Static entry points that turn SOCKS5 method, reply and data objects into the bytes to send, each
 * passing straight to the matching type's own compileMessage.
 */
package com.obsatro.mydrive.distributedsocksserver.socks.protocol;

import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageData;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageMethod;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageReply;

public abstract class SocksMessageCompiler {

    /**
     * With the class abstract and this constructor private, it cannot be instantiated.
     */
    private SocksMessageCompiler() {
    }

    public static byte[] compileMethodMessage(MessageMethod messageMethod) {
        return MessageMethod.compileMessage(messageMethod);
    }

    public static byte[] compileReply(MessageReply messageReply) {
        return MessageReply.compileMessage(messageReply);
    }

    public static byte[] compileDataMessage(MessageData messageData) {
        return MessageData.compileMessage(messageData);
    }
}
