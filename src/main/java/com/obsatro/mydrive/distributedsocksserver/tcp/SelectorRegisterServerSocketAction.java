/*
 * Selector request to register a listening server channel for OP_ACCEPT, together with that
 * channel's listener. It uses the socketless base constructor, so mSocket is null and the server
 * channel is kept in its own field instead.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;

import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

final class SelectorRegisterServerSocketAction extends SelectorAction {
    private final ServerSocketChannel mServerSocketChannel;
    private final TcpServer.TcpServerListener mListener;

    SelectorRegisterServerSocketAction(ServerSocketChannel serverSocketChannel,
                                       TcpServer.TcpServerListener listener) {
        super(REGISTER_SERVER_SOCKET_WITH_SELECTOR, SelectionKey.OP_ACCEPT);
        mServerSocketChannel = serverSocketChannel;
        mListener = listener;
    }

    public ServerSocketChannel getServerSocketChannel() {
        return mServerSocketChannel;
    }

    public TcpServer.TcpServerListener getListener() {
        return mListener;
    }
}
