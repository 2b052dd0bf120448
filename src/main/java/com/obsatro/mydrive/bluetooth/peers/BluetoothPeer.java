package com.obsatro.mydrive.bluetooth.peers;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.bluetooth.common.CommunicationReadingThread;
import com.obsatro.mydrive.bluetooth.helpers.CommunicationBroadcaster;
import com.obsatro.mydrive.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.bluetooth.interfaces.BluetoothException;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.bluetooth.wrappers.CommunicationSocket;

import java.io.IOException;
import java.io.OutputStream;

import com.obsatro.mydrive.commons.logging.DataDumper;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * BluetoothPeer abstract superclass. A BluetoothPeer represents a single connection over a
 * communication socket. It has a read thread that sends all received data to its subscribers.
 */
@Log(tag = "BluetoothPeer")
public abstract class BluetoothPeer implements CommunicationDevice {

	/**
	 * Normal path: INIT, OPENING, OPENED, CLOSING, CLOSED. A failure while OPENING moves through
	 * ERROR to CLOSED. A restart moves from OPENED or ERROR through CLOSING and CLOSED back to
	 * OPENING.
	 */
	private static enum BluetoothPeerState {
		INIT,
		OPENING,
		OPENED,
		ERROR,
		CLOSING,
		CLOSED,
	}

	private CommunicationSocket mSocket;

	/**
	 * External subscribers. Reading-thread events reach them only through
	 * mReaderPassthroughSubscription on mReadBroadcaster.
	 */
	private final CommunicationBroadcaster mBroadcaster = new CommunicationBroadcaster();
	private CommunicationReadingThread mBluetoothReadingThread;

	private OutputStream mWriteStream;

	private final CommunicationBroadcaster mReadBroadcaster = new CommunicationBroadcaster();
	/**
	 * Serializes close, restart, fatal error and unexpected disconnect, so only one teardown acts
	 * per state.
	 */
	private final Object closeMutex = new Object();
	private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private BluetoothPeerState mState = BluetoothPeerState.INIT;

	/**
	 * Constructor.
	 */
	public BluetoothPeer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		mUncaughtExceptionHandler = uncaughtExceptionHandler;
	}

	/**
	 * Open the peer. The peer must not be connected already.
	 * On success, connectionOpened() is broadcast. On error, the subscribers are told the device
	 * no longer works and a connectionClosed() is issued. This method blocks until the connection
	 * has been opened, so it should run in a background thread.
	 */
	@Override
	public final void open() {
		// Only OPENED is rejected, with an IllegalStateException. Any other state may open.
		Preconditions.checkState(!isConnected());

		try {
			Logger.d("Opening bluetooth connection");
			mState = BluetoothPeerState.OPENING;

			connectAndHandleException();

			manageStreams();
			mState = BluetoothPeerState.OPENED;

			// Subscribers hear connectionOpened before the reading thread starts.
			mBroadcaster.connectionOpened();
			mBluetoothReadingThread.startThreadAndWait();
			Logger.d("BluetoothConnectionOpened");

		} catch (BluetoothException e) {
			Logger.e(e, "Could not open BluetoothDevice. BluetoothPeer will stop working");
			bluetoothFatalError(e);
		}
	}

	private void bluetoothFatalError(BluetoothException e) {
		synchronized (closeMutex) {
			// Acts only from OPENING. If close or restart already moved the state, nothing is
			// broadcast a second time.
			if (mState == BluetoothPeerState.OPENING) {
				mState = BluetoothPeerState.ERROR;
				// Subscribers learn of the failure before teardown. connectionClosed comes last,
				// after the state is CLOSED.
				mBroadcaster.communicationDeviceNoLongerWorking(e);
				disconnectSocket();
				stopPeer();
				mState = BluetoothPeerState.CLOSED;
				mBroadcaster.connectionClosed();
			}
		}
	}

	private void connectAndHandleException() throws
            BluetoothException {
		try {
			Logger.d("Getting connected socket");
			mSocket = getConnectedSocket();
			Logger.d("Got connected socket");

		} catch (IOException e) {
			throw new BluetoothException("Exception connecting", e);
		}
		// A subclass returning null counts as a failed connection.
		if (mSocket == null) {
			throw new BluetoothException("Exception connecting");
		}
	}

	/**
	 * Drop the current connection and connect again.
	 */
	@Override
	public void disconnect() {
		restart();
	}

	private void manageStreams() throws BluetoothException {
		try {

			// Re-subscribed on every open because disconnectSocket clears mReadBroadcaster.
			mReadBroadcaster.subscribe(mReaderPassthroughSubscription);
			mBluetoothReadingThread = new CommunicationReadingThread(mSocket.getInputStream(), mReadBroadcaster, mUncaughtExceptionHandler);
			mWriteStream = mSocket.getOutputStream();

		} catch (final IOException e) {
			throw new BluetoothException("Could not get inputstream or outputstream for bluetooth device", e);
		}
	}

	/**
	 * Close an opened peer. The socket is closed, the reading thread stopped and the peer
	 * stopped, after which connectionClosed() is broadcast to all subscribers.
	 */
	@Override
	public void close() {
		// Checked again under the lock. A close that arrives while OPENING passes this outer check
		// but then does nothing.
		if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.OPENING) {
			synchronized (closeMutex) {
				if (mState == BluetoothPeerState.OPENED) {
					mState = BluetoothPeerState.CLOSING;
					disconnectSocket();
					stopPeer();
					mState = BluetoothPeerState.CLOSED;
					// Broadcast only after the state is CLOSED, so a subscriber that calls
					// isConnected() sees false.
					mBroadcaster.connectionClosed();
				}
			}
		}
	}

	/**
	 * The reading thread's connectionClosed triggers a restart. Other reading-thread events, apart
	 * from data, are dropped.
	 */
	private final CommunicationSubscription mReaderPassthroughSubscription = new EmptyCommunicationSubscription() {
		@Override
		public void dataReceived(byte[] data) {
			DataDumper.log(Logger.LogLevel.d, "BluetoothPeer received:", data);
			mBroadcaster.dataReceived(data);
		}

		@Override
		public void connectionClosed() {
			// Ignored unless OPENED. A teardown already in progress has left that state, so
			// closing the socket does not cause a second restart.
			unexpectedDisconnect();
		}
	};

	/**
	 * Inheriting classes may release any resources associated with the peer, for example the
	 * server socket of a BluetoothSingleConnectionSPPServer.
	 */
	protected abstract void stopPeer();

	/**
	 * Returns an open Communication Socket to read and write data to. Implementation defined.
	 */
	protected abstract CommunicationSocket getConnectedSocket() throws IOException;

	/**
	 * Whether the peer currently has an open connection.
	 */
	protected boolean isConnected() {
		return mState == BluetoothPeerState.OPENED;
	}

	private void disconnectSocket() {
		try {
			Logger.d("Closing connected socket");
			if(mSocket != null) {
				mSocket.close();
				// Nulled so a second teardown skips the close.
				mSocket = null;
			}
				if(mBluetoothReadingThread != null) {
				mBluetoothReadingThread.stop();
				mBluetoothReadingThread = null;
			}
			// Detaches the passthrough, so a stopped reading thread no longer reaches external
			// subscribers.
			mReadBroadcaster.unsubscribeAll();
		} catch (IOException e) {
			Logger.e(e, "Exception closing socket: %s", e.getMessage());
		}
	}

	private void restart() {
		// In INIT, OPENING or CLOSED a disconnect does nothing.
		if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.ERROR) {
			synchronized (closeMutex) {
				Logger.d("Restarting");
				if (mState == BluetoothPeerState.OPENED || mState == BluetoothPeerState.ERROR) {
					mState = BluetoothPeerState.CLOSING;

					// Unlike close(), subscribers hear connectionClosed before the socket is torn
					// down.
					mBroadcaster.connectionClosed();
					disconnectSocket();
					stopPeer();
					mState = BluetoothPeerState.CLOSED;
					Logger.d("Stopped for restart");
				} else {
					return;
				}

				// The reconnect runs while holding closeMutex, so a concurrent close() waits until
				// getConnectedSocket returns or fails.
				try {
					mState = BluetoothPeerState.OPENING;
					connectAndHandleException();
					manageStreams();
					mState = BluetoothPeerState.OPENED;

					mBroadcaster.connectionOpened();
					mBluetoothReadingThread.startThreadAndWait();
					Logger.d("Started for restart");

				} catch (BluetoothException e) {
					Logger.e(e, "Could not open BluetoothDevice for restart. BluetoothPeer will stop working");
					// The state is OPENING here, so bluetoothFatalError proceeds. Java monitors
					// are reentrant, so taking closeMutex again does not block.
					bluetoothFatalError(e);
				}
				Logger.d("Restart finished");
			}
		}
	}

	@Override
	public final void subscribe(CommunicationSubscription subscriber) {
		mBroadcaster.subscribe(subscriber);
		// A new subscriber immediately learns the current state. It gets connectionClosed even if
		// the peer was never opened.
		if (isConnected()) {
			subscriber.connectionOpened();
		} else {
			subscriber.connectionClosed();
		}
	}

	@Override
	public final void unsubscribe(CommunicationSubscription subscriber) {
		mBroadcaster.unsubscribe(subscriber);
	}

	/**
	 * Write data to the bluetooth device. If the peer is not connected, nothing is written.
	 */
	@Override
	public final void write(byte[] data) {
		// When not connected, the data is dropped silently and no dataWritten is broadcast.
		if (isConnected()) {
			DataDumper.log(Logger.LogLevel.d, "BluetoothPeer writing:", data);
			try {
				mWriteStream.write(data);
				mBroadcaster.dataWritten(data.length);
			} catch (IOException e) {
				Logger.e(e, "Could not write data to bluetooth socket. Closing connection.");
				// dataWritten(0) signals the failed write before the connection is restarted.
				mBroadcaster.dataWritten(0);
				unexpectedDisconnect();
			}
		}
	}

	private void unexpectedDisconnect() {
		// Called from the reading thread or a writer. Setting ERROR lets restart's checks pass
		// while this thread still holds closeMutex, which is reentrant.
		synchronized (closeMutex) {
			if (mState == BluetoothPeerState.OPENED) {
				Logger.w("Connection has been lost unexpectedly. Restarting bluetooth peer");
				mState = BluetoothPeerState.ERROR;
				restart();
			}
		}
	}
}
