package com.obsatro.mydrive.commons.service;

/**
 * Optional interface for a container plugin to implement an immediate reset.
 */
public interface ImmediateReset {
    /** Prepare the container plugin for reuse. */
    void reset();

}
