/*
 * Runs Runnables on an ExecutorService under a given name. The constructor that takes a name and a
 * handler builds a single-thread executor and queues two setup tasks first: one renames the worker
 * thread and one installs the optional uncaught-exception handler. Because they are first in the
 * queue, both run before any task submitted later. The constructor that takes an ExecutorService
 * does neither step. shutdown waits up to ten seconds for queued work and then forces termination.
 */
package nl.sylevia.commons.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.logging.Logger;

@Log(tag = "NamedQueue")
public class NamedQueue {

    private static final long SHUTDOWN_TIMEOUT_SECONDS = 10;
    private final ExecutorService mExecutor;
    private final String mName;

    public NamedQueue(final String name) {
        this(name, null);
    }

    public NamedQueue(final String queueName, final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // The setup tasks affect the worker thread only because this executor has exactly one
        // thread that every later task reuses.
        this(Executors.newSingleThreadExecutor(), queueName);
        setThreadName();
        setUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public NamedQueue(final ExecutorService executor, final String name) {
        Logger.v("Starting new Named Queue: %s", name);
        mExecutor = executor;
        mName = name;
    }

    private void setThreadName() {
        execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("NamedQueue[" + mName + "]");
            }
        });
    }

    private void setUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        if (uncaughtExceptionHandler != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setUncaughtExceptionHandler(uncaughtExceptionHandler);
                }
            });
        }
    }

    public void execute(final Runnable command) {
        // Once the queue is shut down, a command is logged and dropped instead of letting the
        // executor throw a rejection.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(command);
        } else {
            Logger.w("Executing commands on a shutdown NamedQueue is not allowed.");
        }
    }

    public void shutdown() {
        Logger.v("Shutting down named queue %s with timeout of %d seconds", mName, SHUTDOWN_TIMEOUT_SECONDS);
        mExecutor.shutdown();
        boolean terminatedSuccessfull;
        try {
            terminatedSuccessfull = mExecutor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            Logger.w("Waiting %d seconds for shutdown was unexpectedly interrupted. Will force shutdown now.", SHUTDOWN_TIMEOUT_SECONDS);
            terminatedSuccessfull = false;
            // The interrupt flag is set again so code further up can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
        if (!terminatedSuccessfull) {
            // shutdownNow interrupts the running task and discards any tasks still waiting.
            mExecutor.shutdownNow();
        }
        Logger.v("Named Queue %s has been shut down", mName);
    }
}
