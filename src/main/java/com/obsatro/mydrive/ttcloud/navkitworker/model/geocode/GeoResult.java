package com.obsatro.mydrive.ttcloud.navkitworker.model.geocode;

import com.google.gson.annotations.Expose;

/**
 * One geocoding result: the position and the formatted address found.
 */
public class GeoResult {
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String formattedAddress;
}
