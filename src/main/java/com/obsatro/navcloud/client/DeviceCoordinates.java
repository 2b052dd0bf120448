/*
 * Pairs a device with its coordinates as an immutable value. Both parts are required, and equality
 * and hashing combine the two.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.domain.Coordinates;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DeviceCoordinates {

    /**
     * Both arguments are checked for null, so the getters never return null.
     */
    public DeviceCoordinates(final Device device, final Coordinates coordinates) {
        this.device = Preconditions.checkNotNull(device);
        this.coordinates = Preconditions.checkNotNull(coordinates);
    }

    public Device getDevice() {
        return device;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device, coordinates);
    }

    /**
     * Relies on Device.equals, so the same device with a different lastModified or attributes is
     * not equal.
     */
    public boolean equals(@Nullable final DeviceCoordinates other) {
        return other == this || (other != null && 
                Objects.equal(device, other.device) &&
                Objects.equal(coordinates, other.coordinates));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DeviceCoordinates && equals((DeviceCoordinates) other);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("device", device)
                .add("coordinates", coordinates)
                .toString();
    }

    private final Device device;

    private final Coordinates coordinates;
}
