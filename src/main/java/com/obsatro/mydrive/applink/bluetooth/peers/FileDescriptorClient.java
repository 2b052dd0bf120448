/*
 * Runs a BluetoothPeer connection over a FileDescriptorSocketWrapper opened on a file path,
 * reusing the peer's open, read, write and restart handling. Each connect attempt builds and
 * connects a new wrapper; stopPeer has nothing to release.
 */
package com.obsatro.mydrive.applink.bluetooth.peers;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.wrappers.CommunicationSocket;
import com.obsatro.mydrive.applink.bluetooth.wrappers.FileDescriptorSocketWrapper;

import java.io.IOException;

public class FileDescriptorClient extends BluetoothPeer {
    /**
     * Public and non-final, so a new path takes effect at the next connect or restart.
     */
    public String mFilePath;

    public FileDescriptorClient(Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
                                final AppLink.StateListener stateListener, String filePath) {
        super(uncaughtExceptionHandler, stateListener);
        mFilePath = filePath;
    }

    @Override
    protected CommunicationSocket getConnectedSocket() throws IOException {
        FileDescriptorSocketWrapper fileSocket =
                new FileDescriptorSocketWrapper(mFilePath);
        fileSocket.connect();
        return fileSocket;
    }

    @Override
    protected void stopPeer() {

    }
}
