/*
 * Runs one background thread around a java.nio Selector that accepts, connects, reads from and
 * writes to non-blocking TCP channels, and lets other threads affect those channels only by
 * posting actions. Caller threads queue SelectorAction objects under mLock and wake the selector.
 * Each loop turn drains that queue, selects, sends ready keys to the accept, read, write and
 * connect handlers, and runs expired timers. mState goes NOTSTARTED, RUNNING, STOPPING, STOPPED;
 * stop waits on mLock until the loop's termination closes all sockets and notifies. Read flow
 * control keeps a per-socket window that reads shrink and reported writes grow back.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpSocket;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The private selector* and process* handlers are called only from SelectorLoop and so run on its
 * thread. The posting methods and openTcpConnectionTo run on caller threads and reach the loop
 * through postTaskOnSelector.
 */
@Log(tag = "TcpServiceImpl")
class TcpServiceImpl implements TcpService {
    /**
     * Volatile so caller threads see changes made by the loop thread without locking. Checks made
     * outside mLock are only hints; postTaskOnSelector checks again under the lock.
     */
    private volatile State mState = State.NOTSTARTED;
    /**
     * Guarded by mLock. Filled by postTaskOnSelector and emptied on each loop turn by
     * processPostedActions, or by closePendingSockets at shutdown.
     */
    private final List<SelectorAction> mPostedSelectorActions = new LinkedList<>();
    /**
     * Added to only on the loop thread when a server channel registers, and closed and cleared
     * when the loop ends.
     */
    private final List<ListeningSocketState> mListeningSocketServers = new LinkedList<>();
    /**
     * Sockets keyed by id, guarded by mLock, so that shutdown can force-close every socket still
     * open. Entries are added on connect or accept and removed by performSocketChannelClose.
     */
    private final Map<Integer, TcpSocketImpl> mSocketList = new HashMap<>();
    /**
     * Holds the connect timers. The delay of its first timer bounds how long select blocks.
     */
    private final TimerList timerList = new TimerList();
    private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    /**
     * The dummy means callbacks never need a null check.
     */
    private volatile TcpServiceListener mTcpServiceListener = new DummyTcpServiceListener();
    /**
     * One 2048-byte buffer is reused for every read. Each read copies its bytes into a fresh array
     * before the buffer is used again.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(2048);
    private final Selector mSelector;
    private final Object mLock = new Object();

    public TcpServiceImpl(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws IOException {
        mUncaughtExceptionHandler = uncaughtExceptionHandler;

        // These system properties apply to the whole JVM and are set before this service opens any
        // channel.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
        // If the selector cannot be opened, construction fails with IOException.
        mSelector = SelectorProvider.provider().openSelector();
    }

    @Override
    public void set(TcpServiceListener tcpServiceListener) {
        // A null listener is ignored, so the previous listener stays.
        if (tcpServiceListener != null) {
            mTcpServiceListener = tcpServiceListener;
        }
    }

    @Override
    public void start() {
        Logger.d("start");
        if (mState == State.NOTSTARTED) {
            Thread serverThread = new Thread(new SelectorLoop());
            serverThread.setUncaughtExceptionHandler(mUncaughtExceptionHandler);
            serverThread.setName("TCP Selector");
            serverThread.start();
            // Wait for the server to start
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    // If interrupted, this returns before the loop reports running; the thread
                    // keeps starting on its own.
                    return;
                }
            }
            while (mState == State.NOTSTARTED);

        } else {
            Logger.w("Start called while already running");
        }
    }

    @Override
    public boolean isRunning() {
        return mState == State.RUNNING;
    }

    @Override
    public boolean isStopped() {
        return mState == State.STOPPED;
    }

    @Override
    public void stop() {
        Logger.d("stop");

        if (!isRunning()) {
            Logger.w("stop called while not in Running state");
            return;
        }

        synchronized (mLock) {
            mState = State.STOPPING;
            mSelector.wakeup();

            try {
                mLock.wait(2000);

                // The state is checked rather than assuming a timeout. If the loop is still
                // STOPPING, closing the selector makes its next selector call throw
                // ClosedSelectorException, which ends the loop.
                if (mState == State.STOPPING && mSelector.isOpen()) {
                    // It didnt terminate in the given timespan. Close the selector.
                    Logger.d("Selector didn't stop in specified time");
                    mSelector.close();
                }
            } catch (IOException ignored) {
                Logger.d("Selector.close() resulted in exception");
            } catch (InterruptedException interruptedException) {
                Logger.d("stop called while not in Running state");
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void startListeningOnAddress(String ipAddress, int portNumber, TcpServer.TcpServerListener tcpServerListener) {
        if (mState != State.RUNNING) {
            Logger.w("startListeningOnAddress ignored, because state was not listening");
            return;
        }

        Logger.d("startListeningOnAddress host=" + "%s, port=%d", ipAddress, portNumber);

        ServerSocketChannel serverChannel = null;
        try {
            serverChannel = ServerSocketChannel.open();
            // A channel must be non-blocking before it can be registered with a selector.
            serverChannel.configureBlocking(false);

            ServerSocket socket = serverChannel.socket();
            // Must come before bind to take effect. It lets a restarted server bind a port whose
            // old connections are still in TIME_WAIT.
            socket.setReuseAddress(true);

            InetSocketAddress isa = new InetSocketAddress(ipAddress, portNumber);
            socket.bind(isa);

            // If the state left RUNNING since the check above, postTaskOnSelector closes this
            // channel instead of queueing it.
            postTaskOnSelector(new SelectorRegisterServerSocketAction(serverChannel, tcpServerListener));

        } catch (IOException exception) {
            Logger.d(exception, "Exception while startlistening");
            performServerSocketChannelClose(serverChannel, tcpServerListener);
        }
    }

    @Override
    public TcpSocket createTcpSocket() {
        Logger.d("createTcpSocket");
        return new TcpSocketImpl(this);
    }

    /**
     * Records the socket in mSocketList under the lock before connecting, so a concurrent shutdown
     * force-closes it too. The connect starts on the caller's thread and the loop thread finishes
     * it. If the service is not running, the socket is told it closed.
     */
    void openTcpConnectionTo(final String ipAddress, final int portNumber, final TcpSocketImpl tcpSocket) {
        synchronized (mLock) {
            if (mState != State.RUNNING) {
                Logger.w("openTcpConnectionTo ignored, because state was not listening");
                tcpSocket.socketHasClosed();
                return;
            }
            mSocketList.put(tcpSocket.getId(), tcpSocket);
        }
        Logger.d("openTcpConnectionTo host=%s, port=%d", ipAddress, portNumber);

        // Loopback is recognised only by these two exact strings.
        boolean localConnected = "127.0.0.1".equals(ipAddress) || "localhost".equals(ipAddress);

        try {
            SocketChannel channel = SocketChannel.open();
            channel.configureBlocking(false);
            tcpSocket.setSocketChannel(channel);

            boolean connectResult = channel.connect(new InetSocketAddress(ipAddress, portNumber));
            Logger.d("openTcpConnectionTo, connectResult=%b", connectResult);
            // On a non-blocking channel finishConnect returns false while the connect is still
            // pending. It throws IOException if the connection failed, which ends up in the catch
            // below.
            boolean finishConnectResult = channel.finishConnect();
            Logger.d("openTcpConnectionTo, finishConnect=" + finishConnectResult);

            // Registration is posted when the connect finished at once, is still pending, or
            // targets loopback. Example: a remote host usually gives connect false and
            // finishConnect false, so it is posted. Only a non-loopback connect that returned
            // false and then finished immediately goes to the close branch.
            if (localConnected || connectResult || !finishConnectResult) {
                postTaskOnSelector(new SelectorRegisterClientSocketAction(channel, tcpSocket));
            } else {
                // connect() doesnt return true and finishConnect returns true in special circumstances only.
                // This is an error condition.
                Logger.d("openTcpConnectionTo connectResult==false && finishConnectResult==true");
                performSocketChannelClose(tcpSocket);
            }

        } catch (IOException e) {
            Logger.d(e, "openTcpConnectionTo IOException: %s", e.getClass().getName());
            performSocketChannelClose(tcpSocket);
        }
    }

    /**
     * Adds OP_READ to the socket's interest set on the loop thread. Sockets start with no read
     * interest, so no data is delivered before this call.
     */
    protected void listenerIsReadyForReading(TcpSocketImpl tcpSocket) {
        Logger.d("TcpSocketImpl->listenerIsReadyForReading()");
        if (mState == State.RUNNING) {
            postTaskOnSelector(new SelectorAction(tcpSocket.getSocketChannel(), SelectorAction.SOCKET_SET_OPTS, SelectionKey.OP_READ));
        } else {
            Logger.d("listenerIsReadyForReading ignored");
            tcpSocket.socketHasClosed();
        }
    }

    /**
     * The bytes reach the socket's pending list on the loop thread. When the service is not
     * running they are dropped, with only a log entry.
     */
    protected void postRequestToSendData(TcpSocketImpl tcpSocket, byte[] bytes) {
        Logger.d("TcpSocketImpl->postRequestToSendData()");
        if (mState == State.RUNNING) {
            postTaskOnSelector(new SelectorWriteAction(tcpSocket, bytes));
        } else {
            Logger.d("TcpSocketImpl->postRequestToSendData() dropped request");
        }
    }

    /**
     * Hands flow-control credit back to the socket's read window. See
     * processSelectorDataWrittenAction.
     */
    protected void postDataWritten(TcpSocketImpl tcpSocket, int countBytesWritten) {
        Logger.d("TcpSocketImpl->postDataWritten");
        if (mState == State.RUNNING) {
            postTaskOnSelector(new SelectorDataWriteAction(tcpSocket, countBytesWritten));
        } else {
            Logger.d("TcpSocketImpl->postDataWritten() dropped request");
        }
    }

    /**
     * Posts a write action built without bytes, which only sets OP_WRITE. selectorWriteEvent then
     * drains pending data and closes the channel if the socket reports isClosed() once the list is
     * empty.
     */
    protected void postRequestClose(TcpSocketImpl tcpSocket) {
        Logger.d("TcpSocketImpl->postRequestClose()");
        if (mState == State.RUNNING) {
            postTaskOnSelector(new SelectorWriteAction(tcpSocket));
        } else {
            Logger.d("TcpSocketImpl->postRequestClose() dropped request");
        }
    }

    enum State {
        NOTSTARTED,
        RUNNING,
        STOPPING,
        STOPPED,
    }

    @Log(tag = "SelectorLoop")
    class SelectorLoop implements Runnable {

        @Override
        public void run() {
            Logger.d("run");
            selectorLoopStarts();
            try {
                while (mState == State.RUNNING) {
                    processPostedActions();

                    boolean hasTimersActive = timerList.hasActiveTimers();
                    Logger.d("SelectorLoop.select");
                    int nrOfKeys;
                    if (hasTimersActive) {
                        long delayOfFirstTimer = timerList.getDelayFirstTimerInMS();
                        Logger.d("SelectorLoop.select delayOfFirstTimer=%d", delayOfFirstTimer);
                        // Waits no longer than the first timer's delay, so a connect timeout fires
                        // even when no channel becomes ready.
                        nrOfKeys = mSelector.select(delayOfFirstTimer);
                    } else {
                        nrOfKeys = mSelector.select();
                    }

                    Logger.d("SelectorLoop.select nrOfKeys=%d, hasTimersActive=%b", nrOfKeys, hasTimersActive);
                    // A wakeup from postTaskOnSelector or stop returns 0 keys, so only the posted
                    // actions and timers are handled on that turn.
                    if (nrOfKeys > 0) {
                        processTheSelectorsSelectedKeyset();
                    }

                    if (hasTimersActive) {
                        checkTimers();
                    }
                }

            } catch (ClosedSelectorException exception) {
                Logger.d(exception, "selectorRunLoop.closed");

            } catch (IOException exception) {
                Logger.d(exception, "selectorRunLoop.io");

            } finally {
                Logger.d("run.finally");
                selectorLoopTerminated();
            }
        }

        private void processPostedActions() {
            synchronized (mLock) {
                // The whole drain holds mLock, so posting threads block while it runs. If the
                // state leaves RUNNING partway, dispatch stops, and the clear below still empties
                // the list.
                for (Iterator<SelectorAction> posted = mPostedSelectorActions.iterator(); mState == State.RUNNING && posted.hasNext(); ) {
                    SelectorAction selectorAction = posted.next();
                    // An action code with no case here is discarded without effect.
                    switch (selectorAction.mAction) {
                        case SelectorAction.REGISTER_SERVER_SOCKET_WITH_SELECTOR:
                            processRegisterServerSocketAction((SelectorRegisterServerSocketAction) selectorAction);
                            break;

                        case SelectorAction.REGISTER_CLIENT_SOCKET_WITH_SELECTOR:
                            processRegisterClientSocketAction((SelectorRegisterClientSocketAction) selectorAction);
                            break;

                        case SelectorAction.SOCKET_SET_OPTS:
                            processSetSelectorOpt(selectorAction);
                            break;

                        case SelectorAction.SOCKET_CLEAR_OPTS:
                            processClearSelectorOpt(selectorAction);
                            break;

                        case SelectorAction.SOCKET_HAS_DATA_TO_WRITE:
                            processSelectorWriteAction((SelectorWriteAction) selectorAction);
                            break;

                        case SelectorAction.SOCKET_NOTIFY_DATA_WRITTEN:
                            processSelectorDataWrittenAction((SelectorDataWriteAction) selectorAction);
                            break;
                    }
                }
                mPostedSelectorActions.clear();
            }
        }

        private void processTheSelectorsSelectedKeyset() {
            // The selector never removes keys from its selected set. Each key is removed here so
            // it is not handled again on the next turn.
            for (Iterator<SelectionKey> selectedKeys = mSelector.selectedKeys().iterator(); mState == State.RUNNING && selectedKeys.hasNext(); ) {

                SelectionKey key = selectedKeys.next();
                selectedKeys.remove();

                if (!key.isValid()) {
                    // A cancelled or closed key is treated as a closed socket, and its channel and
                    // TcpSocketImpl are closed.
                    selectorClosedEvent(key);

                } else {
                    // A read is handled first, then a write while the key is still valid. Other
                    // ready ops stay ready and are reported by a later select.
                    if (key.isReadable()) {
                        selectorReadEvent(key);
                    }
                    // The read handler may have cancelled the key, and asking a cancelled key for
                    // its ready ops throws CancelledKeyException. Example: a key ready for read
                    // and write has its read handled, then its write if it is still valid. Connect
                    // and accept are checked only when the key is not writable.
                    if (!key.isValid()) {
                        continue;
                    } else if (key.isWritable()) {
                        selectorWriteEvent(key);
                    } else if (key.isConnectable()) {
                        selectorConnectableEvent(key);
                    } else if (key.isAcceptable()) {
                        selectorAcceptEvent(key);
                    }
                }
            }
        }

        /**
         * Uses one timestamp for the whole pass. The loop ends only when the first timer is not
         * expired or no timers remain, so running a task must take it off the list.
         */
        void checkTimers() {
            if (!timerList.hasActiveTimers()) {
                return;
            }

            long currentTimeInMS = System.currentTimeMillis();
            while (mState == State.RUNNING && timerList.hasActiveTimers()) {
                TimerList.TimerTask timerTask = timerList.getFirst();
                if (timerTask.isExpired(currentTimeInMS)) {
                    timerTask.executeRunnable();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Accepts one pending connection. accept returns null when none is waiting. The new channel is
     * registered with no interest ops and stays silent until its owner calls
     * listenerIsReadyForReading. It enters mSocketList before the server listener sees it.
     */
    private void selectorAcceptEvent(SelectionKey k) {
        Logger.d("selectorAcceptEvent");
        ListeningSocketState listenerState = (ListeningSocketState) k.attachment();
        ServerSocketChannel serverSocketChannel = (ServerSocketChannel) k.channel();
        SocketChannel socketChannel = null;
        try {
            socketChannel = serverSocketChannel.accept();

            if (socketChannel != null) {
                socketChannel.configureBlocking(false);
                SelectionKey key = socketChannel.register(mSelector, 0);
                TcpSocketImpl tcpSocketImpl = new TcpSocketImpl(socketChannel, this);
                key.attach(tcpSocketImpl);

                synchronized (mLock) {
                    mSocketList.put(tcpSocketImpl.getId(), tcpSocketImpl);
                }

                listenerState.getTcpServerListener().handleNewSocket(tcpSocketImpl);
            } else {
                Logger.d("Accept event didn't result in new SockertChannel, strange.");
            }

        } catch (ClosedChannelException cce) {
            Logger.d(cce, "just accepted socket was closed");

        } catch (SecurityException se) {
            Logger.d(se, "accept failed");
            // Closes just the accepted channel, which may be null, and leaves the server channel
            // listening.
            performSocketChannelClose(socketChannel);
        } catch (IOException ioe) {
            Logger.d(ioe, "accept failed");
            // Any other accept failure closes the whole server channel and notifies its listener.
            performServerSocketChannelClose(serverSocketChannel, listenerState.getTcpServerListener());
        }
    }

    /**
     * Reads once into the shared buffer and passes a copy of the bytes to the socket. With flow
     * control active, the read is capped at min(window, 2048). Example: a window of 500 allows at
     * most 500 bytes; a window of 5000 is capped at 2048.
     */
    private void selectorReadEvent(SelectionKey k) {
        Logger.d("selectorReadEvent");
        SocketChannel socketChannel = (SocketChannel) k.channel();
        TcpSocketImpl tcpSocket = (TcpSocketImpl) k.attachment();
        int numRead;

        ((Buffer) mReadBuffer).clear();
        if (TcpConfig.isFlowControlActive()) {
            int maxBytesToRead = tcpSocket.getWindowSizeRemaining();
            if (maxBytesToRead > mReadBuffer.capacity()) {
                maxBytesToRead = mReadBuffer.capacity();
            }

            ((Buffer) mReadBuffer).limit(maxBytesToRead);
            Logger.d("selectorReadEvent, maxBytesToRead=%d", maxBytesToRead);
        }

        try {
            // A read that returns 0 still reaches processDataFromSocket, as an empty array.
            numRead = socketChannel.read(mReadBuffer);

        } catch (IOException e) {
            Logger.d(e, "socketChannel.read failed");
            performKeyCancelAndSocketChannelClose(k);
            return;
        }

        // -1 means the peer closed its side of the stream.
        if (numRead == -1) {
            Logger.d("socketChannel closed");
            performKeyCancelAndSocketChannelClose(k);

        } else {
            byte[] data = new byte[numRead];
            ((Buffer) mReadBuffer).position(0);
            mReadBuffer.get(data, 0, numRead);

            tcpSocket.processDataFromSocket(data);

            if (TcpConfig.isFlowControlActive()) {
                int windowSizeRemaining = tcpSocket.getWindowSizeRemaining();
                // The limit never exceeds the window, so numRead never exceeds it either. A
                // non-negative window therefore stays non-negative. Example: window 500, 500 bytes
                // read, window 0.
                windowSizeRemaining -= numRead;
                tcpSocket.setWindowSizeRemaining(windowSizeRemaining);

                // When the window is exhausted, OP_READ is cleared until
                // processSelectorDataWrittenAction returns credit. If the key was cancelled
                // meanwhile, changing its interest ops would throw, so the socket is closed
                // instead.
                if (windowSizeRemaining == 0) {
                    if (k.isValid()) {
                        clearInterestOpsFlag(k, SelectionKey.OP_READ);
                    } else {
                        performKeyCancelAndSocketChannelClose(k);
                    }
                }
            }
        }
    }

    /**
     * Writes pending buffers front to back and stops at the first partial write, leaving that
     * buffer's position advanced for the next OP_WRITE. Example: buffers of 100 and 50 bytes; the
     * channel takes 130, so 130 is reported and the 50-byte buffer stays with 20 bytes remaining.
     * dataWrittenToSocket is called even when the count is 0.
     */
    private void selectorWriteEvent(SelectionKey k) {
        Logger.d("selectorWriteEvent");
        SocketChannel socketChannel = (SocketChannel) k.channel();
        TcpSocketImpl tcpSocket = (TcpSocketImpl) k.attachment();
        List<ByteBuffer> sendBuffers = tcpSocket.getPendingData();

        int countBytesWritten = 0;
        try {
            while (!sendBuffers.isEmpty()) {
                ByteBuffer byteBuffer = sendBuffers.get(0);
                int bytesinByteBuffer = byteBuffer.remaining();
                socketChannel.write(byteBuffer);
                if (byteBuffer.remaining() > 0) {
                    countBytesWritten += bytesinByteBuffer - byteBuffer.remaining();
                    break;
                } else {
                    countBytesWritten += bytesinByteBuffer;
                    sendBuffers.remove(0);
                }
            }

            tcpSocket.dataWrittenToSocket(countBytesWritten);

            // Once all data is drained, the socket is closed if a close was requested. Otherwise
            // OP_WRITE is cleared and the other ops are kept, so an always-writable socket does
            // not wake the selector again.
            if (sendBuffers.isEmpty()) {
                if (tcpSocket.isClosed()) {
                    performKeyCancelAndSocketChannelClose(k);
                } else {
                    clearInterestOpsFlag(k, SelectionKey.OP_WRITE);
                }
            }

        } catch (IOException e) {
            Logger.d(e, "socketChannel writes failed. Socket is closed.");
            // Any write failure closes the socket, and data still pending is not sent.
            performKeyCancelAndSocketChannelClose(k);
        }
    }

    private void selectorClosedEvent(SelectionKey k) {
        Logger.d("selectorClosedEvent");
        performKeyCancelAndSocketChannelClose(k);
    }

    /**
     * Finishes a connect that was waiting for OP_CONNECT. Only processRegisterClientSocketAction
     * registers OP_CONNECT, and it always sets a timer on that path, so getTimer is set here. The
     * timer is cancelled first so it cannot close a socket whose connect has completed.
     */
    private void selectorConnectableEvent(SelectionKey k) {
        Logger.d("selectorOpenCompletedEvent");
        TcpSocketImpl tcpSocket = (TcpSocketImpl) k.attachment();
        tcpSocket.getTimer().cancel();
        SocketChannel socketChannel = tcpSocket.getSocketChannel();
        try {
            if (socketChannel.finishConnect()) {
                Logger.d("selectorOpenCompletedEvent: connect successful");
                tcpSocket.openCompleted();
                // Replaces the whole interest set, dropping OP_CONNECT and keeping only OP_READ.
                setInterestOps(k, SelectionKey.OP_READ);
            } else {
                Logger.d("selectorOpenCompletedEvent: connect failed");
                performKeyCancelAndSocketChannelClose(k);
            }

        } catch (IOException ioe) {
            Logger.d("selectorOpenCompletedEvent: connect failed");
            performKeyCancelAndSocketChannelClose(k);
        } catch (CancelledKeyException cke) {
            Logger.d("selectorOpenCompletedEvent: connect failed, detected by CancelledKeyException");
            performKeyCancelAndSocketChannelClose(k);
        }
    }

    private void performKeyCancelAndSocketChannelClose(SelectionKey k) {
        // The attachment is read before cancel. A closed channel would otherwise stay registered
        // until the next select.
        TcpSocketImpl tcpSocket = (TcpSocketImpl) k.attachment();
        k.cancel();
        performSocketChannelClose(tcpSocket);
    }

    /**
     * Full close path: closes the channel, cancels a pending connect timer, tells the socket it
     * closed, and removes it from mSocketList. openTcpConnectionTo calls it on caller threads as
     * well, which is why the removal takes mLock.
     */
    private void performSocketChannelClose(TcpSocketImpl socketLocation) {
        Logger.d("performSocketChannelClose");
        SocketChannel channel = socketLocation.getSocketChannel();
        performSocketChannelClose(channel);

        TimerList.TimerTask timer = socketLocation.getAndClearTimer();
        if (timer != null) {
            timer.cancel();
        }
        socketLocation.socketHasClosed();

        synchronized (mLock) {
            mSocketList.remove(socketLocation.getId());
        }
    }

    /**
     * A null channel is allowed, as when accept failed before returning one. Any close failure is
     * logged and ignored.
     */
    private void performSocketChannelClose(SocketChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception ignored) {
                Logger.d(ignored, "SocketChannel close() failed");
            }
        }
    }

    private void performServerSocketChannelClose(ServerSocketChannel channel, TcpServer.TcpServerListener listener) {
        Logger.d("performServerSocketChannelClose");
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                Logger.d(ignored, "ServerSocketChannel close() failed");
            }
        }
        // The listener is notified even when there was no channel to close.
        listener.closed();
    }

    /**
     * Queues the action only while RUNNING. Otherwise any new channel the action carries is closed
     * at once so it does not leak. wakeup is called outside the lock, and a wakeup that comes
     * before select makes the next select return immediately, so the action is never stranded.
     */
    private void postTaskOnSelector(SelectorAction selectorAction) {
        Logger.d("postTaskOnSelector, action.class=%s", selectorAction.getClass().getSimpleName());
        synchronized (mLock) {
            if (mState == State.RUNNING) {
                mPostedSelectorActions.add(selectorAction);
            } else {
                Logger.d("postTaskOnSelector, state is stopped, dropping action");
                ifActionConcernsNewSocketPerformClose(selectorAction);
            }
        }
        mSelector.wakeup();
    }

    /**
     * Registers the bound server channel and attaches its ListeningSocketState, which
     * selectorAcceptEvent reads back from the key. opened reports the actual bound port, for
     * example the ephemeral port chosen when port 0 was requested.
     */
    private void processRegisterServerSocketAction(SelectorRegisterServerSocketAction action) {
        Logger.d("processRegisterClientSocketAction, ops=%s", action);

        try {
            SelectionKey key = action.getServerSocketChannel().register(mSelector, action.mOperation);

            ListeningSocketState listenerState = new ListeningSocketState(action.getServerSocketChannel(), action.getListener());
            mListeningSocketServers.add(listenerState);
            key.attach(listenerState);

            ServerSocket serverSocket = listenerState.getServerSocketChannel().socket();
            action.getListener().opened(serverSocket.getInetAddress(), serverSocket.getLocalPort());

        } catch (ClosedChannelException e) {
            Logger.d(e, "processRegisterClientSocketAction");
            action.getListener().closed();
        }
    }

    /**
     * Runs finishConnect again on the loop thread. A connected channel goes straight to OP_READ
     * and openCompleted. A pending one waits for OP_CONNECT, guarded by a timer that closes it on
     * expiry. A connect refused here throws IOException and closes the socket.
     */
    private void processRegisterClientSocketAction(SelectorRegisterClientSocketAction action) {
        Logger.d("processRegisterClientSocketAction, ops=%s", action);
        TcpSocketImpl tcpSocket = action.getTcpSocket();

        //  We might ignore the finished event, so we need to be sure that the socket has completed his connection
        //  (it doesnt matter for the next actions.
        try {
            SocketChannel socketChannel = action.mSocket;
            socketChannel.finishConnect(); // Complete the connection if it is still pending.

            SelectionKey key;
            if (socketChannel.isConnected()) {
                Logger.d("processRegisterClientSocketAction, isConnected=true");
                key = action.mSocket.register(mSelector, SelectionKey.OP_READ);
                action.getTcpSocket().openCompleted();

            } else {
                Logger.d("processRegisterClientSocketAction, not Connected, waiting for OP_CONNECT event");
                key = action.mSocket.register(mSelector, SelectionKey.OP_CONNECT);
                // key is assigned in both branches, so it is not effectively final and the lambda
                // needs this copy.
                SelectionKey k = key;
                tcpSocket.setTimer(timerList.createTimer(30, () -> {
                    Logger.d("processRegisterClientSocketAction, timer expired");
                    performKeyCancelAndSocketChannelClose(k);
                }));
            }

            // Attached after registering. Key events are handled on this same thread only after
            // this method returns, so no handler sees the key without its socket.
            key.attach(tcpSocket);

        } catch (ClosedChannelException cce) {
            Logger.d(cce, "processRegisterClientSocketAction");
            performSocketChannelClose(tcpSocket);

        } catch (IOException ioe) {
            Logger.d(ioe, "processRegisterClientSocketAction");
            performSocketChannelClose(tcpSocket);
        }
    }

    private void processSetSelectorOpt(SelectorAction selectorAction) {
        Logger.d("processSetSelectorOpt: op=%s", selectorAction);
        // keyFor is null when the channel was never registered with this selector, for example if
        // it closed first. The action is then dropped.
        SelectionKey key = selectorAction.mSocket.keyFor(mSelector);

        if (key != null && key.isValid()) {
            setInterestOpsFlag(key, selectorAction.mOperation);
        } else {
            Logger.d("processSetSelectorOpt: key==null");
        }
    }

    private void processClearSelectorOpt(SelectorAction selectorAction) {
        Logger.d("processClearSelectorOpt: op=%s", selectorAction);
        SelectionKey key = selectorAction.mSocket.keyFor(mSelector);

        if (key != null && key.isValid()) {
            clearInterestOpsFlag(key, selectorAction.mOperation);
        } else {
            Logger.d("processSetSelectorOpt: key==null");
        }
    }

    /**
     * A write on a socket that is still connecting closes it instead of queueing data.
     * ByteBuffer.wrap shares the caller's array rather than copying it, so the array must not
     * change until it is written.
     */
    private void processSelectorWriteAction(SelectorWriteAction selectorAction) {
        Logger.d("processSelectorWriteAction: op=%s", selectorAction);
        SelectionKey key = selectorAction.mSocket.keyFor(mSelector);

        if (key != null && key.isValid()) {
            if (isInterestOpsFlagSet(key, SelectionKey.OP_CONNECT)) {
                performKeyCancelAndSocketChannelClose(key);

            } else {
                setInterestOpsFlag(key, SelectionKey.OP_WRITE);

                if (selectorAction.getBytes() != null) {
                    ByteBuffer data = ByteBuffer.wrap(selectorAction.getBytes());
                    ((Buffer) data).position(0);
                    selectorAction.mTcpSocket.getPendingData().add(data);
                }
            }
        } else {
            Logger.d("processSelectorWriteAction: dropping action");
        }
    }

    /**
     * Adds returned credit to the read window. OP_READ is re-enabled only when the old window was
     * exactly 0, since that is the only case in which selectorReadEvent cleared it. Example:
     * window 0 plus 300 written gives 300, and reading resumes. The window is updated even when
     * flow control is off.
     */
    private void processSelectorDataWrittenAction(SelectorDataWriteAction selectorAction) {
        Logger.d("processSelectorDataWrittenAction: bytes=%d", selectorAction.mNrOfBytesWritten);
        TcpSocketImpl tcpSocket = selectorAction.mTcpSocket;

        int oldWindowSize = tcpSocket.getWindowSizeRemaining();
        tcpSocket.setWindowSizeRemaining(oldWindowSize + selectorAction.mNrOfBytesWritten);

        if (oldWindowSize == 0) {
            SelectionKey key = selectorAction.mSocket.keyFor(mSelector);
            if (key != null && key.isValid()) {
                setInterestOpsFlag(key, SelectionKey.OP_READ);
            }
        }
    }

    private void setInterestOps(SelectionKey key, int newInterestOps) {
        key.interestOps(newInterestOps);
        Logger.d("setInterestOps: newOps=%s", new InterestOps(newInterestOps));
    }


    /**
     * Read-modify-write of the interest set. Example: ops 1 (OP_READ) with flag 4 (OP_WRITE) gives
     * 5.
     */
    private void setInterestOpsFlag(SelectionKey key, int bitOptions) {
        int newInterestOps = key.interestOps();
        newInterestOps |= bitOptions;
        key.interestOps(newInterestOps);
        Logger.d("setInterestOpsFlag: newOps=%s", new InterestOps(newInterestOps));
    }


    /**
     * Example: ops 5 (OP_READ and OP_WRITE) with flag 4 cleared gives 1. Every other bit is kept.
     */
    private void clearInterestOpsFlag(SelectionKey key, int bitOptions) {
        int newInterestOps = key.interestOps();
        newInterestOps &= ~bitOptions;
        key.interestOps(newInterestOps);
        Logger.d("clearInterestOpsFlag: newOps=%s", new InterestOps(newInterestOps));
    }

    private boolean isInterestOpsFlagSet(SelectionKey key, int bitOptions) {
        int newInterestOps = key.interestOps();
        // True only when every bit in the mask is set.
        return (newInterestOps & bitOptions) == bitOptions;
    }

    private void selectorLoopStarts() {
        // Runs on the loop thread, so the running callback arrives there as well.
        mState = State.RUNNING;
        mTcpServiceListener.running();
    }

    private void selectorLoopTerminated() {
        // Closes listening, open and still-queued sockets under the lock, sets STOPPED and then
        // wakes stop. Timers, the stopped callback and closing the selector happen after the lock
        // is released.
        synchronized (mLock) {
            closeListeningSockets();
            closeOpenSockets();
            closePendingSockets();

            mState = State.STOPPED;
            mLock.notify();
        }
        closeTimers();

        mTcpServiceListener.stopped();

        // The selector may already be closed by stop's timeout branch.
        if (mSelector.isOpen()) {
            try {
                mSelector.close();
            } catch (IOException e) {
                Logger.d(e, "mSelector.close()");
            }
        }
    }

    private void closeListeningSockets() {
        for (ListeningSocketState mListeningSocketServer : mListeningSocketServers) {
            mListeningSocketServer.close();
        }
        mListeningSocketServers.clear();
    }

    private void closeOpenSockets() {
        // Close failures are ignored so every socket still gets forcedClosed.
        for (TcpSocketImpl mSocket : mSocketList.values()) {
            try {
                SocketChannel socketChannel = mSocket.getSocketChannel();
                if (socketChannel != null) {
                    socketChannel.close();
                }
            } catch (IOException ignored) {
            }
            mSocket.forcedClosed();
        }
        mSocketList.clear();
    }

    void closePendingSockets() {
        // Handles actions queued but never run by the loop, so their new channels are closed too.
        for (SelectorAction posted : mPostedSelectorActions) {
            ifActionConcernsNewSocketPerformClose(posted);
        }
        mPostedSelectorActions.clear();
    }

    void closeTimers() {
        timerList.clear();
    }

    /**
     * Only the two registration actions carry channels the selector does not yet know. Other
     * actions are ignored, and for a server registration only the channel is closed.
     */
    void ifActionConcernsNewSocketPerformClose(SelectorAction posted) {
        try {
            switch (posted.mAction) {
                case SelectorAction.REGISTER_SERVER_SOCKET_WITH_SELECTOR: {
                    SelectorRegisterServerSocketAction registerAction = (SelectorRegisterServerSocketAction) posted;
                    registerAction.getServerSocketChannel().close();
                    break;
                }
                case SelectorAction.REGISTER_CLIENT_SOCKET_WITH_SELECTOR: {
                    SelectorRegisterClientSocketAction registerAction = (SelectorRegisterClientSocketAction) posted;
                    registerAction.getTcpSocket().getSocketChannel().close();
                    registerAction.getTcpSocket().forcedClosed();
                    break;
                }
            }

        } catch (IOException e) {
            Logger.d(e, "ifActionConcernsNewSocketPerformClose");
        }
    }

}
