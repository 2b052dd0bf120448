/*
 * Server peer that waits for a single incoming RFCOMM connection. When the base peer first asks
 * for a socket, two server sockets are opened, one per advertised service. Only the first is
 * accepted from; the second just keeps its service advertised while listening. After the
 * connection ends, the base peer calls stopPeer, which closes both server sockets. The next open
 * or restart advertises the services again and waits for a new client.
 */
package com.obsatro.mydrive.bluetooth.peers;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.obsatro.mydrive.bluetooth.wrappers.BluetoothAdapterWrapper;
import com.obsatro.mydrive.bluetooth.wrappers.BluetoothSocketWrapper;

import java.io.IOException;
import java.util.UUID;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "BluetoothSingleConnectionSPPServer")
public class BluetoothSingleConnectionSPPServer extends BluetoothPeer {

	private final String mName;
	private final UUID mUuid;
	private final String mListenName;
	private final UUID mListenUuid;
	private BluetoothServerSocket mServerSocket;
	/**
	 * True from startListening until stopListening. It ensures the server sockets are opened once
	 * per connection cycle and are only closed when they were opened.
	 */
	private boolean isListening = false;
    private final BluetoothAdapterWrapper mAdapter;
	/**
	 * Never accepted from in this class. It only holds the second service record open while
	 * listening.
	 */
	private BluetoothServerSocket mListenOnlySocket;

    /**
     * Construct a new bluetooth server that accepts connections on the service advertised with
     * <code>name</code> and <code>uuid</code>, and additionally listens on the service advertised
     * with <code>listenName</code> and <code>listenUuid</code>.
     */
	public BluetoothSingleConnectionSPPServer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, String name, UUID uuid,
                                              String listenName, UUID listenUuid, BluetoothAdapterWrapper adapter) {
		super(uncaughtExceptionHandler);
        mAdapter = adapter;
		mName = name;
		mUuid = uuid;
		mListenName = listenName;
		mListenUuid = listenUuid;
	}

	@Override
	protected BluetoothSocketWrapper getConnectedSocket() throws IOException {
		if (!isListening()) {
			startListening();
		}
		// Blocks until a client connects, so open and restart of the base peer block here too.
		// Closing the server socket from another thread makes accept throw IOException.
		BluetoothSocket socket = mServerSocket.accept();
		return new BluetoothSocketWrapper(socket);
	}

	/**
	 * The base peer calls this after closing the connected socket, so both advertised services
	 * disappear until the next connection attempt.
	 */
	@Override
	protected void stopPeer() {
		if (isListening()) {
			stopListening();
		}
	}

	private boolean isListening() {
		return isListening;
	}

	private void startListening() throws IOException {
		isListening = true;
		// The accepting socket is opened first, using the main name and UUID. The listen-only
		// socket uses the second pair.
		mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(mName, mUuid);
		mListenOnlySocket = mAdapter.listenUsingRfcommWithServiceRecord(mListenName, mListenUuid);
	}

	/**
	 * Each close failure is only logged, so a failure on the first socket still lets the second be
	 * closed and the flag reset.
	 */
	private void stopListening() {
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
				Logger.w(e, "Error closing bluetooth server socket; ignoring.");
			}
		}
		if (mListenOnlySocket != null) {
			try {
				mListenOnlySocket.close();
			} catch (IOException e) {
				Logger.w(e, "Error closing bluetooth server socket; ignoring.");
			}
		}
		isListening = false;
	}
}
