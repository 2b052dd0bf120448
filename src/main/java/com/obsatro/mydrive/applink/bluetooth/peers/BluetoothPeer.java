/*
 * Runs one connection over a CommunicationSocket supplied by a subclass and relays its traffic and
 * state to subscribers through a broadcaster tied to an AppLink.StateListener. open and restart
 * follow the same sequence: get a connected socket, start a reading thread whose events pass
 * through a private broadcaster into the public one, mark the peer OPENED and announce the
 * address. A close on the read side or a failed write counts as an unexpected loss and triggers
 * restart, which tears down and reconnects. Teardown runs under closeMutex and rechecks the state
 * inside it, so only one caller performs a given teardown.
 */
package com.obsatro.mydrive.applink.bluetooth.peers;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.common.CommunicationReadingThread;
import com.obsatro.mydrive.applink.bluetooth.helpers.CommunicationBroadcaster;
import com.obsatro.mydrive.applink.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.applink.bluetooth.interfaces.BluetoothException;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDeviceException;
import com.obsatro.mydrive.applink.bluetooth.wrappers.CommunicationSocket;
import com.obsatro.mydrive.util.logging.DataDumper;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Abstract base class for Bluetooth clients and servers.
 * This class makes sure only one connection is made to the remote device and safely closing the
 * connection.
 */
@Log(tag = "BluetoothPeer")
public abstract class BluetoothPeer implements CommunicationDevice {
    /**
     * Receives events from the reading thread only; its one subscriber is
     * mReaderPassthroughSubscription, added in manageStreams and cleared by unsubscribeAll in
     * disconnectSocket.
     */
    private final CommunicationBroadcaster mReadBroadcaster = new CommunicationBroadcaster();
    /**
     * Guards teardown and reconnect; Java monitors are reentrant, so restart and
     * bluetoothFatalError can call each other while holding it.
     */
    private final Object closeMutex = new Object();
    private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private final CommunicationBroadcaster mBroadcaster;
    private CommunicationReadingThread mBluetoothReadingThread;
    /**
     * Received bytes are logged and forwarded to the public broadcaster, and a close from the
     * reading side is handled as an unexpected disconnect.
     */
    private final CommunicationSubscription mReaderPassthroughSubscription =
            new EmptyCommunicationSubscription() {
        @Override
        public void dataReceived(byte[] data) {
            DataDumper.log(Logger.LogLevel.d, "BluetoothPeer received:", data);
            mBroadcaster.dataReceived(data);
        }

        @Override
        public void connectionClosed() {
            unexpectedDisconnect();
        }
    };
    private CommunicationSocket mSocket;
    private OutputStream mWriteStream;
    /**
     * Only OPENED counts as connected; close acts only from OPENED, and restart only from OPENED
     * or ERROR.
     */
    private BluetoothPeerState mState = BluetoothPeerState.INIT;
    private final AppLink.StateListener mListener;

    @SuppressWarnings("WeakerAccess")
    public BluetoothPeer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, AppLink.StateListener stateListener) {
        mUncaughtExceptionHandler = uncaughtExceptionHandler;
        mListener = stateListener;
        mBroadcaster = new CommunicationBroadcaster(mListener);
    }

    @Override
    public final void open() {
        // Throws IllegalStateException if already OPENED; may block while the subclass obtains a
        // socket.
        Preconditions.checkState(!isConnected());
        try {
            Logger.d("Opening bluetooth connection");
            mState = BluetoothPeerState.OPENING;
            connectAndHandleException();
            manageStreams();
            mState = BluetoothPeerState.OPENED;
            mBroadcaster.connectionOpened(mSocket.getAddress());
            mBluetoothReadingThread.startThreadAndWait();
            Logger.d("BluetoothConnectionOpened");
        } catch (BluetoothException exception) {
            Logger.e(exception, "Could not open BluetoothDevice. BluetoothPeer will stop working");
            bluetoothFatalError(exception);
        }
    }

    /**
     * Acts only if the failure happened while OPENING: subscribers get the error, the socket and
     * subclass resources are released, and the peer ends CLOSED with connectionClosed sent. The
     * restart that follows finds CLOSED and returns, so the peer stays closed until open is called
     * again.
     */
    private void bluetoothFatalError(BluetoothException exception) {
        synchronized (closeMutex) {
            if (mState == BluetoothPeerState.OPENING) {
                mState = BluetoothPeerState.ERROR;
                mBroadcaster.communicationDeviceNoLongerWorking(exception);
                disconnectSocket();
                stopPeer();
                mState = BluetoothPeerState.CLOSED;
                mBroadcaster.connectionClosed();
            }
        }
        restart();
    }

    /**
     * Turns both an IOException from the subclass and a null socket into BluetoothException, so
     * open and restart handle each failure in one catch.
     */
    private void connectAndHandleException() throws BluetoothException {
        try {
            Logger.d("Getting connected socket");
            mSocket = getConnectedSocket();
            Logger.d("Got connected socket");
        } catch (IOException exception) {
            throw new BluetoothException("Exception connecting", exception);
        }
        if (mSocket == null) {
            throw new BluetoothException("Exception connecting");
        }
    }

    @Override
    public void disconnect() {
        // Does not leave the peer closed: restart tears down and reconnects when OPENED or ERROR,
        // and does nothing in any other state.
        restart();
    }

    /**
     * Must return a connected socket or throw; null is reported as a connect failure.
     */
    protected abstract CommunicationSocket getConnectedSocket() throws IOException;

    /**
     * Called right after disconnectSocket on every teardown path: close, restart and fatal error.
     */
    protected abstract void stopPeer();

    private void manageStreams() throws BluetoothException {
        try {
            // Subscribed again on every open because disconnectSocket clears this broadcaster; the
            // set ignores a repeated add.
            mReadBroadcaster.subscribe(mReaderPassthroughSubscription);
            mBluetoothReadingThread = new CommunicationReadingThread(mSocket.getInputStream(),
                    mReadBroadcaster, mUncaughtExceptionHandler);
            mWriteStream = mSocket.getOutputStream();
        } catch (IOException exception) {
            throw new BluetoothException("Could not get inputstream or outputstream for bluetooth device",
                    exception);
        }
    }

    /**
     * Does nothing unless OPENED: an OPENING peer passes the unlocked check but fails the check
     * under the lock. Subscribers get connectionClosed after the socket and subclass resources are
     * released.
     */
    @Override
    public void close() {
        if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.OPENING) {
            synchronized (closeMutex) {
                if (mState == BluetoothPeerState.OPENED) {
                    mState = BluetoothPeerState.CLOSING;
                    disconnectSocket();
                    stopPeer();
                    mState = BluetoothPeerState.CLOSED;
                    mBroadcaster.connectionClosed();
                }
            }
        }
    }

    protected boolean isConnected() {
        // TODO : Also somehow check status of streams
        return mState == BluetoothPeerState.OPENED;
    }

    /**
     * Callers move the state away from OPENED before calling this, so a close reported by the
     * reading thread once the socket shuts is ignored by unexpectedDisconnect.
     */
    private void disconnectSocket() {
        try {
            Logger.d("Closing connected socket");
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (mBluetoothReadingThread != null) {
                mBluetoothReadingThread.stop();
                mBluetoothReadingThread = null;
            }
            mReadBroadcaster.unsubscribeAll();
        } catch (IOException exception) {
            Logger.e(exception, "Exception closing socket: %s", exception.getMessage());
        }
    }

    /**
     * Tears down and reconnects under closeMutex when OPENED or ERROR; unlike close, it broadcasts
     * connectionClosed before shutting the socket. Reconnecting while holding the lock makes close
     * and unexpectedDisconnect on other threads wait until it succeeds or fails. On failure,
     * bluetoothFatalError leaves the peer CLOSED.
     */
    private void restart() {
        if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.ERROR) {
            synchronized (closeMutex) {
                Logger.d("Restarting");
                if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.ERROR) {
                    mState = BluetoothPeerState.CLOSING;
                    mBroadcaster.connectionClosed();
                    disconnectSocket();
                    stopPeer();
                    mState = BluetoothPeerState.CLOSED;
                    Logger.d("Stopped for restart");
                } else {
                    return;
                }
                try {
                    mState = BluetoothPeerState.OPENING;
                    connectAndHandleException();
                    manageStreams();
                    mState = BluetoothPeerState.OPENED;
                    mBroadcaster.connectionOpened(mSocket.getAddress());
                    mBluetoothReadingThread.startThreadAndWait();
                    Logger.d("Started for restart " + this);
                } catch (BluetoothException exception) {
                    Logger.e(exception, "Could not open BluetoothDevice for restart. BluetoothPeer will stop working");
                    bluetoothFatalError(exception);
                }
                Logger.d("Restart finished");
            }
        }
    }

    /**
     * Replays the current state to the new subscriber only: connectionOpened with the address if
     * OPENED, otherwise connectionClosed. mSocket is read once into a local so that a teardown
     * nulling it cannot slip in between the check and the use.
     */
    @Override
    public final void subscribe(CommunicationSubscription commSubscriptionArg) {
        mBroadcaster.subscribe(commSubscriptionArg);
        CommunicationSocket socket = mSocket;
        if (isConnected() && socket != null) {
            commSubscriptionArg.connectionOpened(socket.getAddress());
        } else {
            commSubscriptionArg.connectionClosed();
        }
    }

    @Override
    public final void unsubscribe(CommunicationSubscription commSubscription) {
        mBroadcaster.unsubscribe(commSubscription);
    }

    /**
     * Data is dropped silently unless the peer is OPENED.
     */
    @Override
    public final void write(byte[] data) {
        if (isConnected()) {
            DataDumper.log(Logger.LogLevel.d, "BluetoothPeer writing:", data);
            try {
                mWriteStream.write(data);
                // The first dataWritten after an open also triggers the StateListener's
                // onConnected.
                mBroadcaster.dataWritten(data.length);
            } catch (IOException exception) {
                Logger.e(exception, "Could not write data to bluetooth socket. Closing connection.");
                // Reports zero bytes, then treats the failure as a lost connection, which restarts
                // the peer.
                mBroadcaster.dataWritten(0);
                unexpectedDisconnect();
            }
        }
    }

    /**
     * Only an OPENED peer reacts: subscribers get a CommunicationDeviceException, and the state
     * becomes ERROR so that restart will act. Later calls during teardown see a state other than
     * OPENED and are ignored.
     */
    private void unexpectedDisconnect() {
        synchronized (closeMutex) {
            if (mState == BluetoothPeerState.OPENED) {
                Logger.w("Connection has been lost unexpectedly. Restarting bluetooth peer");
                mBroadcaster.communicationDeviceNoLongerWorking(
                        new CommunicationDeviceException(
                                "Connection has been lost unexpectedly. Restarting bluetooth peer"));
                mState = BluetoothPeerState.ERROR;
                restart();
            }
        }
    }

    private enum BluetoothPeerState {
        /**
         * Default state
         */
        INIT,
        /**
         * Device is opening
         */
        OPENING,
        /**
         * Device has been opened successfully
         */
        OPENED,
        /**
         * Device has encountered an error
         */
        ERROR,
        /**
         * Device is closing
         */
        CLOSING,
        /**
         * Device is closed
         */
        CLOSED
    }
}
