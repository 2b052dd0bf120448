/*
 * Reads an InputStream on its own thread and hands each chunk to a CommunicationBroadcaster until
 * end of stream, an IOException or an interrupt. The owner calls startThreadAndWait once and stop
 * later. Both calls wait on mThreadSyncObject for up to 10 000 ms, until the reading thread
 * notifies that it has started or is exiting. On exit, the thread tells the broadcaster the
 * connection closed before it sends the notify that releases stop.
 */
package com.obsatro.mydrive.bluetooth.common;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.bluetooth.helpers.CommunicationBroadcaster;
import com.obsatro.mydrive.bluetooth.interfaces.BluetoothException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "BluetoothReadingThread")
public class CommunicationReadingThread {
    /**
     * Monitor shared by the caller and the reading thread for both the start handshake and the
     * stop handshake.
     */
    private final Object mThreadSyncObject = new Object();
    private final CommunicationBroadcaster mBroadcaster;
    private final InputStream mInputStream;
    /**
     * Created in the constructor but not started; Thread.start may only be called once, so
     * startThreadAndWait must run at most once per instance.
     */
    private final Thread mThread;

    /**
     * @param inputStream      the InputStream to use for reading data.
     * @param broadcaster      the Observers which will be notified when bluetooth data is available.
     * @param uncaughtExceptionHandler handler used in the created thread to handle uncaught exceptions
     *
     */
    public CommunicationReadingThread(InputStream inputStream, CommunicationBroadcaster broadcaster, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws BluetoothException {
        Preconditions.checkArgument(inputStream != null);
        Preconditions.checkArgument(broadcaster != null);

        this.mInputStream = inputStream;
        this.mBroadcaster = broadcaster;

        mThread = createThread(uncaughtExceptionHandler);
    }

    private Thread createThread(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        ReadingThread readingThread = new ReadingThread();
        readingThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        return readingThread;
    }

    /**
     * Starts the reading thread and returns when it has started or after a wait of at most 10 seconds.
     */
    public void startThreadAndWait() throws BluetoothException {
        // The thread starts while this monitor is held, so its notify in signalThreadIsStarted
        // blocks until the wait below releases the monitor; the notify therefore cannot arrive
        // before the caller waits.
        synchronized (mThreadSyncObject) {
            Logger.v("Starting bluetooth reading thread");
            mThread.start();
            waitUntilThreadIsStarted();
        }
    }

    private void waitUntilThreadIsStarted() throws BluetoothException {
        try {
            mThreadSyncObject.wait(TimeUnit.SECONDS.toMillis(10));
        } catch (InterruptedException e) {
            Logger.e(e, "Thread for reading bluetooth data could not be started");
            // An interrupt of the waiting caller becomes a BluetoothException, and the reading
            // thread keeps running.
            throw new BluetoothException("Thread for reading bluetooth data could not be started", e);
        }

        Logger.v("Reading thread started");
    }

    /**
     * Starts the thread termination by calling Thread.interrupt and then waits at most 10 seconds for the thread to stop.
     */
    public void stop() {
        synchronized (mThreadSyncObject)
        {
            // "Running" here means the thread is alive and has not had its interrupt flag set.
            if (threadIsRunning()) {
                // Skipped when the thread has already ended, or has set its own interrupt flag at
                // end of stream.
                stopThread();
            }
        }
    }

    private void stopThread() {
        mThread.interrupt();
        try {
            // Woken by the notify in signalThreadStopping; waiting releases the monitor, which the
            // exiting thread needs in order to send that notify.
            mThreadSyncObject.wait(TimeUnit.SECONDS.toMillis(10));
        } catch (InterruptedException e) {
            Logger.w(e, "Interrupted while waiting until BluetoothReadingThread was stopped. Currently, there is no guarantee that the thread has been stopped");
        }
    }

    private boolean threadIsRunning() {
        return mThread != null && mThread.isAlive() && !mThread.isInterrupted();
    }

    @Log(tag = "BluetoothReadingThread")
    private class ReadingThread extends Thread {
        private static final int BUFFER_SIZE = 2048;
        private final byte[] mReadbuffer = new byte[BUFFER_SIZE];

        public ReadingThread() {
            setName("BluetoothReadingThread");
        }

        @Override
        public void run() {
            signalThreadIsStarted();

            executeThreadLogic();

            signalThreadStopping();
        }

        private void executeThreadLogic() {
            try {
                readUntilInterrupted();
            } catch (InterruptedException e) {
                Logger.w(e, "Interrupted while reading data, will stop reading from bluetooth.");
            } catch (IOException e) {
                Logger.w(e, "Received exception while reading data, will stop reading from bluetooth.");
            }
        }

        private void readUntilInterrupted() throws InterruptedException, IOException {
            Logger.d("readUntilInterrupted, interrupted=%b", isInterrupted());
            // The loop ends once the flag is set, either by stop or by readAndBroadcast at end of
            // stream.
            while (!this.isInterrupted()) {
                readAndBroadcast();
            }
        }

        private void readAndBroadcast() throws IOException {
            byte[] buffer = readData();

            if (buffer != null) {
                mBroadcaster.dataReceived(buffer);
            } else {
                // At end of stream, setting this thread's own interrupt flag ends the read loop
                // without an exception.
                interrupt();
            }
        }

        private void signalThreadStopping() {
            // Reached after end of stream, an interrupt or an IOException, and before the waiting
            // stop is notified.
            mBroadcaster.connectionClosed();
            synchronized (mThreadSyncObject)
            {
                mThreadSyncObject.notify();
            }
        }

        private byte[] readData() throws IOException {
            // With a 2048-byte buffer, read blocks until data arrives, then returns 1 to 2048
            // bytes, or -1 at end of stream.
            int bytesRead = mInputStream.read(mReadbuffer);
            if (bytesRead == -1) {
                return null;
            }

            return arrayCopy(bytesRead);
        }

        private byte[] arrayCopy(int bytesRead) {
            // Copies only the bytes read, so 5 bytes become a 5-byte array; the copy is needed
            // because the next read overwrites mReadbuffer.
            byte[] buffer = new byte[bytesRead];
            System.arraycopy(mReadbuffer, 0, buffer, 0, bytesRead);
            return buffer;
        }

        private void signalThreadIsStarted() {
            synchronized (mThreadSyncObject)
            {
                mThreadSyncObject.notify();
            }
            yield();
        }
    }

}
