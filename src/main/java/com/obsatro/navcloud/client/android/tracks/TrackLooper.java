package com.obsatro.navcloud.client.android.tracks;

import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.android.TaskDeque;
import com.obsatro.navcloud.client.android.TaskLooper;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Task looper for track synchronization tasks.
 * Tasks are only taken from the queue in the FULL_SYNC state.
 */
@ParametersAreNonnullByDefault
public class TrackLooper extends TaskLooper<TrackRunnable, TrackSyncState> {

    /**
     * Tasks are taken from the merged prefetch queue only in FULL_SYNC.
     */
    public TrackLooper(TrackSyncState state,
                       TaskDeque<TrackRunnable> pendingTasksDeque,
                       TaskDeque<TrackRunnable> pendingRetryTasks) {
        super(state, pendingTasksDeque, pendingRetryTasks);
    }

    /**
     * In FULL_SYNC, take() blocks until a task is available. Every other state returns no task,
     * with the flag set, without touching the queue.
     */
    @Override
    public NextIteration<TrackRunnable> nextIteration(TaskDeque<TrackRunnable> mergedPrefetchQueue) throws InterruptedException {

        switch (state) {

            case FULL_SYNC:
                return new NextIteration<TrackRunnable>(mergedPrefetchQueue.take(), false);

            case NO_SYNC:
                return new NextIteration<TrackRunnable>(null, true);

            default:
                return new NextIteration<TrackRunnable>(null, true);

        }
    }


    /**
     * Checks if the next iteration exists (so that we know when to end the loop).
     *
     * @param mergedPrefetchQueue queue to check if next iteration exists.
     * @return true if next iteration exists
     */
    @Override
    protected boolean nextIterationExists(TaskDeque<TrackRunnable> mergedPrefetchQueue) {

        // In FULL_SYNC, this checks for a queued task of any action type. In every other state the
        // loop ends.
        switch (state) {

            case FULL_SYNC:
                return mergedPrefetchQueue.exists(RunnableTask.ActionType.values());

            case NO_SYNC:
                return false;

            default:
                return false;

        }

    }
}
