/*
 * Selector request that marks a socket as having data to write, with OP_WRITE interest. It carries
 * the socket wrapper and, optionally, the bytes; the one-argument constructor leaves them null.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import java.nio.channels.SelectionKey;

final class SelectorWriteAction extends SelectorAction {
    final byte[] mData;
    final TcpSocketImpl mTcpSocket;

    SelectorWriteAction(TcpSocketImpl tcpSocket) {
        this(tcpSocket, null);
    }

    SelectorWriteAction(TcpSocketImpl tcpSocket, byte[] b) {
        super(tcpSocket.getSocketChannel(), SOCKET_HAS_DATA_TO_WRITE, SelectionKey.OP_WRITE);

        mData = b;
        mTcpSocket = tcpSocket;
    }

    public byte[] getBytes() {
        return mData;
    }
}
