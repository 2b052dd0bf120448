/*
 * Finds a single point to centre on for a set of coordinates. A null or empty list falls back to
 * DefaultCenterLocation, and a one-item list returns that element itself. Otherwise
 * getCenterCoordinates scans every point once to build a latitude/longitude bounding box, and
 * returns the box's midpoint as a new MADCoordinates.
 */
package com.obsatro.mydrive.commons.utils;

import com.obsatro.mydrive.commons.models.DefaultCenterLocation;
import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.List;

/**
 * Provides a collection of utility methods related to {@link MADCoordinates} class.
 */
public class CoordinatesUtils {

    /**
     * gets the calculated center {@link MADCoordinates} from a list of coordinates
     *
     * @param coordinatesList a list of {@link MADCoordinates}
     * @return center a {@link MADCoordinates}
     */
    public static MADCoordinates getCenterCoordinates(List<MADCoordinates> coordinatesList) {
        if (coordinatesList == null || coordinatesList.isEmpty()) {
            return DefaultCenterLocation.getCenterLocation();
        }
        if (coordinatesList.size() == 1) {
            return coordinatesList.get(0);
        }

        // Seeding min and max from the first point lets the loop start at index 1, and both bounds
        // are always real values taken from the list.
        double minLatitude = coordinatesList.get(0).getLatitude();
        double maxLatitude = coordinatesList.get(0).getLatitude();
        double minLongitude = coordinatesList.get(0).getLongitude();
        double maxLongitude = coordinatesList.get(0).getLongitude();

        for (int i = 1 ; i < coordinatesList.size() ; i++) {
            double latitude = coordinatesList.get(i).getLatitude();
            double longitude = coordinatesList.get(i).getLongitude();
            if (minLatitude > latitude) {
                minLatitude = latitude;
            }
            if (maxLatitude < latitude) {
                maxLatitude = latitude;
            }
            if (minLongitude > longitude) {
                minLongitude = longitude;
            }
            if (maxLongitude < longitude) {
                maxLongitude = longitude;
            }
        }

        // This is the midpoint of the box, not the mean of the points: latitudes 10, 20 and 40
        // give 40 - (40 - 10) / 2 = 25, whereas their average is about 23.3.
        double centerLatitude = maxLatitude != minLatitude ? maxLatitude - (maxLatitude - minLatitude) / 2 : maxLatitude;
        double centerLongitude = maxLongitude != minLongitude ? maxLongitude - (maxLongitude - minLongitude) / 2 : maxLongitude;

        return new MADCoordinates(centerLatitude, centerLongitude);
    }
}
