package com.obsatro.navcloud.client.android;

import javax.annotation.Nullable;

/**
 * A unit of synchronisation work run by a {@link TaskLooper}.
 *
 * @param <T> the concrete task type
 */
public interface RunnableTask<T extends RunnableTask<T>> {

    /** Kinds of tasks; deletions are ordered before downloads. */
    enum ActionType {
        DOWNLOAD, DELETE
    }

    void run() throws InterruptedException;

    ActionType getActionType();

    /** Whether this task and the other stand for the same work, so only one is kept. */
    @SuppressWarnings("rawtypes")
    boolean canBeMerged(@Nullable RunnableTask other);

    /** Stops the task if it is running. */
    void cancel();

    /** A fresh copy of this task, to be run again. */
    T reset();

    /** A task for the item that failed, or null. */
    @Nullable
    T recreateForCurrentItem();

    /** A task for the remaining items without the failed one, or null. */
    @Nullable
    T recreateWithoutCurrentItem();
}
