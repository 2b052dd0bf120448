package com.obsatro.navcloud.common;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * Runs each task on the thread that calls execute; there is no queue.
 */
public final class MoreExecutorsCompat {
    /**
     * @return Executor instance that runs the runnable instances directly.
     */
    public static Executor sameThreadExecutor() {
        return MoreExecutors.directExecutor();
    }
}
