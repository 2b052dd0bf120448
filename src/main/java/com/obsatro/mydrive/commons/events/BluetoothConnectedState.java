/*
 * An immutable value that says whether a Bluetooth peer is connected, with equality by that flag
 * alone.
 */
package com.obsatro.mydrive.commons.events;

/**
 * Whether a Bluetooth peer is connected; posted by BluetoothConnectedModel.
 */
public class BluetoothConnectedState {

    private final boolean connected;

    public BluetoothConnectedState(final boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "BluetoothConnectedState [connected=" + connected + "]";
    }

    @Override
    public int hashCode() {
        // Boolean hashing gives 1231 for true and 1237 for false, so equal states always hash
        // alike.
        return Boolean.valueOf(connected).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so a subclass instance never equals this one.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return connected == ((BluetoothConnectedState) obj).connected;
    }
}
