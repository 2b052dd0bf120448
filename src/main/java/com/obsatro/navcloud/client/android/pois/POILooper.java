/*
 * Chooses the next POI task according to the synchronization state: FULL_SYNC takes any pending
 * task, DELETE_ONLY takes only delete tasks, and any other state yields an iteration with no task.
 * nextIterationExists applies the same filter, so the looper's check for pending work matches what
 * it will actually take.
 */
package com.obsatro.navcloud.client.android.pois;

import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.android.TaskDeque;
import com.obsatro.navcloud.client.android.TaskLooper;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A {@link TaskLooper} for handling POI actions.
 */
@ParametersAreNonnullByDefault
class POILooper extends TaskLooper<POIRunnable, POISyncState> {

    POILooper(final POISyncState synchronizationState,
            final TaskDeque<POIRunnable> pendingTasks,
            final TaskDeque<POIRunnable> pendingRetryTasks) {
        super(synchronizationState, pendingTasks, pendingRetryTasks);
    }

    @Override
    protected NextIteration<POIRunnable> nextIteration(final TaskDeque<POIRunnable> queue)
            throws InterruptedException {
        switch (state) {
            case FULL_SYNC:
                return new NextIteration<POIRunnable>(queue.take(), false);
            case DELETE_ONLY:
                return new NextIteration<POIRunnable>(queue.takeDelete(), false);
            default:
                return new NextIteration<>(null, true);
        }
    }

    @Override
    protected boolean nextIterationExists(final TaskDeque<POIRunnable> pendingTasks) {
        switch (state) {
            case FULL_SYNC:
                // Passing every ActionType value means any pending task counts, mirroring
                // queue.take() above.
                return pendingTasks.exists(RunnableTask.ActionType.values());
            case DELETE_ONLY:
                // Matches takeDelete above, so in DELETE_ONLY queued downloads are ignored.
                return pendingTasks.exists(RunnableTask.ActionType.DELETE);
            default:
                return false;
        }
    }
}
