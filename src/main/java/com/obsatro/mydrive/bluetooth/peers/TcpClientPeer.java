package com.obsatro.mydrive.bluetooth.peers;

import com.obsatro.mydrive.bluetooth.wrappers.CommunicationSocket;
import com.obsatro.mydrive.bluetooth.wrappers.TcpSocketWrapper;

import java.io.IOException;

import com.obsatro.mydrive.commons.logging.Log;

/**
 * TCP client peer which connects to the configured host name and port.
 */
@Log(tag = "TcpClientPeer")
public class TcpClientPeer extends BluetoothPeer {
	/**
	 * The socket from the latest connection attempt. It is the same object the base peer closes on
	 * disconnect.
	 */
	private TcpSocketWrapper mSocket;
	private final int mPort;
	private final String mHostName;

    public TcpClientPeer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, String hostName, int port) {
        super(uncaughtExceptionHandler);
        mHostName = hostName;
		mPort = port;
	}

	@Override
	protected CommunicationSocket getConnectedSocket() throws IOException {
		// Every open or reconnect builds a new socket to the same host and port rather than
		// reusing the previous one.
		mSocket = new TcpSocketWrapper(mHostName, mPort);
		mSocket.connect();
		return mSocket;
	}

	/**
	 * No listening resources exist, so there is nothing to release beyond the socket the base peer
	 * already closes.
	 */
	@Override
	protected void stopPeer() {
		// do nothing
	}
}
