/*
 * Holds the route itineraries that Gson maps from the routes key, and computes a box enclosing
 * every coordinate of every segment of every route.
 */
package com.obsatro.mydrive.commons.models.gor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GorRouteResponse {
    @SerializedName("routes")
    private List<Itinerary> mItineraries;

    public List<Itinerary> getItineraries() {
        return mItineraries;
    }

    public void setItineraries(List<Itinerary> mItineraries) {
        this.mItineraries = mItineraries;
    }

    /**
     * Calculate bounding box that includes all coordinates from GorRouteResponse
     *
     * @return 2 GorCoordinate objects, first is top-left and second is bottom-right coordinates of the bounding box
     */
    public GorCoordinates[] calculateBoundingBox() {
        // Each bound starts at the opposite extreme so the first coordinate replaces it. Top-left
        // tracks the largest latitude and smallest longitude, and bottom-right tracks the smallest
        // latitude and largest longitude.
        Double topLeftLatitude = -Double.MAX_VALUE;
        Double topLeftLongitude = Double.MAX_VALUE;
        Double bottomRightLatitude = Double.MAX_VALUE;
        Double bottomRightLongitude = -Double.MAX_VALUE;

        // For points (10, 5) and (12, 3), the corners become (12, 3) and (10, 5); with no
        // coordinates at all they keep their starting extremes.
        for (Itinerary route : this.mItineraries) {
            for (Segment segment : route.getSegments()) {
                for (GorCoordinates c : segment.getCoordinates()) {
                    topLeftLatitude = Math.max(topLeftLatitude, c.getLatitude());
                    bottomRightLatitude = Math.min(bottomRightLatitude, c.getLatitude());

                    topLeftLongitude = Math.min(topLeftLongitude, c.getLongitude());
                    bottomRightLongitude = Math.max(bottomRightLongitude, c.getLongitude());
                }
            }
        }

        GorCoordinates topLeft = new GorCoordinates(topLeftLatitude, topLeftLongitude);
        GorCoordinates bottomRight = new GorCoordinates(bottomRightLatitude, bottomRightLongitude);

        GorCoordinates[] result = new GorCoordinates[2];

        result[0] = topLeft;
        result[1] = bottomRight;

        return result;
    }
}
