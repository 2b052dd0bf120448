package com.obsatro.mydrive.commons.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A position as latitude and longitude in degrees. Parcelable and Serializable so it can travel in
 * bundles and intents either way.
 */
public class MADCoordinates implements Parcelable, Serializable {

    private double latitude;
    private double longitude;
    /** No constructor takes an altitude: positions made here are flat, so this reads 0. */
    private double altitude;

    public MADCoordinates() {
    }

    public MADCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads "latitude,longitude" (as in the default_map_center string). Text in another form
     * throws an IllegalArgumentException (a NumberFormatException for a bad number).
     */
    public static MADCoordinates from(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not a \"latitude,longitude\" pair: " + text);
        }
        return new MADCoordinates(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MADCoordinates other = (MADCoordinates) obj;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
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

    public static final Creator<MADCoordinates> CREATOR = new Creator<MADCoordinates>() {
        @Override
        public MADCoordinates createFromParcel(Parcel in) {
            return new MADCoordinates(in.readDouble(), in.readDouble());
        }

        @Override
        public MADCoordinates[] newArray(int size) {
            return new MADCoordinates[size];
        }
    };
}
