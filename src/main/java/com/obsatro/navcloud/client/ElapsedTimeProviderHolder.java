package com.obsatro.navcloud.client;

import java.util.concurrent.TimeUnit;

/**
 * Holds the process-wide {@link ElapsedTimeProvider}; until one is set, the JVM's monotonic clock
 * is used.
 */
public final class ElapsedTimeProviderHolder {

    private static volatile ElapsedTimeProvider provider = new ElapsedTimeProvider() {
        @Override
        public long getElapsedTime() {
            return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
        }
    };

    private ElapsedTimeProviderHolder() {
    }

    public static void initialize(ElapsedTimeProvider timeProvider) {
        provider = timeProvider;
    }

    public static ElapsedTimeProvider getProvider() {
        return provider;
    }
}
