/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. A camera move, resolved against the map it is applied to.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap map);
}
