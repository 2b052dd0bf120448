/*
 * Stores a position as a latitude, longitude, altitude array. A static method parses "lat,lon"
 * text into it, and the Parcelable support writes the whole array.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

public class GorCoordinates implements Parcelable {
    /**
     * Index 0 is latitude, 1 longitude and 2 altitude; each getter returns 0 when the array is
     * null or too short for its index.
     */
    private double[] mCoordinates = new double[3];

    public GorCoordinates(double lat, double lon) {
        // Altitude is fixed at 0 when only latitude and longitude are given.
        mCoordinates = new double[]{lat, lon, 0};
    }

    protected GorCoordinates(Parcel in) {
        // Fills the existing three-element array in place, so the parcel is expected to hold
        // exactly three doubles.
        in.readDoubleArray(mCoordinates);
    }

    public static final Creator<GorCoordinates> CREATOR = new Creator<GorCoordinates>() {
        @Override
        public GorCoordinates createFromParcel(Parcel in) {
            return new GorCoordinates(in);
        }

        @Override
        public GorCoordinates[] newArray(int size) {
            return new GorCoordinates[size];
        }
    };

    public GorCoordinates(double[] coordinates) {
        mCoordinates = coordinates;
    }

    public double getLatitude() {
        if (mCoordinates != null && mCoordinates.length > 0)
            return mCoordinates[0];
        return 0;
    }

    public double getLongitude() {
        if (mCoordinates != null && mCoordinates.length > 1)
            return mCoordinates[1];
        return 0;
    }

    public double getAltitude() {
        if (mCoordinates != null && mCoordinates.length > 2)
            return mCoordinates[2];
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDoubleArray(mCoordinates);
    }

    /**
     * Splits on commas and parses the first two parts, so "51.5,-0.12" gives latitude 51.5 and
     * longitude -0.12 and any extra parts are ignored; fewer than two parts, or parts that are not
     * numbers, raise a RuntimeException.
     */
    public static GorCoordinates from(String latLang) {
        String splits[] = latLang.split(",");
        if (splits.length < 2)
            throw new RuntimeException("Cant find proper coordinates to parse");
        try {
            double lat = Double.parseDouble(splits[0]);
            double lon = Double.parseDouble(splits[1]);
            return new GorCoordinates(lat, lon);
        } catch (NumberFormatException ignored) {
            throw new RuntimeException("Cant find proper coordinates to parse");
        }
    }
}
