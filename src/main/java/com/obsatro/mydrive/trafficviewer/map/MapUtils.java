/*
 * Computes distances between latitude/longitude pairs and finds the nearest point of a line
 * segment to a given point. getDistance applies the haversine formula to coordinates given in
 * degrees. getProjection clamps a point onto a segment, treating degree coordinates as a flat
 * plane, and getOrthogonalDistance passes that projected point back into getDistance. degreesDiff
 * separately normalises an angle difference. All methods are static and share no state.
 */
package com.obsatro.mydrive.trafficviewer.map;

import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.NKWPoint;

/**
 * Utility functions to compute geodesic information.
 */
public class MapUtils {

    /**
     * Holds twice the radius in meters. The factor 2 of the haversine result 2·R·asin(√a) is
     * folded in here, so getDistance multiplies by this value directly.
     */
    private static final double EARTH_RADIUS = 6372800.0 * 2.0;

    public static double getDistance(NKWPoint point, double lat, double lon) {
        return getDistance(point.getLatitude(), point.getLongitude(), lat, lon);
    }

    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double latDiff = toRadians(lat2 - lat1);
        double lonDiff = toRadians(lon2 - lon1);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
                + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                * Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
        return EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /**
     * Wraps the difference into the range (-180, 180]. For example, 350 and 10 give 340, which is
     * reduced to -20; 10 and 190 give -180, which is raised to 180.
     */
    public static double degreesDiff(double degree1, double degree2) {
        double diff = degree1 - degree2;
        while (diff > 180) {
            diff -= 360;
        }
        while (diff <= -180) {
            diff += 360;
        }
        return diff;
    }

    public static double getOrthogonalDistance(double pointLat, double pointLon,
                                               double startLat, double startLon,
                                               double stopLat, double stopLon) {
        NKWPoint projection = getProjection(pointLat, pointLon, startLat, startLon, stopLat, stopLon);
        return getDistance(projection, pointLat, pointLon);
    }

    public static NKWPoint getProjection(double pointLat, double pointLon,
                                         double startLat, double startLon,
                                         double stopLat, double stopLon) {
        // Projects onto the segment by comparing two quantities: the dot product of start→stop
        // with start→point, and the squared segment length. Example: start (0,0), stop (0,2) and
        // point (1,1) give multi = 2 and sumSquares = 4, so the ratio is 0.5 and the projection is
        // (0,1). A negative product clamps to start, and a product at or beyond the length clamps
        // to stop. A zero-length segment gives 0 >= 0, so it returns stop without dividing by
        // zero.
        double v1latDiff = startLat - stopLat;
        double v1lonDiff = startLon - stopLon;

        double sumSquares = v1latDiff * v1latDiff + v1lonDiff * v1lonDiff;
        double multi = scalarMultiplication(startLat, startLon,
                                            stopLat, stopLon,
                                            pointLat, pointLon);

        if (multi < 0.0) {
            return new NKWPoint(startLat, startLon);
        } else if (multi >= sumSquares) {
            return new NKWPoint(stopLat, stopLon);
        } else {
            double projectionLat = startLat + multi / sumSquares * (stopLat - startLat);
            double projectionLon = startLon + multi / sumSquares * (stopLon - startLon);
            return new NKWPoint(projectionLat, projectionLon);
        }
    }

    private static double scalarMultiplication(double originLat, double originLon,
                                               double targetLat, double targetLon,
                                               double pointLat, double pointLon) {
        return (targetLat - originLat) * (pointLat - originLat)
                + (targetLon - originLon) * (pointLon - originLon);
    }

    private static double toRadians(double degrees) {
        return degrees / 180.0 * Math.PI;
    }

}
