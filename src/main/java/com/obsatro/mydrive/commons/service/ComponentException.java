package com.obsatro.mydrive.commons.service;

/** Throwable indicating a problem with an application component. */
public class ComponentException extends RuntimeException {

    public ComponentException(String message) {
        super(message);
    }

    /**
     * Keeps t as the cause, so its stack trace is reported too.
     */
    public ComponentException(String message, Throwable t) {
        super(message, t);
    }
}
