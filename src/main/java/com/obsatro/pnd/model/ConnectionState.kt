package com.obsatro.pnd.model

/**
 * Connection states of a PND Feature.
 */
enum class ConnectionState {
    /**
     * A feature is always in exactly one state; DISCONNECTED is the default.
     */
    DISCONNECTED, CONNECTING, CONNECTED
}
