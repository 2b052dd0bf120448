/*
 * Checks TaskDeque order with a minimal Task whose toString prints "del name" or "get name", so
 * the deque's own toString shows the queue. Deletions stay ahead of downloads however they are
 * added, and a task with the same name as a queued one merges into it.
 */
package com.obsatro.navcloud.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The order rules of the POI/track task queue: deletions run before downloads, equal tasks merge. */
public class TaskDequeTest {

    /** A queued unit of work named by its file. */
    private static final class Task implements RunnableTask<Task> {
        /**
         * The name is the merge key, and the type decides which part of the queue the task joins.
         */
        final String name;
        final ActionType type;

        Task(String name, ActionType type) {
            this.name = name;
            this.type = type;
        }

        @Override public void run() { }
        @Override public ActionType getActionType() { return type; }
        /**
         * Merging looks only at the name, so a deletion and a download of the same file merge.
         */
        @Override public boolean canBeMerged(RunnableTask other) {
            return other instanceof Task && ((Task) other).name.equals(name);
        }
        @Override public void cancel() { }
        @Override public Task reset() { return this; }
        @Override public Task recreateForCurrentItem() { return null; }
        @Override public Task recreateWithoutCurrentItem() { return null; }
        @Override public String toString() { return (type == ActionType.DELETE ? "del " : "get ") + name; }
    }

    private static Task download(String name) {
        return new Task(name, RunnableTask.ActionType.DOWNLOAD);
    }

    private static Task delete(String name) {
        return new Task(name, RunnableTask.ActionType.DELETE);
    }

    @Test
    public void deletionsGoBeforeDownloadsAndFrontDownloadsAfterDeletions() {
        TaskDeque<Task> deque = new TaskDeque<>();
        deque.addToEnd(download("a"));
        deque.addToEnd(delete("b"));
        deque.addToFront(delete("c"));
        deque.addToFront(download("d"));
        // Trace: get a gives [get a]; del b at the end still goes before downloads, [del b, get
        // a]; del c at the front gives [del c, del b, get a]; get d at the front lands after the
        // deletions, before get a.
        assertEquals("[del c, del b, get d, get a]", deque.toString());
    }

    @Test
    public void equalTasksMergeByPosition() throws InterruptedException {
        TaskDeque<Task> deque = new TaskDeque<>();
        deque.addToEnd(download("a"));
        deque.addToEnd(download("b"));
        // get b added at the front merges with the queued get b, which keeps its place behind get
        // a.
        deque.addToFront(download("b"));
        assertEquals("[get a, get b]", deque.toString());
        deque.addToEnd(delete("a"));
        // del a merges with get a. The result is a deletion, so it sits in the deletion part,
        // ahead of get b.
        assertEquals("[del a, get b]", deque.toString());
        // takeDelete removes the first deletion. Afterwards only get b remains, as the exists
        // checks show.
        assertEquals("del a", deque.takeDelete().toString());
        assertTrue(deque.exists(RunnableTask.ActionType.DOWNLOAD));
        assertFalse(deque.exists(RunnableTask.ActionType.DELETE));
    }
}
