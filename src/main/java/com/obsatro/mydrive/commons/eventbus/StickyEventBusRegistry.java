package com.obsatro.mydrive.commons.eventbus;

import java.util.HashMap;
import java.util.Map;

/**
 * One {@link StickyEventBus} per name for the whole process, made on first use.
 */
public final class StickyEventBusRegistry {

    private static final Map<String, StickyEventBus> sBuses = new HashMap<>();

    private StickyEventBusRegistry() {
    }

    public static StickyEventBus get(String name) {
        synchronized (sBuses) {
            StickyEventBus bus = sBuses.get(name);
            if (bus == null) {
                bus = new StickyEventBus(name);
                sBuses.put(name, bus);
            }
            return bus;
        }
    }
}
