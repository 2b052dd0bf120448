/*
 * Runs a BluetoothPeer connection over a TCP socket to a fixed host and port, reusing the peer's
 * open, read, write and restart handling. Each connect attempt creates and connects a new
 * TcpSocketWrapper; stopPeer has nothing extra to release.
 */
package com.obsatro.mydrive.applink.bluetooth.peers;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.wrappers.CommunicationSocket;
import com.obsatro.mydrive.applink.bluetooth.wrappers.TcpSocketWrapper;
import com.obsatro.mydrive.util.logging.Log;

import java.io.IOException;

@Log(tag = "TcpClientPeer")
public class TcpClientPeer extends BluetoothPeer {

    private final String mHostName;
    private final int mPort;
    /**
     * Holds only the latest socket; BluetoothPeer keeps its own reference and closes it on
     * teardown.
     */
    private TcpSocketWrapper mSocket;

    public TcpClientPeer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
                         AppLink.StateListener stateListener,
                         String hostName, int port) {
        super(uncaughtExceptionHandler, stateListener);
        mHostName = hostName;
        mPort = port;
    }

    @Override
    protected CommunicationSocket getConnectedSocket() throws IOException {
        mSocket = new TcpSocketWrapper(mHostName, mPort);
        mSocket.connect();
        return mSocket;
    }

    @Override
    protected void stopPeer() {
    }
}
