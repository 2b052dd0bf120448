/*
 * Mutable latitude/longitude pair that can be passed through an Android Parcel and compares by
 * exact double value.
 */
package com.obsatro.lbs.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position in WGS84 degrees.
 */
public class Coordinates implements Parcelable {

    public double latitude;
    public double longitude;

    public Coordinates() {
    }

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Copies both values; a null argument throws NullPointerException.
     */
    public Coordinates(Coordinates other) {
        this(other.latitude, other.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Short aliases of getLatitude and getLongitude; both pairs read the same fields.
     */
    public double getLat() {
        return latitude;
    }

    public double getLon() {
        return longitude;
    }

    public void setLat(double latitude) {
        this.latitude = latitude;
    }

    public void setLon(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Coordinates)) {
            return false;
        }
        Coordinates c = (Coordinates) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        // hashCode also works on the exact bit patterns, so the two stay consistent.
        return Double.compare(c.latitude, latitude) == 0 && Double.compare(c.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        // Uses Double's default text with no fixed precision, for example "52.5,13.4".
        return latitude + "," + longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so latitude is read first, matching the
            // order in which writeToParcel writes.
            return new Coordinates(in.readDouble(), in.readDouble());
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };
}
