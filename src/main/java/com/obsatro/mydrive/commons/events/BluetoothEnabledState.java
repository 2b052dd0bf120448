/*
 * An immutable value that says whether the Bluetooth adapter is on, equal to another only when
 * both flags match.
 */
package com.obsatro.mydrive.commons.events;

/**
 * Whether the Bluetooth adapter is switched on; posted by BluetoothEnabledModel.
 */
public class BluetoothEnabledState {

    private final boolean enabled;

    public BluetoothEnabledState(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "BluetoothEnabledState [enabled=" + enabled + "]";
    }

    @Override
    public int hashCode() {
        // Boolean hashing gives 1231 for true and 1237 for false, matching equals.
        return Boolean.valueOf(enabled).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, not a subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return enabled == ((BluetoothEnabledState) obj).enabled;
    }
}
