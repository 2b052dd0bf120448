/*
 * Immutable pair of an optional device type and an optional muid. The no-arg constructor leaves
 * both absent. The String constructor wraps nulls as absent, while the Optional constructor stores
 * its arguments unchanged. The copy constructor unwraps the source with orNull and rewraps through
 * the String constructor. Equality and hashing compare both Optionals by value, so two absent
 * fields match.
 */
package com.obsatro.mydrive.commons.events;

import com.google.common.base.Optional;

public class TomTomDeviceInformationState {

    private final Optional<String> mDeviceType;

    private final Optional<String> mMuid;

    public TomTomDeviceInformationState() {
        this.mDeviceType = Optional.absent();
        this.mMuid = Optional.absent();
    }

    public TomTomDeviceInformationState(final String deviceType, final String muid) {
        this.mDeviceType = Optional.fromNullable(deviceType);
        this.mMuid = Optional.fromNullable(muid);
    }

    /**
     * The Optionals are stored as given, so a null argument leaves a null field; equals and
     * hashCode null-check for that case.
     */
    public TomTomDeviceInformationState(final Optional<String> deviceType, final Optional<String> muid) {
        this.mDeviceType = deviceType;
        this.mMuid = muid;
    }

    public TomTomDeviceInformationState(final TomTomDeviceInformationState tomTomDeviceInformationState) {
        // orNull turns absent into null, and the String constructor turns it back into absent. A
        // source field holding a null Optional throws NullPointerException here.
        this(tomTomDeviceInformationState.mDeviceType.orNull(), tomTomDeviceInformationState.mMuid.orNull());
    }

    public Optional<String> getDeviceType() {
        return mDeviceType;
    }

    public Optional<String> getMuid() {
        return mMuid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Optional.hashCode derives from the contained value when present, which keeps hashing
        // consistent with Optional.equals used below.
        result = prime * result + ((mDeviceType == null) ? 0 : mDeviceType.hashCode());
        result = prime * result + ((mMuid == null) ? 0 : mMuid.hashCode());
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

        TomTomDeviceInformationState other = (TomTomDeviceInformationState) obj;
        if (mDeviceType == null) {
            if (other.mDeviceType != null) {
                return false;
            }
        } else if (!mDeviceType.equals(other.mDeviceType)) {
            return false;
        }

        if (mMuid == null) {
            if (other.mMuid != null) {
                return false;
            }
        } else if (!mMuid.equals(other.mMuid)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "TomTomDeviceInformationState [mDeviceType=" + mDeviceType + ", mMuid=" + mMuid + "]";
    }
}
