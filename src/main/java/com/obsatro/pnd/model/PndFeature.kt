/*
 * Holds one feature of a device as an immutable id, owning device id, type, connection state and
 * optional error text. connecting and connected are derived from state. equals and hashCode cover
 * all five fields, which lets NavigationDevice compare feature lists by value.
 */
package com.obsatro.pnd.model

import com.obsatro.pnd.model.ConnectionState.CONNECTED
import com.obsatro.pnd.model.ConnectionState.CONNECTING
import com.obsatro.pnd.model.ConnectionState.DISCONNECTED

/**
 * PND Feature, contains id, type, connection and error state.
 */
class PndFeature(
        val id: String,
        val deviceId: String,
        val type: PndFeatureType,
        val state: ConnectionState = DISCONNECTED,
        val error: String? = null
) {
    /**
     * At most one of connecting and connected is true, and both are false in DISCONNECTED.
     */
    val connecting get() = state == CONNECTING
    val connected get() = state == CONNECTED

    override fun toString(): String {
        return "Feature: $type, ${state.name}, error: $error"
    }

    override fun equals(other: Any?): Boolean {
        return other is PndFeature && id == other.id && deviceId == other.deviceId && type == other.type && state == other.state && error == other.error
    }

    override fun hashCode(): Int {
        var result = 217 + id.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        // A null error hashes to a fixed constant, which keeps this consistent with equals
        // treating two null errors as equal.
        result = 31 * result + (error?.hashCode() ?: 3392903)
        return result
    }
}
