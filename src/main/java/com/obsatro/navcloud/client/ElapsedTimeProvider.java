package com.obsatro.navcloud.client;

/**
 * Source of a monotonic elapsed time in milliseconds, used to correct timestamps against the
 * server clock.
 */
public interface ElapsedTimeProvider {
    long getElapsedTime();
}
