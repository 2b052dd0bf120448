package com.obsatro.mydrive.tomtomservices.scenarios;

/**
 * A sequence of back-end steps run as one, giving one result.
 *
 * @param <T> the result type
 */
public interface Scenario<T> {
    T execute();
}
