package com.obsatro.lbs.sdk.util;

/**
 * An object placed at a position on the map.
 */
public interface GeoReferenced {
    Coordinates getCoordinates();
}
