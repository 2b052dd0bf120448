/*
 * Keeps a HashMap from classes to NamedQueues. Callers can look up the queue for a class, list the
 * classes that share a given queue, or collect each distinct queue once. The map has no
 * synchronization of its own.
 */
package nl.sylevia.commons.threading;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class NamedQueueRegistry {
    private final Map<Class<?>, NamedQueue> mQueueMap;

    public NamedQueueRegistry() {
        mQueueMap = Maps.newHashMap();
    }

    public void register(final Class<?> clazz, final NamedQueue namedQueue) {
        // Registering a class again replaces its earlier queue.
        mQueueMap.put(clazz, namedQueue);
    }

    public NamedQueue obtain(final Class<?> clazz) {
        // Returns null for a class that was never registered.
        return mQueueMap.get(clazz);
    }

    public Set<Class<?>> getClassesForQueue(final NamedQueue queue) {
        final Set<Class<?>> classes = Sets.newHashSet();
        for (final Map.Entry<Class<?>, NamedQueue> entry : mQueueMap.entrySet()) {
            // NamedQueue does not override equals, so this matches only the same queue instance.
            if (entry.getValue().equals(queue)) {
                classes.add(entry.getKey());
            }
        }
        return classes;
    }

    public Set<NamedQueue> getAllQueues() {
        final Set<NamedQueue> queues = Sets.newHashSet();
        for (final Map.Entry<Class<?>, NamedQueue> entry : mQueueMap.entrySet()) {
            // The set collapses a queue that is shared by several classes into one entry.
            queues.add(entry.getValue());
        }
        return queues;
    }

    public void clear() {
        // Only forgets the mappings; the queues themselves keep running.
        mQueueMap.clear();
    }
}
