/*
 * Lifecycle and socket operations of the selector-driven TCP engine, with a listener, given
 * through set, that is told when the engine is running or has stopped.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp.interfaces;

/**
 * The selector-driven TCP engine behind TcpServer.
 */
public interface TcpService {
    void set(TcpServiceListener tcpServiceListener);

    void start();

    boolean isRunning();

    boolean isStopped();

    void stop();

    void reset();

    void startListeningOnAddress(String ipAddress, int portNumber, TcpServer.TcpServerListener tcpServerListener);

    TcpSocket createTcpSocket();

    interface TcpServiceListener {
        void running();

        void stopped();
    }
}
