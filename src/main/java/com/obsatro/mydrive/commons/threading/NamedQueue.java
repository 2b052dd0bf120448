package com.obsatro.mydrive.commons.threading;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@Log(tag = "NamedQueue")
public class NamedQueue {

    private static final long SHUTDOWN_TIMEOUT_SECONDS = 10L;

    private final ExecutorService mExecutor;
    private final String mName;

    public NamedQueue(String name) {
        this(name, null);
    }

    public NamedQueue(String name, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // A single-thread executor runs commands one at a time in submission order. The naming and
        // handler tasks are queued first, so they take effect before any later command runs.
        this(Executors.newSingleThreadExecutor(), name);
        setThreadName();
        setUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    /**
     * The executor is used as given; no thread name or uncaught exception handler is applied.
     */
    public NamedQueue(ExecutorService executor, String name) {
        mExecutor = executor;
        mName = name;
    }

    private void setThreadName() {
        execute(() -> Thread.currentThread().setName("NamedQueue[" + mName + "]"));
    }

    private void setUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // The handler is set from within the queue's own thread.
        if (uncaughtExceptionHandler != null) {
            execute(() -> Thread.currentThread().setUncaughtExceptionHandler(uncaughtExceptionHandler));
        }
    }

    /**
     * Executes a given command on the queue. If the queue is shutdown the command is not executed
     * and a warning is logged.
     *
     * @param command The command to execute.
     */
    public void execute(Runnable command) {
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(command);
        } else {
            Logger.w("Executing commands on a shutdown NamedQueue is not allowed.");
        }
    }

    /**
     * Shutdowns the queue and waits a limited time for all submitted commands to terminate,
     * forcing the shutdown afterwards.
     */
    public void shutdown() {
        mExecutor.shutdown();

        try {
            // Waits at most 10 seconds. shutdownNow then interrupts the running command and drops
            // any commands still queued.
            if (!mExecutor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                mExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            Logger.w("Waiting %d seconds for shutdown was unexpectedly interrupted. Will force shutdown now.",
                    SHUTDOWN_TIMEOUT_SECONDS);
            mExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

}
