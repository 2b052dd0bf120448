/*
 * Adapts a plain TCP connection to CommunicationSocket. connect opens the socket and caches both
 * of its streams, the getters hand back those cached streams, and close releases the streams and
 * the socket and resets the fields.
 */
package com.obsatro.mydrive.applink.bluetooth.wrappers;

import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

@Log(tag = "TcpSocketWrapper")
public class TcpSocketWrapper implements CommunicationSocket {

    private final String mHostName;
    private final int mPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private Socket mSocket;

    public TcpSocketWrapper(String hostName, int port) {
        mHostName = hostName;
        mPort = port;
    }

    @Override
    public void connect() throws IOException {
        // The Socket constructor resolves the host and blocks until connected or throws; the
        // streams are fetched once, so every getter call returns the same objects.
        mSocket = new Socket(mHostName, mPort);
        mOutputStream = mSocket.getOutputStream();
        mInputStream = mSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Null before connect or after close.
        return mOutputStream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mInputStream;
    }

    @Override
    public String getAddress() {
        // The char ':' is appended as text, so hostname "car" and port 8080 give "car:8080".
        return mHostName + ':' + mPort;
    }

    @Override
    public void close() throws IOException {
        // Each stream closes in its own try, so a failure is logged while the other stream and the
        // socket are still closed; nulling mSocket turns a second close into a no-op.
        if (mSocket != null) {
            try {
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
            mSocket.close();
            mSocket = null;
        }
    }
}
