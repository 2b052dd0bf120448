/*
 * Adapts a plain TCP client socket to CommunicationSocket. connect opens the socket to the stored
 * host and port and keeps its two streams, which the getters return unchanged. Before connect and
 * after close, the getters return null. close shuts both streams and logs any failure instead of
 * throwing it. It then closes the socket and clears every reference, so a second close does
 * nothing.
 */
package com.obsatro.mydrive.bluetooth.wrappers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Wrapper class around a socket.
 */
@Log(tag = "TcpSocketWrapper")
public class TcpSocketWrapper implements CommunicationSocket {
    private final String mHostName;
    private final int mPort;
    private Socket mSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    public TcpSocketWrapper(final String hostname, final int port) {
        mHostName = hostname;
        mPort = port;
    }

    @Override
    public void connect() throws IOException {
        // The Socket constructor resolves the host and connects at once. On failure it throws an
        // IOException, such as UnknownHostException, and no fields change.
        mSocket = new Socket(mHostName, mPort);
        mOutputStream = mSocket.getOutputStream();
        mInputStream = mSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mOutputStream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mInputStream;
    }

    @Override
    public void close() throws IOException {
        if (mSocket != null) {
            try {
                // close the OutputStream and InputStream before closing the socket itself
                mOutputStream.close();
            } catch (Exception e) {
                Logger.w(e, "Exception closing OutputStream: %s", e.getMessage());
            }
            try {
                mInputStream.close();
            } catch (Exception e) {
                Logger.w(e, "Exception closing InputStream: %s", e.getMessage());
            }
            mOutputStream = null;
            mInputStream = null;

            // Only this close can throw to the caller, and if it does, mSocket is left non-null.
            mSocket.close();
            mSocket = null;
        }
    }
}
