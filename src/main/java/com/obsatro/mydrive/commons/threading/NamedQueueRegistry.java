/*
 * Maps each class to the NamedQueue it runs on and answers lookups in both directions: one queue
 * per class, possibly many classes per queue. Each instance keeps its own map.
 */
package com.obsatro.mydrive.commons.threading;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * This class is a registry of NamedQueues, but unlike the traditional Registries it is not singleton.
 */
public class NamedQueueRegistry {

    private final Map<Class<?>, NamedQueue> mQueueMap;

    public NamedQueueRegistry() {
        mQueueMap = Maps.newHashMap();
    }

    /**
     * Replaces any queue registered earlier for the same class.
     */
    public void register(Class<?> clazz, NamedQueue namedQueue) {
        mQueueMap.put(clazz, namedQueue);
    }

    /**
     * Returns null for a class never registered, or after clear.
     */
    public NamedQueue obtain(Class<?> clazz) {
        return mQueueMap.get(clazz);
    }

    /**
     * NamedQueue does not override equals, so only the same queue object matches.
     */
    public Set<Class<?>> getClassesForQueue(NamedQueue namedQueue) {
        Set<Class<?>> classes = Sets.newHashSet();

        for (Map.Entry<Class<?>, NamedQueue> classNamedQueueEntry : mQueueMap.entrySet()) {
            if (classNamedQueueEntry.getValue().equals(namedQueue)) {
                classes.add(classNamedQueueEntry.getKey());
            }
        }

        return classes;
    }

    /**
     * A queue shared by several classes appears once.
     */
    public Set<NamedQueue> getAllQueues() {
        Set<NamedQueue> namedQueues = Sets.newHashSet();

        for (Map.Entry<Class<?>, NamedQueue> classNamedQueueEntry : mQueueMap.entrySet()) {
            namedQueues.add(classNamedQueueEntry.getValue());
        }

        return namedQueues;
    }

    public void clear() {
        mQueueMap.clear();
    }
}
