/*
 * Wraps one TCP connection, either client or accepted, as a state machine driven by both the user
 * and the service. User calls check the state and forward work to TcpServiceImpl. The service's
 * callbacks reach the user's listener only while the socket is OPEN, except for the closed report.
 * The class also holds per-socket service data: pending write buffers, a timer, a flow-control
 * window and a sequential id.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpSocket;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Log(tag="TcpSocketImpl")
class TcpSocketImpl implements TcpSocket {
    private static final AtomicInteger atmicInt = new AtomicInteger();
    private final List<java.nio.ByteBuffer> mPendingData = new LinkedList<ByteBuffer>();
    private final TcpServiceImpl mTcpService;
    private TimerList.TimerTask mTimerTask = null;
    /**
     * Taken from the global window setting at construction, so it is -1 when flow control is off.
     * The setter still rejects negative values.
     */
    private volatile int mWindowSizeRemaining = TcpConfig.getFlowControlWindowSize();
    private final Integer mId = atmicInt.incrementAndGet();

    /**
     * Guards mState in close, socketHasClosed and forcedClosed, so only the first of close or
     * socketHasClosed to reach CLOSED acts on the change.
     */
    private final Object mStateLock = new Object();
    /**
     * Client path: CLIENT_CREATED, then CLIENT_OPENING in openTcpConnectionTo, then OPEN in
     * openCompleted. Server path: SERVER_ACCEPT_NEW_SOCKET, then OPEN in setListener. Any state
     * can move to CLOSED.
     */
    private enum State {
        INIT,
        SERVER_ACCEPT_NEW_SOCKET,
        CLIENT_CREATED,
        CLIENT_OPENING,
        OPEN,
        CLOSED
    }
    private volatile State mState = State.INIT;
    private volatile TcpSocketListener mListener;
    private SocketChannel mSocketChannel;

    /**
     * TcpSocketImpl for the client side
     **/
    public TcpSocketImpl(TcpServiceImpl tcpService) {
        mTcpService = tcpService;
        mState = State.CLIENT_CREATED;
        mListener = null;
    }

    /**
     * TcpSocketImpl for the server side
     **/
    public TcpSocketImpl(SocketChannel acceptedSocketChannel, TcpServiceImpl tcpService) {
        mSocketChannel = acceptedSocketChannel;
        mTcpService = tcpService;
        mState = State.SERVER_ACCEPT_NEW_SOCKET;
        mListener = null;
    }

    @Override
    public void openTcpConnectionTo(final String ip, final int port, final TcpSocketListener listener) {
        // Only a fresh client socket can open. The listener is stored before the service is asked
        // to connect, so openCompleted finds it set.
        if (mState == State.CLIENT_CREATED) {
            mState = State.CLIENT_OPENING;
            mListener = listener;
            mTcpService.openTcpConnectionTo(ip, port, this);
        } else {
            Logger.e("openTcpConnectionTo called in wrong state");
        }
    }

    @Override
    public void setListener(final TcpSocketListener listener) {
        // An accepted socket becomes OPEN as soon as its listener is set, and only then is the
        // service told that reading can start.
        if (mState == State.SERVER_ACCEPT_NEW_SOCKET) {
            if (mListener != null) {
                throw new IllegalStateException("Only one listener can be set");
            }
            mState = State.OPEN;
            mListener = listener;
            mTcpService.listenerIsReadyForReading(this);
        } else {
            Logger.e("setListener called in wrong state");
        }
    }

    @Override
    public void write(final byte[] b) {
        // Writes to a closed socket are dropped before the null check runs. Empty arrays are
        // dropped as well.
        if ( mState == State.CLOSED) {
            return;
        }

        if (b == null) {
            throw new IllegalStateException("Invalid input parameter: b==null");
        }

        if (b.length == 0) {
            return;
        }
        if (mState == State.OPEN) {
            mTcpService.postRequestToSendData(this, b);
        } else {
            Logger.e("write called in wrong state");
        }
    }

    @Override
    public void dataWritten(final int numberOfBytesWritten) {
        // Acknowledgements are forwarded only when flow control is on; otherwise they are dropped.
        if (mState == State.OPEN && TcpConfig.isFlowControlActive()) {
            mTcpService.postDataWritten(this, numberOfBytesWritten);
        }
    }

    @Override
    public void close() {
        // only close once
        State localState = State.INIT;
        // Reads and sets the state under the lock, so concurrent close calls post at most one
        // close request.
        synchronized (mStateLock) {
            localState = mState;
            if (mState == State.CLOSED) {
                return;
            }
            mState = State.CLOSED;
        }

        // mSocketChannel is null until a socket channel has been set
        if (localState != State.CLOSED && mSocketChannel != null) {
            mTcpService.postRequestClose(this);
        }
    }

    void setTimer(TimerList.TimerTask timer) {
        mTimerTask = timer;
    }

    TimerList.TimerTask getTimer() {
        return this.mTimerTask;
    }

    public int getWindowSizeRemaining() {
        return mWindowSizeRemaining;
    }

    public void setWindowSizeRemaining(int windowSizeReamining) {
        if (windowSizeReamining < 0) {
            throw new IllegalArgumentException("windowSizeRemaining is negative: " + windowSizeReamining);
        }
        mWindowSizeRemaining = windowSizeReamining;
    }

    Integer getId() {
        return mId;
    }

    void setSocketChannel(SocketChannel socket) {
        if (mState == State.CLIENT_OPENING) {
            mSocketChannel = socket;
        } else {
            Logger.e("setSocketChannel called in wrong state");
        }
    }

    /**
     * Marks the socket closed from the service side and discards pending writes. The listener
     * hears closed only if the user had not already closed the socket.
     */
    void socketHasClosed() {
        boolean isCallNetworkListener;
        synchronized (mStateLock) {
            isCallNetworkListener = (mState != State.CLOSED);
            mPendingData.clear();
            mState = State.CLOSED;
        }

        if (isCallNetworkListener) {
            mListener.closed();
        }
    }

    /**
     * Closes the socket without telling the listener and drops the listener, so later callbacks
     * cannot reach it.
     */
    void forcedClosed() {
        synchronized (mStateLock) {
            mPendingData.clear();
            mState = State.CLOSED;
            mListener = null;
        }
    }

    boolean isClosed() {
        return mState == State.CLOSED;
    }

    void openCompleted() {
        // this method can be called after calling close()
        if (mState == State.CLOSED) {
            return;
        }

        // Reports the locally bound address and port of the connected channel to the listener.
        if (mState == State.CLIENT_OPENING) {
            mState = State.OPEN;
            final Socket socket = mSocketChannel.socket();
            final InetAddress boundHost = socket.getLocalAddress();
            final int boundPort = socket.getLocalPort();
            mListener.openCompleted(boundHost, boundPort);
        }
    }

    void dataWrittenToSocket(final int numberOfBytesWritten) {
        if (mState == State.OPEN) {
            mListener.dataWritten(numberOfBytesWritten);
        }
    }

    void processDataFromSocket(final byte[] b) {
        if (mState == State.OPEN) {
            mListener.process(b);
        }
    }

    SocketChannel getSocketChannel() {
        return mSocketChannel;
    }

    List<ByteBuffer> getPendingData() {
        return mPendingData;
    }

    TimerList.TimerTask getAndClearTimer() {
        return null;
    }
}
