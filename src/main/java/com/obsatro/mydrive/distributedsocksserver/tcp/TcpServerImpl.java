/*
 * Exposes a TcpService as a TcpServer by installing its own service listener, which records
 * whether the service is running and relays running and stopped to every subscriber through a
 * broadcaster. A new subscriber is told the current state at once. Stopping swaps in an empty
 * listener before stopping the service, so that stop is not broadcast. createTcpSocket passes the
 * service's new socket to the caller's callback synchronously.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import androidx.core.util.Preconditions;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService.TcpServiceListener;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Wraps a TcpService and broadcasts its running state to subscribed listeners.
 */
public class TcpServerImpl implements TcpServer {
    private final TcpService mService;
    private final TcpServiceBroadcaster mServiceBroadcaster;
    /**
     * Written by the service listener and read in subscribe; volatile makes the latest write
     * visible across threads.
     */
    private volatile boolean mIsRunning = false;

    private final TcpServiceListener mTcpServiceListener = new TcpServiceListener() {
        @Override
        public void stopped() {
            mIsRunning = false;
            mServiceBroadcaster.stopped();
        }

        @Override
        public void running() {
            mIsRunning = true;
            mServiceBroadcaster.running();
        }
    };

    TcpServerImpl(TcpService tcpService) {
        Preconditions.checkArgument(tcpService != null);
        mService = tcpService;
        mService.set(mTcpServiceListener);
        mServiceBroadcaster = new TcpServiceBroadcaster();
    }

    public TcpServerImpl(UncaughtExceptionHandler uncaughtExceptionHandler) throws IOException {
        this(TcpServiceFactory.create(uncaughtExceptionHandler));
    }

    @Override
    public void subscribe(TcpServiceListener tcpServiceListener) {
        // Subscribes first and then replays the current state, so the caller always gets one
        // immediate running or stopped call.
        mServiceBroadcaster.subscribe(tcpServiceListener);
        if (mIsRunning) {
            tcpServiceListener.running();
        } else {
            tcpServiceListener.stopped();
        }
    }

    @Override
    public void unsubscribe(TcpService.TcpServiceListener tcpServiceListener) {
        mServiceBroadcaster.unsubscribe(tcpServiceListener);
    }

    @Override
    public void start() {
        mService.start();
    }

    @Override
    public void stop() {
        // Replacing the listener before stopping means the stopped callback neither clears
        // mIsRunning nor reaches subscribers.
        mService.set(new TcpServiceListener() {
            @Override
            public void running() {
            }

            @Override
            public void stopped() {
            }
        });
        mService.stop();
    }

    @Override
    public void startListeningOnAddress(String ip, int port, TcpServer.TcpServerListener listener) {
        mService.startListeningOnAddress(ip, port, listener);
    }

    @Override
    public void createTcpSocket(TcpServer.TcpClientSocketListener tcpClientSocketListener) {
        tcpClientSocketListener.socketCreated(mService.createTcpSocket());
    }

    public void reset() {
        if (mService != null) {
            mService.reset();
        }
    }
}
