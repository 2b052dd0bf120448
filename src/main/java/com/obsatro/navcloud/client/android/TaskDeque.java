package com.obsatro.navcloud.client.android;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Deque of Tasks, extended with methods to support task synchronization.
 * This is just a decorator for a LinkedList.
 * Specific custom methods that are needed to insert tasks at specific positions, etc.
 */
@ParametersAreNonnullByDefault
public class TaskDeque<Task extends RunnableTask> {

    /**
     * Guards every change to the list and the wait in take; isEmpty, insertBefore and exists read
     * the list without taking it.
     */
    private final Lock lock = new ReentrantLock();

    private final Condition nonEmpty = lock.newCondition();

    private final LinkedList<Task> underlying = new LinkedList<>();

    /**
     * Adds an object to the front of the queue. Is a noop if:
     * <ul>
     *     <li>The element is already in the queue</li>
     * </ul>
     * @param task object to add
     */
    public final void addToFront(final Task task) {
        lock.lock();
        try {
            // if that object is already present - do nothing
            final Task existingTask = findEqual(task);
            // Tasks match on canBeMerged, not equals; a match keeps its place and the new task is
            // dropped.
            if (existingTask == null) {
                optimizedAddToFront(task);
                // Wakes one waiting take, which checks its predicate against the new head before
                // removing anything.
                nonEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds an object to the end of the queue. If an equal element is already in the queue,
     * it is removed first.
     * @param task object to add
     */
    public final void addToEnd(final Task task) {
        lock.lock();
        try {
            // if that object is already present - remove it, and add the new object at the end
            final Task existingTask = findEqual(task);
            if (existingTask != null) {
                // The older mergeable task is dropped, so the new one takes its place under the
                // end-insertion rules.
                underlying.remove(existingTask);
            }
            optimizedAddToEnd(task);
            nonEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public final Task take() throws InterruptedException {
        return take(Predicates.alwaysTrue());
    }

    public boolean isEmpty() {
        return underlying.isEmpty();
    }

    public void clear() {
        lock.lock();
        try {
            underlying.clear();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected Task findEqual(final Task task) {
        final Optional<Task> existingTask = Iterables.tryFind(underlying, new Predicate<Task>() {
            @Override
            public boolean apply(@Nullable final Task next) {
                return next != null && next.canBeMerged(task);
            }
        });
        return existingTask.isPresent() ? existingTask.get() : null;
    }

    /**
     * Special optimized insertion to the end of queue. Delete modifiers should always be executed before downloads.
     * @param task new element
     */
    private void optimizedAddToEnd(final Task task) {
        // deletions should always be executed before downloads - that should be the convention
        if (task.getActionType().equals(RunnableTask.ActionType.DELETE)) {
            // A DELETE goes before the first DOWNLOAD, or last if there is none: [X, DL1] plus D
            // becomes [X, D, DL1].
            insertBetweenDeletesAndDownloads(task);
        } else {
            underlying.add(task);
        }
    }

    /**
     * Special optimized insertion to the front of queue. Download tasks are inserted before the first
     * download instead of at the very front.
     * @param task new element
     */
    private void optimizedAddToFront(final Task task) {
        if (task.getActionType().equals(RunnableTask.ActionType.DOWNLOAD)) {
            // A DOWNLOAD goes before the first existing DOWNLOAD, not ahead of deletes: [D, DL1]
            // plus DL2 becomes [D, DL2, DL1].
            insertBetweenDeletesAndDownloads(task);
        } else {
            underlying.addFirst(task);
        }
    }

    /**
     * Only the head is tested, so a matching task further back does not end the wait.
     */
    private boolean shouldWait(final Predicate<Task> predicate) {
        return underlying.isEmpty() || !predicate.apply(underlying.getFirst());
    }

    /**
     * Inserts object before first element that matches predicate, if no such element exists - add is as the last element.
     * @param object Element to insert
     * @param beforePredicate Position criteria
     */
    public void insertBefore(final Task object, final Predicate<Task> beforePredicate) {
        // Stepping back after a match makes add insert before that element; with no match the
        // iterator is at the end and add appends.
        final ListIterator<Task> iter = underlying.listIterator();
        while (iter.hasNext()) {
            if (beforePredicate.apply(iter.next())) {
                iter.previous();
                break;
            }
        }
        iter.add(object);
    }

    /**
     * Blocks until the head of the deque is a DELETE task.
     */
    public final Task takeDelete() throws InterruptedException {
        return take(new Predicate<Task>() {
            @Override
            public boolean apply(@Nullable final Task input) {
                return input != null && input.getActionType() == RunnableTask.ActionType.DELETE;
            }
        });
    }
    
    private void insertBetweenDeletesAndDownloads(final Task task) {
        insertBefore(task, new Predicate<Task>() {
            @Override
            public boolean apply(@Nullable final Task next) {
                return next != null && next.getActionType().equals(RunnableTask.ActionType.DOWNLOAD);
            }
        });
    }

    public Task take(final Predicate<Task> predicate) throws InterruptedException {
        lock.lock();
        try {
            while (shouldWait(predicate)) {
                nonEmpty.await();
            }
            return underlying.removeFirst();
        } finally {
            lock.unlock();
        }
    }

    /**
     * types must be sorted in ActionType declaration order, because binarySearch needs a sorted
     * array.
     */
    public boolean exists(final RunnableTask.ActionType... types) {
        return Iterables.tryFind(underlying, new Predicate<Task>() {

            @Override
            public boolean apply(@Nullable final Task input) {
                return input != null && Arrays.binarySearch(types, input.getActionType()) >= 0;
            }
        }).isPresent();
    }

    /**
     * Goes through addToEnd, so mergeable tasks collapse and DELETE placement is applied again;
     * the task objects are shared, not cloned.
     */
    public TaskDeque<Task> copy() {
        final TaskDeque<Task> toBeRetriedTasksCopy = new TaskDeque<>();
        for (final Task task : underlying) {
            toBeRetriedTasksCopy.addToEnd(task);
        }
        return toBeRetriedTasksCopy;
    }

    @Override
    public String toString() {
        return underlying.toString();
    }

}
