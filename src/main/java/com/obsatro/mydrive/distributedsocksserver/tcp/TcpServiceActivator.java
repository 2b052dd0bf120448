/*
 * Component that builds, starts and publishes the TCP server and an immediate-reset hook when
 * activated, and stops the server when deactivated. Activation creates the server, exposes its
 * reset, starts it, and then subscribes a listener. That listener treats any stop outside start-up
 * as a failure and reports it to the uncaught exception handler. Other code gets the server only
 * through an async proxy tied to a queue obtained for this class.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.commons.service.ImmediateReset;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService.TcpServiceListener;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.atomic.AtomicBoolean;

@Component
@Log(tag = "TcpServiceActivator")
public class TcpServiceActivator {

    @Produces
    public TcpServer tcpServer;
    @Produces
    public ImmediateReset reset;

    @Consumes
    public NamedQueueRegistry queueRegistry;
    @Consumes
    public UncaughtExceptionHandler uncaughtExceptionHandler;

    private TcpServiceListener mTcpListener;

    @Activate
    public void createTcpServer() throws IOException {

        TcpServerImpl serverImpl = new TcpServerImpl(uncaughtExceptionHandler);

        createImmediateReset(serverImpl);

        serverImpl.start();

        // The flag stays true while subscribing because subscribe replays the current state at
        // once. A stopped reply at that point is the normal not-yet-running state, not a failure.
        final AtomicBoolean isStarting = new AtomicBoolean(true); // starting by definition
        createListener(isStarting);
        serverImpl.subscribe(mTcpListener);
        isStarting.set(false); // started

        // stopTcpServer later calls this proxy rather than serverImpl directly.
        tcpServer = AsyncProxyCreator.createAsyncProxy(serverImpl, queueRegistry.obtain(TcpServiceActivator.class));
    }

    private void createImmediateReset(TcpServerImpl tcpServerImpl) {
        reset = tcpServerImpl::reset;
    }

    private void createListener(final AtomicBoolean isStarting) {
        mTcpListener = new TcpServiceListener() {
            @Override
            public void stopped() {
                tcpServerStopped(isStarting);
            }

            @Override
            public void running() {
                TcpServiceActivator.this.tcpServerRunning();
            }
        };
    }

    private void tcpServerStopped(final AtomicBoolean isStarting) {
        // Once start-up is over, any stopped call counts as unexpected and is passed to
        // uncaughtExceptionHandler as an IllegalStateException on the current thread.
        if (!isStarting.get()) {
            Logger.w("TcpService unexpectedly stopped working");
            // report the failure to the uncaught exception handler
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(),
                    new IllegalStateException("TcpService unexpectedly stopped working"));
        }
    }

    private void tcpServerRunning() {
        Logger.v("TCPServer running");
    }

    @Deactivate
    public void stopTcpServer() {
        // tcpServer is null if activation failed before the proxy was made. Unsubscribing first,
        // together with stop's own listener swap, keeps the shutdown from being reported as a
        // failure.
        if (tcpServer != null) {
            tcpServer.unsubscribe(mTcpListener);
            tcpServer.stop();
        }
    }
}
