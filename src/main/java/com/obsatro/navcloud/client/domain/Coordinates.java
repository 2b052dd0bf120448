/*
 * Immutable latitude and longitude pair held as integers, with value equality. The constructor
 * rejects out-of-range values, so every instance holds coordinates strictly inside the bounds.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * Represents latitude and longitude in full precision assuming 6 digits after decimal point in degrees
 */
public class Coordinates implements Serializable {
    /**
     * Bounds are in millionths of a degree, so 90000000 is 90 degrees and 180000000 is 180
     * degrees.
     */
    static final int MAX_LATITUDE = 90000000;
    static final int MAX_LONGITUDE = 180000000;
    /**
     * Serialization UID
     */
    private static final long serialVersionUID = 1;

    /*
     * Latitude
     */
    private final int latitude;

    /*
     * Longitude
     */
    private final int longitude;

    public Coordinates(final int latitude, final int longitude) {
        // Both bounds are exclusive: latitude 89999999 passes, while 90000000 or -90000000 throws
        // IllegalArgumentException. Longitude works the same way with 180000000.
        Preconditions.checkArgument(latitude > -MAX_LATITUDE && latitude < MAX_LATITUDE, "Invalid latitude");
        Preconditions.checkArgument(longitude > -MAX_LONGITUDE && longitude < MAX_LONGITUDE, "Invalid longitude");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLongitudeE6() {
        return longitude;
    }

    public int getLatitudeE6() {
        return latitude;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(latitude, longitude);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .toString();
    }

    @Override
    public boolean equals(final Object obj) {
        // Anything that is not a Coordinates, including null, gives false. Otherwise the private
        // overload compares both fields, which matches hashCode.
        return (obj instanceof Coordinates) && equals((Coordinates) obj);
    }

    private boolean equals(final Coordinates obj) {
        return this == obj || (obj != null && latitude == obj.latitude && longitude == obj.longitude);
    }
}
