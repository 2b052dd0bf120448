/*
 * Holds one latitude and longitude pair, either filled by Gson from a routing reply or built
 * directly; toString prints it as NKWPoint{lat,lon}.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

/**
 * One point of a route leg's geometry, in degrees.
 */
public class NKWPoint {
    @Expose
    private double latitude;
    @Expose
    private double longitude;

    /**
     * Leaves both coordinates at 0.0; Gson can use it to create instances before it sets the
     * fields.
     */
    public NKWPoint() {
    }

    public NKWPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "NKWPoint{" + latitude + "," + longitude + '}';
    }
}
