/*
 * Selector request to register an outgoing client channel for OP_CONNECT, keeping the socket
 * wrapper next to the channel.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class SelectorRegisterClientSocketAction extends SelectorAction {
    private final TcpSocketImpl mTcpSocket;

    SelectorRegisterClientSocketAction(SocketChannel socket, TcpSocketImpl tcpSocket) {
        super(socket, REGISTER_CLIENT_SOCKET_WITH_SELECTOR, SelectionKey.OP_CONNECT);
        mTcpSocket = tcpSocket;
    }

    public TcpSocketImpl getTcpSocket() {
        return mTcpSocket;
    }
}
