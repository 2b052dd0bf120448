package com.obsatro.navcloud.client.android;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread running tasks in order; a task can also be queued in front of the waiting ones.
 */
public class SingleThreadWithDequeExecutor extends ThreadPoolExecutor {

    private volatile Thread worker;

    public SingleThreadWithDequeExecutor() {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        setThreadFactory(r -> worker = new Thread(r, "NavCloudExecutor"));
    }

    /** Runs the command before every task still waiting. */
    public void submitInFront(Runnable command) {
        if (isShutdown()) {
            getRejectedExecutionHandler().rejectedExecution(command, this);
            return;
        }
        ((BlockingDeque<Runnable>) getQueue()).offerFirst(command);
        // Starts the worker when none runs yet; it then takes the queue's head.
        prestartCoreThread();
    }

    /** Drops every waiting task and interrupts the running one. */
    public void resetExecutor() {
        getQueue().clear();
        final Thread current = worker;
        if (current != null) {
            current.interrupt();
        }
    }
}
