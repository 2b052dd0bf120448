package com.obsatro.mydrive.commons.utils;

public class RouteUtils {

    /**
     * Calculate the number of alternative routes to be calculated for a request.
     *
     * @param pointNumber Number of waypoints in a route
     * @return number of alternatives to be calculated
     */
    public static int getAlternativesCount(int pointNumber) {
        // Requests with more than two waypoints ask for no alternatives. Two or fewer ask for two.
        return pointNumber > 2 ? 0 : 2;
    }
}
