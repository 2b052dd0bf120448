/*
 * Matches the outer JSON object whose geoResponse key holds the payload; JsonGeocodeRequest
 * decodes replies into this type, and callers reach the payload through getGeoResponse.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.geocode;

import com.google.gson.annotations.Expose;

public class GeoResponseWrapper {


    @Expose
    private GeoResponse geoResponse;


    /**
     * @return The geoResponse
     */
    public GeoResponse getGeoResponse() {
        return geoResponse;
    }

    /**
     * @param geoResponse The geoResponse
     */
    public void setGeoResponse(GeoResponse geoResponse) {
        this.geoResponse = geoResponse;
    }


}
