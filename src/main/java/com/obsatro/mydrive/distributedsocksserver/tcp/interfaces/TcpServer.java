package com.obsatro.mydrive.distributedsocksserver.tcp.interfaces;

import java.net.InetAddress;

/**
 * The TCP side of the data sharing: listening sockets (the SOCKS proxy on this phone) and client
 * sockets (connections the device asks for), with the service's running state broadcast to
 * subscribers.
 */
public interface TcpServer {
    void subscribe(TcpService.TcpServiceListener tcpServiceListener);

    void unsubscribe(TcpService.TcpServiceListener tcpServiceListener);

    void start();

    void stop();

    void startListeningOnAddress(String ip, int port, TcpServerListener listener);

    void createTcpSocket(TcpClientSocketListener tcpClientSocketListener);

    interface TcpServerListener {
        /** The server socket is bound and registered; port is the port it listens on. */
        void opened(InetAddress address, int port);

        /** A connection was accepted; it reads nothing until its listener is set. */
        void handleNewSocket(TcpSocket tcpSocket);

        void closed();
    }

    interface TcpClientSocketListener {
        void socketCreated(TcpSocket socket);
    }
}
