package com.obsatro.mydrive.commons.service;

/**
 * Interface for building chains on top of container plugins.
 */
public interface ChainBuilder {
    /** Build a chain from top to bottom of container plugins. */
    Container buildChain();
}
