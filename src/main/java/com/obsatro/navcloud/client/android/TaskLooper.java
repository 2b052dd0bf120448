/*
 * Runs queued tasks on the calling thread in two phases: it first drains the retry deque, and only
 * if that phase ends without a stop signal does it loop over the pending deque. Subclasses decide
 * through nextIteration and nextIterationExists which task comes next and when to stop. The
 * running task is kept in a lock-guarded field so cancelIf, called from another thread, can cancel
 * it. A failing pending task is put back at the front for a few more tries, then split by its
 * recreate methods and parked in the retry deque for the next run.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the main loop logic of Tasks execution.
 *
 * @param <Task> Exact type of Task used in this looper.
 */
@ParametersAreNonnullByDefault
public abstract class TaskLooper<Task extends RunnableTask<Task>, State extends SyncState>
        implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskLooper.class);

    /**
     * Counts retries, not attempts: i starts at 1 and a failure requeues while i <= 3, so with
     * four failures in a row the fourth one goes to handleRetryReset. The counter is shared by all
     * tasks in the loop and is reset to 1 by any success.
     */
    protected static final int MAX_RETRIES = 3;

    /**
     * A method that, given a deque, returns the next looper iteration.
     *
     * @param deque deque to get next iteration from
     * @return Next iteration
     * @throws InterruptedException if execution got interrupted
     * @see NextIteration
     */
    protected abstract NextIteration<Task> nextIteration(TaskDeque<Task> deque) throws InterruptedException;

    /**
     * Has next iteration logic.
     * Return value indicates if this looper can fetch a task on one of the queues.
     *
     * @param deque deque to check
     * @return Whether the task deque has a task that can currently be executed
     */
    protected abstract boolean nextIterationExists(TaskDeque<Task> deque);

    /**
     * Null between tasks. It is set only through setOngoingTask under ongoingTaskLock, so cancelIf
     * sees either the old or the new task.
     */
    @Nullable
    private Task ongoingTask;
    private final Object ongoingTaskLock = new Object();

    protected final State state;

    private final TaskDeque<Task> pendingTasks;
    private final TaskDeque<Task> pendingRetryTasks;

    /**
     * Constructor.
     *
     * @param pendingTasks      TaskDeque containing tasks to run
     * @param pendingRetryTasks TaskDeque containing tasks to rerun
     */
    public TaskLooper(final State state, final TaskDeque<Task> pendingTasks,
                      final TaskDeque<Task> pendingRetryTasks) {
        this.state = state;
        this.pendingTasks = pendingTasks;
        this.pendingRetryTasks = pendingRetryTasks;
    }

    public void cancelIf(final Predicate<Task> predicate) {
        // Holding the lock keeps the task from being swapped between the null check, the predicate
        // and cancel().
        synchronized (ongoingTaskLock) {
            if (ongoingTask != null && predicate.apply(ongoingTask)) {
                ongoingTask.cancel();
            }
        }
    }

    public TaskDeque<Task> getToBeRetriedTasks() {
        // The copy is built by re-adding each task with addToEnd, so mergeable tasks collapse and
        // deletes land before downloads. Changes to the returned deque do not touch this looper's
        // deque.
        return pendingRetryTasks.copy();
    }

    @Override
    public void run() {
        try {
            // False means nextIteration asked to stop during the retry phase. True means the
            // thread was interrupted or no retry task could be fetched.
            if (retryFailedTasks()) {
                executeTasks(); // doing this only if all preconditions are met
            }
        } catch (final InterruptedException e) {
            // The interrupted task has already been reset and requeued by the phase that caught
            // the interruption.
            LOGGER.debug("looper {} has been interrupted ...", this.getClass().getSimpleName(), e);
        }
    }

    private boolean retryFailedTasks() throws InterruptedException {
        // Failed retries are held here and re-added only in finally. This keeps the loop from
        // picking the same failed task again in this round, and it also runs on interrupt or stop.
        final List<Task> stagedForLaterExecution = new ArrayList<>();
        try {
        while (!Thread.currentThread().isInterrupted() && nextIterationExists(pendingRetryTasks)) {

            setOngoingTask(null);
            try {
                final NextIteration<Task> nextIteration = nextIteration(pendingRetryTasks);
                if (!nextIteration.shouldStopProcessing()) {
                    setOngoingTask(nextIteration.getTask());
                    if (ongoingTask != null) {
                        ongoingTask.run();
                    }
                } else {
                    return false;
                }
            } catch (final InterruptedException e) {
                if (ongoingTask != null) {
                    // Reset and put back at the end of the retry deque, so it is not lost when the
                    // thread stops.
                    pendingRetryTasks.addToEnd(ongoingTask.reset());
                }
                throw e;
            } catch (final Throwable e) {
                if (ongoingTask != null) {
                    stagedForLaterExecution.add(ongoingTask.reset());
                }
                LOGGER.warn("Task '{}' execution failed in retrial round", getTaskName(ongoingTask));
            }
        }
        } finally {
            for (final Task runnableTask : stagedForLaterExecution) {
                pendingRetryTasks.addToEnd(runnableTask);
            }
        }
        return true;
    }

    private boolean executeTasks() throws InterruptedException {
        // i is the retry counter for the current run of failures. The loop ends only by
        // interruption, a stop signal or a thrown InterruptedException.
        for (int i = 1; !Thread.currentThread().isInterrupted(); ) {
            setOngoingTask(null);
            try {
                final NextIteration<Task> nextIteration = nextIteration(pendingTasks);
                if (!nextIteration.shouldStopProcessing()) {
                    setOngoingTask(nextIteration.getTask());
                    if (ongoingTask != null) {
                        ongoingTask.run();
                    }
                    i = 1;
                } else {
                    return false;
                }
            } catch (final UnrecoverableTaskException e) {
                LOGGER.warn(
                        "Task '{}' execution failed in an unrecoverable manner so it will be retried next time when connection re-established",
                        getTaskName(ongoingTask));
                // No local retries here. The task is split at once and its current item goes to
                // the retry deque.
                handleRetryReset(false);
            } catch (final InterruptedException e) {
                if (ongoingTask != null) {
                    // Front of the queue, so the interrupted task is the first pending task next
                    // time.
                    pendingTasks.addToFront(ongoingTask.reset());
                }
                throw e;
            } catch (final Throwable e) {
                if (i <= MAX_RETRIES) {
                    LOGGER.warn("Exception happened during task '{}' execution: retry ...", getTaskName(ongoingTask));
                    i++;
                    if (ongoingTask != null) {
                        // Requeued at the front so the retry follows at once. A mergeable equal
                        // task already queued makes addToFront a no-op.
                        pendingTasks.addToFront(ongoingTask.reset());
                    }
                } else {
                    LOGGER.warn("Task '{}' execution failed after {} attempts so it will be retried next time when connection re-established",
                            getTaskName(ongoingTask), MAX_RETRIES);
                    i = 1;
                    // Reset so the next task starts with a full retry budget.
                    handleRetryReset(true);
                }
            }
        }
        return true;
    }

    private void handleRetryReset(final boolean shouldSend) {
        if (ongoingTask == null) {
            return;
        }
        // Work left apart from the failing item goes back to the front of pending, so the current
        // run carries on with it.
        final Task recreateWithoutCurrent = ongoingTask.recreateWithoutCurrentItem();
        if (recreateWithoutCurrent != null) {
            pendingTasks.addToFront(recreateWithoutCurrent);
        }
        final Task recreateForCurrent = ongoingTask.recreateForCurrentItem();
        // With no current item, the whole task is reset and parked in the retry deque instead.
        if (recreateForCurrent == null) {
            if (!shouldSend) {
                // Only on the unrecoverable path (shouldSend false), which expects the task to
                // have a current item.
                LOGGER.warn("Something unexpected happened, we don't expect an unrecoverable exception "
                        + "while no object is marked as current");
            }
            pendingRetryTasks.addToEnd(ongoingTask.reset());
        } else {
            pendingRetryTasks.addToEnd(recreateForCurrent);
        }
    }

    private void setOngoingTask(@Nullable final Task ongoingTask) {
        synchronized (ongoingTaskLock) {
            this.ongoingTask = ongoingTask;
        }
    }

    protected String getTaskName(@Nullable final Task task) {
        // Only for log messages. It gives null for a null task.
        return task == null ? null : task.getClass().getSimpleName();
    }

    /**
     * Result of fetching the next task: either a task to run or a signal to stop processing.
     */
    public static class NextIteration<Task extends RunnableTask> {

        // if task is null, it means that we should stop processing
        private Task task;

        private boolean mShouldStopProcessing;

        public NextIteration(@Nullable final Task task, final boolean shouldStopProcessing) {
            // A null task is allowed only when stopping: new NextIteration(null, false) throws
            // IllegalArgumentException.
            Preconditions.checkArgument(task != null || shouldStopProcessing,
                    "Task cannot be null if processing should be carried on");
            this.task = task;
            mShouldStopProcessing = shouldStopProcessing;
        }
        
        public Task getTask() {
            return task;
        }

        public boolean shouldStopProcessing() {
            return mShouldStopProcessing;
        }
    }
}
