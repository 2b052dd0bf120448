package com.obsatro.mydrive.trafficviewer;

/*
Interface used to notify a wrapped idling resource
about busy and idle transitions.
 */
public interface IdlingResourceListener {

    /**
     * Called when the wrapped idling resource should transition to busy.
     */
    void increment();
    /**
     * Called when the wrapped idling resource should transition to idle.
     */
    void decrement();
}
