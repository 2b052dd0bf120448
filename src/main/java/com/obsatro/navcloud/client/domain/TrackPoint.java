/*
 * Holds one point of a track in final fields: coordinates, which the builder requires, plus an
 * optional altitude and timestamp. Gson serializes the coordinates under the JSON key "location".
 * Equality, hashing and toString all use the same three fields, so two points with equal
 * coordinates and both optional values null are equal. The nested builder takes non-null
 * coordinates up front, lets the optional fields be set in any order, and build copies the current
 * values into a new point. The public constructor does not check coordinates for null.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A point on a track.
 */
@ParametersAreNonnullByDefault
public class TrackPoint {

    /**
     * The JSON key is "location", not the field name, so renaming this field leaves the wire
     * format unchanged.
     */
    @SerializedName(value = "location")
    private final Coordinates coordinates;
    @Nullable private final Integer altitude;
    @Nullable private final Long timestamp;

    /**
     * Constructs a new TrackPoint with given parameters.
     * @param coordinates the required coordinates
     * @param altitude optional altitude
     * @param timestamp optional timestamp
     */
    public TrackPoint(final Coordinates coordinates, @Nullable final Integer altitude, @Nullable final Long timestamp) {
        this.coordinates = coordinates;
        this.altitude = altitude;
        this.timestamp = timestamp;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    @Nullable
    public Integer getAltitude() {
        return altitude;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(coordinates, altitude, timestamp);
    }

    @Override
    public boolean equals(final Object other) {
        // A null argument fails the instanceof test and yields false; any other TrackPoint goes to
        // the typed overload below.
        return other instanceof TrackPoint && equals((TrackPoint) other);
    }

    public boolean equals(@Nullable final TrackPoint other) {
        // Identity is checked first; each field is then compared null-safely, so a null altitude
        // equals only another null altitude.
        return this == other || other != null
                && Objects.equal(coordinates, other.coordinates)
                && Objects.equal(altitude, other.altitude)
                && Objects.equal(timestamp, other.timestamp);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("coordinates", coordinates)
                .add("altitude", altitude)
                .add("timestamp", timestamp)
                .toString();
    }

    /**
     * Builder for {@link TrackPoint}.
     */
    @ParametersAreNonnullByDefault
    public static class TrackPointBuilder {

        @Nullable private Integer altitude;
        @Nullable private Long timestamp;

        private Coordinates coordinates;

        public TrackPointBuilder(final Coordinates coordinates) {
            // A null coordinates argument fails here with NullPointerException, at creation time
            // rather than at build.
            this.coordinates = Preconditions.checkNotNull(coordinates);
        }

        public static TrackPointBuilder create(final Coordinates coordinates) {
            return new TrackPointBuilder(coordinates);
        }

        public TrackPointBuilder setTimestamp(@Nullable final Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public TrackPointBuilder setAltitude(@Nullable final Integer altitude) {
            this.altitude = altitude;
            return this;
        }

        public TrackPointBuilder setCoordinates(final Coordinates coordinates) {
            this.coordinates = Preconditions.checkNotNull(coordinates);
            return this;
        }

        public TrackPoint build() {
            // Each call creates a new point from the builder's current values, so one builder can
            // produce several points between setter calls.
            return new TrackPoint(coordinates, altitude, timestamp);
        }

    }

}
