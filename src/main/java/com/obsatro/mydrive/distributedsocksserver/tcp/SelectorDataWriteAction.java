/*
 * Selector request with action SOCKET_NOTIFY_DATA_WRITTEN that carries a socket wrapper and a
 * written-byte count, with an operation mask of zero.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

final class SelectorDataWriteAction extends SelectorAction {
    final int mNrOfBytesWritten;
    final TcpSocketImpl mTcpSocket;

    SelectorDataWriteAction(TcpSocketImpl tcpSocket, int nrOfBytesWritten) {
        super(tcpSocket.getSocketChannel(), SOCKET_NOTIFY_DATA_WRITTEN);

        mNrOfBytesWritten = nrOfBytesWritten;
        mTcpSocket = tcpSocket;
    }
}
