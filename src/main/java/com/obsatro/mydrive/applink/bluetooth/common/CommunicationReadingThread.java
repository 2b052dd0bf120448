/*
 * Runs a background thread that reads the input stream in chunks of up to 2048 bytes and hands
 * each chunk to the broadcaster. Reading continues until end of stream, an I/O error, or an
 * interrupt, and then the thread reports the connection as closed. Starting and stopping
 * synchronize with the thread through one monitor. The caller waits while holding it, and the
 * thread notifies once on entry and once on exit. Each wait is capped at ten seconds, and a
 * timeout returns without an error.
 */
package com.obsatro.mydrive.applink.bluetooth.common;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.applink.bluetooth.helpers.CommunicationBroadcaster;
import com.obsatro.mydrive.applink.bluetooth.interfaces.BluetoothException;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDeviceException;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@Log(tag = "BluetoothReadingThread")
public class CommunicationReadingThread {

    /**
     * The caller waits on this monitor in startThreadAndWait and stop; the reading thread notifies
     * it when it starts and when it exits.
     */
    private final Object mThreadSyncObject = new Object();
    private final InputStream mInputStream;
    private final CommunicationBroadcaster mBroadcaster;
    private final Thread mThread;

    public CommunicationReadingThread(InputStream inputStream, CommunicationBroadcaster broadcaster, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws BluetoothException {
        Preconditions.checkArgument(inputStream != null);
        Preconditions.checkArgument(broadcaster != null);

        mInputStream = inputStream;
        mBroadcaster = broadcaster;

        mThread = createThread(uncaughtExceptionHandler);
    }

    private Thread createThread(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        ReadingThread thread = new ReadingThread();
        thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        return thread;
    }

    /**
     * The monitor is held across start(), so the new thread's signalThreadIsStarted blocks until
     * wait releases the monitor. Because of this, the start notification cannot fire before the
     * wait begins and be lost.
     */
    public void startThreadAndWait() throws BluetoothException {
        synchronized (mThreadSyncObject) {
            Logger.v("Starting bluetooth reading thread " + this);
            mThread.start();
            waitUntilThreadIsStarted();
        }
    }

    private void waitUntilThreadIsStarted() throws BluetoothException {
        try {
            // Returns normally if ten seconds pass without a notify; only an interrupt of the
            // calling thread turns into a BluetoothException.
            mThreadSyncObject.wait(TimeUnit.SECONDS.toMillis(10));
        } catch (InterruptedException e) {
            Logger.e(e, "Thread for reading bluetooth data could not be started");
            throw new BluetoothException("Thread for reading bluetooth data could not be started", e);
        }
        Logger.v("Reading thread started");
    }

    /**
     * Does nothing if the thread was never started, has finished, or has already interrupted
     * itself at end of stream.
     */
    public void stop() {
        synchronized (mThreadSyncObject) {
            if (threadIsRunning()) {
                stopThread();
            }
        }
    }

    private void stopThread() {
        // A blocking InputStream.read generally does not return on interrupt. The loop therefore
        // sees the flag only after the next read completes; otherwise the wait below simply runs
        // to its timeout.
        mThread.interrupt();

        try {
            mThreadSyncObject.wait(TimeUnit.SECONDS.toMillis(10));
        } catch (InterruptedException e) {
            Logger.w(e, "Interrupted while waiting until BluetoothReadingThread was stopped. " +
                    "Currently, there is no guarantee that the thread has been stopped");
        }
    }

    private boolean threadIsRunning() {
        // A live thread with its interrupt flag set counts as not running, so stop does not wait
        // on a thread that is already winding down.
        return mThread != null && mThread.isAlive() && !mThread.isInterrupted();
    }

    @Log(tag = "BluetoothReadingThread")
    private class ReadingThread extends Thread {
        private static final int BUFFER_SIZE = 2048;
        /**
         * The buffer is reused for every read, which is why each chunk is copied into its own
         * array before it is broadcast.
         */
        private final byte[] mReadbuffer = new byte[BUFFER_SIZE];

        public ReadingThread() {
            setName("BluetoothReadingThread");
        }

        @Override
        public void run() {
            // The order matters: signalling start releases the waiting caller before any data
            // flows. signalThreadStopping runs after a normal exit and after the caught
            // exceptions, but a runtime exception thrown by the broadcaster skips it and goes to
            // the uncaught-exception handler.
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
                // Only I/O failures are reported as the device no longer working; an interrupt is
                // treated as an ordinary stop.
                mBroadcaster.communicationDeviceNoLongerWorking(new CommunicationDeviceException(e.getLocalizedMessage()));
            }
        }

        private void readUntilInterrupted() throws InterruptedException, IOException {
            Logger.d("readUntilInterrupted, interrupted=%b", isInterrupted());
            while (!isInterrupted()) {
                readAndBroadcast();
            }
        }

        private void readAndBroadcast() throws IOException {
            byte[] data = readData();
            if (data != null) {
                mBroadcaster.dataReceived(data);
            } else {
                // End of stream: the thread sets its own interrupt flag so the loop condition ends
                // reading.
                interrupt();
            }
        }

        private void signalThreadStopping() {
            // connectionClosed is sent on every exit this method reaches, including after
            // communicationDeviceNoLongerWorking on an I/O error.
            mBroadcaster.connectionClosed();
            synchronized (mThreadSyncObject) {
                // Wakes a caller blocked in stopThread; if no one is waiting, the notify has no
                // effect.
                mThreadSyncObject.notify();
            }
        }

        private byte[] readData() throws IOException {
            int amount = mInputStream.read(mReadbuffer);

            // read returns -1 only at end of stream. With a 2048-byte buffer it otherwise blocks
            // until at least one byte arrives, so amount is between 1 and 2048. For example, 5
            // bytes read yields a 5-byte array.
            if (amount == -1) {
                return null;
            }

            return arrayCopy(amount);
        }

        private byte[] arrayCopy(int amount) {
            byte[] result = new byte[amount];
            System.arraycopy(mReadbuffer, 0, result, 0, amount);
            return result;
        }

        private void signalThreadIsStarted() {
            synchronized (mThreadSyncObject) {
                mThreadSyncObject.notify();
            }
            // Yielding after releasing the monitor lets the waiting starter reacquire it before
            // the read loop begins.
            Thread.yield();
        }
    }
}
