/*
 * Presents a file path as a CommunicationSocket. connect only builds the File and checks it, each
 * stream getter opens a fresh stream on that file, and the reported address is the path itself.
 */
package com.obsatro.mydrive.applink.bluetooth.wrappers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDescriptorSocketWrapper implements CommunicationSocket {

    private final String mFilePath;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private File mFile;

    public FileDescriptorSocketWrapper(String path) {
        mFilePath = path;
    }

    @Override
    public void connect() throws IOException {
        mFile = new File(mFilePath);
        // If any of the three checks fails, such as for a missing file, the result is an
        // IOException, just like a failed connection.
        if (!mFile.exists() || !mFile.canRead() || !mFile.canWrite()) {
            throw new IOException("Invalid filepath provided");
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // connect must run first, since mFile is only assigned there; each call replaces the
        // stored stream that close later closes.
        mFileOutputStream = new FileOutputStream(mFile);
        return mFileOutputStream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        mFileInputStream = new FileInputStream(mFile);
        return mFileInputStream;
    }

    @Override
    public String getAddress() {
        return mFilePath;
    }

    @Override
    public void close() throws IOException {
        // If connect never ran, no stream could have been opened, so close does nothing.
        if (mFile != null) {
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }
        }
    }
}
