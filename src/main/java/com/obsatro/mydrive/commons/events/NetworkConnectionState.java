/*
 * Immutable event value holding one flag. Equality and hash both go by that flag alone, so two
 * events with the same connection state compare equal.
 */
package com.obsatro.mydrive.commons.events;

/**
 * Whether the phone has a network connection; posted by NetworkConnectionModel.
 */
public class NetworkConnectionState {

    private final boolean connected;

    public NetworkConnectionState(final boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        return "NetworkConnectionState [connected=" + connected + "]";
    }

    @Override
    public int hashCode() {
        // Hash is that of the boxed Boolean, which matches equals comparing only the flag.
        return Boolean.valueOf(connected).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return connected == ((NetworkConnectionState) obj).connected;
    }
}
