/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. Ground resolution of the Web Mercator map at the camera's zoom.
 */
package com.mapbox.mapboxsdk.maps;

public class Projection {
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;
    private static final int TILE_SIZE = 512;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        double zoom = Math.max(0, map.getCameraPosition().zoom);
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE_M / (TILE_SIZE * Math.pow(2, zoom));
    }
}
