/*
 * Test queue that runs each task given to execute at once on the calling thread, keeps its own
 * copy of the name for getName, and does nothing on shutdown.
 */
package com.obsatro.mydrive.testutils;

import com.obsatro.mydrive.commons.threading.NamedQueue;

public class SyncNamedQueue extends NamedQueue {

    private final String mName;

    public SyncNamedQueue() {
        this("SyncNamedQueue");
    }

    public SyncNamedQueue(final String name) {
        super(null, name);
        mName = name;
    }

    public String getName() {
        return mName;
    }

    // Runs the task synchronously on the calling thread
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }

    @Override
    public final void shutdown() {
    }

}
