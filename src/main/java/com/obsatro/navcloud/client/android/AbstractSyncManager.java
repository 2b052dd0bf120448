package com.obsatro.navcloud.client.android;

import com.google.common.base.Predicate;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start the {@link TaskLooper} in a {@link ThreadPoolExecutor} to handle {@link Task}s on a single thread worker {@link Thread}.
 * A new {@link TaskLooper} is created whenever the synchronization state is updated while connected; it takes over the tasks
 * the previous one still has to retry.
 * <p/>
 * Task elements are added through {@link #pendingTasksDeque}.
 * <p/>
 * The synchronization state defines the nature of the current and/or next {@link TaskLooper}.
 *
 * @param <Task>    The tasks that will be executed
 * @param <State>   The current synchronization state of the syncer, as a hint to the {@link TaskLooper}.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractSyncManager<Task extends RunnableTask<Task>, State extends SyncState, Looper extends TaskLooper<Task, State>>
        implements Closeable {

    protected final static Logger LOGGER = LoggerFactory.getLogger(AbstractSyncManager.class);

    /**
     * Holds the Tasks not yet taken to process by the {@link #currentLooper}.
     */
    protected final TaskDeque<Task> pendingTasksDeque = new TaskDeque<Task>();

    protected final EventBus eventBus;

    @Nullable
    private volatile Looper currentLooper;

    /**
     * The current sync state where the sync manager is in.
     */
    private State synchronizationState;

    /**
     * Locks access to the {@link #synchronizationState}.
     */
    private final Object synchronizationStateLock = new Object();

    /**
     * Runs a single thread to process {@link TaskLooper}s in order. There is one single worker {@link Thread} for all tasks in the
     * {@link TaskDeque}. Dispatching tasks is implemented by using the {@link TaskLooper}.
     */
    protected final ThreadPoolExecutor singleThreadedExecutor = createExecutorService();

    /**
     * The handle to cancel the task of the {@link #singleThreadedExecutor} running the {@link Looper}.
     */
    @Nullable
    private Future<?> looperExecutionHandle;

    /**
     * Constructs a new {@link AbstractSyncManager}.
     *
     * @param eventBus The bus to register changes
     */
    public AbstractSyncManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Clears the tasks that have not been taken yet.
     */
    public void cleanupTemporaryData() {
        pendingTasksDeque.clear();
    }

    /**
     * Update the {@linkplain #currentLooper} synchronisation state. Will cancel any currently running task.
     * <p/>
     * Note that this will be a no-op if the new state is identical to the old state and a looper is running.
     *
     * @param synchronizationState The synchronisation state.
     */
    public void setSynchronizationState(State synchronizationState) {

        synchronized (synchronizationStateLock) {
            // The check uses reference comparison, not equals. After a disconnect the handle is
            // null, so the same state still starts a new looper.
            if (this.synchronizationState != synchronizationState || this.looperExecutionHandle == null) {
                LOGGER.debug("Updating {} synchronizationState to: {}", getClass().getSimpleName(), synchronizationState);
                // Cancel runs while currentLooper still points at the old looper, so the worker's
                // interrupt hook cancels that looper's downloads and not the new one's.
                cancelCurrentTask();
                this.synchronizationState = synchronizationState;

                // Without a sticky CONNECTED state, only the state is stored. The CONNECTED
                // listener later re-applies it and starts the looper.
                final ConnectionState connectionState = eventBus.getStickyEvent(ConnectionState.class);

                if (ConnectionState.CONNECTED.equals(connectionState)) {
                    // The new looper inherits the previous looper's retry tasks. The first looper
                    // starts with an empty deque.
                    this.currentLooper = createLooper(synchronizationState,
                            this.currentLooper == null ? new TaskDeque<Task>() : currentLooper.getToBeRetriedTasks());
                    // Once the executor is shut down, a looper is still created but never
                    // submitted, and the handle stays null.
                    if (!this.singleThreadedExecutor.isShutdown()) {
                        this.looperExecutionHandle = this.singleThreadedExecutor.submit(this.currentLooper);
                    }
                }
            }
        }

    }

    /**
     * Returns the current sync state.
     */
    protected State currentSyncState() {
        synchronized (synchronizationStateLock) {
            return synchronizationState;
        }
    }

    /**
     * Cancels the currently running looper immediately if it has been started.
     */
    protected void cancelCurrentTask() {
        synchronized (synchronizationStateLock) {
            // The handle is cleared even when it was already null, so the next
            // setSynchronizationState call always resubmits.
            final Future<?> looperExecutionHandle = this.looperExecutionHandle;
            if (looperExecutionHandle != null) {
                looperExecutionHandle.cancel(true);
            }
            this.looperExecutionHandle = null;
        }
    }

    /**
     * @return Create and return the ExecutorService that will be used by this sync manager. This method is called inside the
     *         constructor of this class, instance variables must not be referenced and will cause null pointer exception.
     */
    private ThreadPoolExecutor createExecutorService() {
        // Core and maximum size are both 1 and the queue is unbounded, so submitted loopers run
        // one at a time in submission order.
        return new ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Future.cancel(true) interrupts this worker thread. The override adds
                        // cancelling the current looper's DOWNLOAD tasks on top of the plain
                        // interrupt.
                        return new Thread(r) {
                            @Override
                            public void interrupt() {
                                super.interrupt();
                                LOGGER.debug("Thread interrupted in looper");
                                if (currentLooper != null) {
                                    currentLooper.cancelIf(new Predicate<Task>() {
                                        @Override
                                        public boolean apply(@Nullable Task task) {
                                            // Null tasks are never cancelled by this predicate.
                                            return task != null && RunnableTask.ActionType.DOWNLOAD == task.getActionType();
                                        }
                                    });
                                }
                            }
                        };
                    }
                });
    }

    public TaskDeque<Task> getPendingTasksDeque() {
        return pendingTasksDeque;
    }

    public State getSynchronizationState() {
        synchronized (synchronizationStateLock) {
            return synchronizationState;
        }
    }

    public ThreadPoolExecutor getExecutor() {
        return singleThreadedExecutor;
    }

    /**
     * On receiving a {@link ConnectionState} {@link EventBus} event, check whether this sync manager should start executing tasks
     * or
     * stop them.
     */
    protected final Object eventBusConnectionStatusListener = new Object() {
        public void onEvent(ConnectionState connectionState) {
            switch (connectionState) {
            case CONNECTED:
                // DISCONNECTED cleared the handle, so re-applying the unchanged state restarts a
                // looper.
                setSynchronizationState(currentSyncState());
                break;

            case DISCONNECTED:
                LOGGER.debug("Disconnected event received; stop downloading POI's and Tracks");
                // Only the looper is cancelled. The state is kept so that a later CONNECTED event
                // can resume it.
                cancelCurrentTask();
                break;

            default:
                // Any ConnectionState value other than the two handled ones throws.
                throw new IllegalStateException("Unrecognized connectionState: " + connectionState);
            }
        }

    };

    /**
     * Create a new Looper to run new tasks.
     *
     * @param synchronizationState          The synchronization state of the Looper.
     * @param toBeRetriedTasks              List of tasks that were already run.
     * @return                              A new Looper.
     */
    protected abstract Looper createLooper(State synchronizationState, TaskDeque<Task> toBeRetriedTasks);
}
