/*
 * Peer whose connection is a FileDescriptorSocketWrapper opened on a configured path. A new
 * wrapper is created and connected on every open or restart of the base peer.
 */
package com.obsatro.mydrive.bluetooth.peers;

import com.obsatro.mydrive.bluetooth.wrappers.CommunicationSocket;
import com.obsatro.mydrive.bluetooth.wrappers.FileDescriptorSocketWrapper;

import java.io.IOException;

public class FileDescriptorClient extends BluetoothPeer {

    /**
     * Public and mutable, so a change here takes effect on the next connection attempt, not the
     * current one.
     */
    public String mFilePath;

    public FileDescriptorClient(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, String filePath) {
        super(uncaughtExceptionHandler);
        mFilePath = filePath;
    }

    @Override
    protected CommunicationSocket getConnectedSocket() throws IOException {
        FileDescriptorSocketWrapper socket = new FileDescriptorSocketWrapper(mFilePath);
        socket.connect();
        return socket;
    }

    /**
     * Nothing to release; the base peer closes the connected socket itself.
     */
    @Override
    protected void stopPeer() {

    }
}
