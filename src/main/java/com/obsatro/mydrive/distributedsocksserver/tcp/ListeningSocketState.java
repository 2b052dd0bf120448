/*
 * Pairs a listening server socket channel with the listener to notify, and closes both together:
 * close shuts the channel and then reports closed to the listener.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

@Log(tag = "ListeningSocketState")
class ListeningSocketState {
    private final ServerSocketChannel mServerSocketChannel;
    private final TcpServer.TcpServerListener mListener;

    ListeningSocketState(ServerSocketChannel serverSocketChannel, TcpServer.TcpServerListener listener) {
        mServerSocketChannel = serverSocketChannel;
        mListener = listener;
    }

    ServerSocketChannel getServerSocketChannel() {
        return mServerSocketChannel;
    }

    TcpServer.TcpServerListener getTcpServerListener() {
        return mListener;
    }

    void close() {
        // Acts only while the channel is open, so a second call does nothing. The finally block
        // makes the listener hear closed even when closing the channel throws. Each failure is
        // only logged.
        if (mServerSocketChannel.isOpen()) {
            try {
                mServerSocketChannel.close();
            } catch (IOException e) {
                Logger.d(e, "Exception when calling mServerSocketChannel.close()");
            } finally {
                try {
                    mListener.closed();
                } catch (Exception e) {
                    Logger.d(e, "Exception when calling mListener.closed()");
                }
            }
        }
    }
}
