/*
 * Holds a latitude and longitude pair with no setters and encodes it as comma-joined text using
 * Java's default double formatting, e.g. 52.5 and 4.25 give "52.5,4.25".
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

public class NKWLatLong {

    private double mLatitude;
    private double mLongitude;

    public NKWLatLong(double latittude, double longitude) {

        mLatitude = latittude;
        mLongitude = longitude;

    }

    public String getEncodedLatLong() {
        return mLatitude + "," + mLongitude;
    }

    public double getLat() {
        return mLatitude;
    }

    public double getLon() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NKWLatLong latLong = (NKWLatLong) o;

        // Double.compare counts NaN as equal to itself and keeps 0.0 apart from -0.0, which agrees
        // with hashCode hashing the raw bit patterns.
        if (Double.compare(latLong.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(latLong.mLongitude, mLongitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(mLatitude);
        // Each double's 64 bits are folded into 32 by XOR of the high and low halves, then the two
        // fields are combined with the usual factor of 31.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
