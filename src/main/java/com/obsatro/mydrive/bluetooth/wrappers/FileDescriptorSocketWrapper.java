/*
 * Treats a file path as a communication socket. connect only checks that the file exists and can
 * be read and written. Each stream getter opens a new file stream on it, and the last input and
 * output streams opened are kept so that close can release them.
 */
package com.obsatro.mydrive.bluetooth.wrappers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper class around a file descriptor socket.
 */
public class FileDescriptorSocketWrapper implements CommunicationSocket {
    private File mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private final String mFilePath;

    public FileDescriptorSocketWrapper(final String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void connect() throws IOException {
        mFile = new File(mFilePath);
        // If any of the three checks fails, connect throws, but mFile stays set to the rejected
        // File.
        if (mFile.exists() && mFile.canRead() && mFile.canWrite()) {
            // no action needed
        } else {
            throw new IOException("Invalid filepath provided");
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Each call opens a new stream without append, which truncates the file, and replaces the
        // stream kept in the field.
        mFileOutputStream = new FileOutputStream(mFile);
        return mFileOutputStream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        mFileInputStream = new FileInputStream(mFile);
        return mFileInputStream;
    }

    @Override
    public void close() throws IOException {
        // Does nothing if connect was never called. The input stream is closed first, so an
        // exception there skips closing the output stream.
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
