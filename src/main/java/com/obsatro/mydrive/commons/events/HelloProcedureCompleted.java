/*
 * Immutable event saying whether a hello procedure finished and, if it did, which device it
 * reached. The public no-arg constructor and notCompleted() build the not-completed form, with
 * both Optionals absent. connectedTo builds the completed form: it rejects a null device name, and
 * the muid may be absent. Equality and hashing cover the completion flag, the device name and the
 * muid, so two completed events for the same name and muid compare equal.
 */
package com.obsatro.mydrive.commons.events;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class HelloProcedureCompleted {

    private final boolean isCompleted;
    private final Optional<String> deviceName;
    private final Optional<String> muid;

    /**
     * Every instance made here is marked completed; Optional.fromNullable turns a null argument
     * into an absent Optional rather than a null field.
     */
    private HelloProcedureCompleted(final String deviceName, final String muid) {
        this.deviceName = Optional.fromNullable(deviceName);
        this.muid = Optional.fromNullable(muid);
        this.isCompleted = true;
    }

    public HelloProcedureCompleted() {
        this.isCompleted = false;
        this.deviceName = Optional.absent();
        this.muid = Optional.absent();
    }

    public static HelloProcedureCompleted notCompleted() {
        return new HelloProcedureCompleted();
    }

    public static HelloProcedureCompleted connectedTo(final String deviceName, final String muid) {
        // checkArgument throws IllegalArgumentException on a null name, so a completed event
        // always carries a present device name; muid is not checked and may be absent.
        Preconditions.checkArgument(deviceName != null);
        return new HelloProcedureCompleted(deviceName, muid);
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public Optional<String> getConnectedDeviceName() {
        return deviceName;
    }

    public Optional<String> getConnectedDeviceMuid() {
        return muid;
    }

    @Override
    public String toString() {
        // The muid is left out of the text, so two events that differ only in muid print the same.
        return "HelloProcedureCompleted [isCompleted=" + isCompleted + ", deviceName=" + deviceName + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = prime * result + ((muid == null) ? 0 : muid.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isCompleted ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        HelloProcedureCompleted other = (HelloProcedureCompleted) obj;
        if (deviceName == null) {
            if (other.deviceName != null) {
                return false;
            }
        } else if (!deviceName.equals(other.deviceName)) {
            return false;
        }

        // Both constructors assign muid a non-null Optional, so calling equals on it here cannot
        // dereference null.
        return isCompleted == other.isCompleted && muid.equals(other.muid);
    }
}
