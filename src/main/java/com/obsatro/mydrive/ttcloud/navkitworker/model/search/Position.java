package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Where a search hit lies, in degrees ("lat", "lon" in the search response).
 */
public class Position implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private double lat;
    @Expose
    private double lon;

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }
}
