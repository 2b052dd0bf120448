package com.obsatro.mydrive.distributedsocksserver.tcp.interfaces;

import java.net.InetAddress;

/**
 * One TCP connection: a client socket opened with openTcpConnectionTo, or an accepted one that
 * starts reading once setListener is called.
 */
public interface TcpSocket {
    void openTcpConnectionTo(String ip, int port, TcpSocketListener listener);

    void setListener(TcpSocketListener listener);

    void write(byte[] b);

    /** Tells the socket that numberOfBytesWritten bytes it delivered were consumed (flow control). */
    void dataWritten(int numberOfBytesWritten);

    void close();

    interface TcpSocketListener {
        void process(byte[] data);

        void openCompleted(InetAddress boundHost, int boundPort);

        void dataWritten(int bytesQueued);

        void closed();
    }
}
