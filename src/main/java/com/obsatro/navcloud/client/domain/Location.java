/*
 * Coordinates with an optional address, compared and hashed on latitude, longitude and address
 * together.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Location extends Coordinates {

    @Nullable
    private final String address;

    public Location(final int latitude, final int longitude, @Nullable final String address) {
        super(latitude, longitude);
        this.address = address;
    }

    public Location(final int latitude, final int longitude) {
        this(latitude, longitude, null);
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        //noinspection ObjectEquality
        if (this == obj) return true;
        // Requires exactly the same class, so a Location never equals a plain Coordinates or an
        // instance of a subclass.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final Location location = (Location) obj;

        return address != null ? address.equals(location.address) : location.address == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the address hash into the coordinate hash with the usual 31 multiplier; a null
        // address adds 0.
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // omitNullValues hides the address when it is null.
        return MoreObjects.toStringHelper(this)
                .omitNullValues()
                .add("latitude", getLatitudeE6())
                .add("longitude", getLongitudeE6())
                .add("address", address)
                .toString();
    }

    // Leaves out the address
    public String toPiiSafeString() {
        // Coordinates.toString builds from toStringHelper(this), so the output still names
        // Location but shows only latitude and longitude.
        return super.toString();
    }
}
