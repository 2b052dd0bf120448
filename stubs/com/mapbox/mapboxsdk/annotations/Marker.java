/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. A marker on the map, with the id the map gave it.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final long id;
    private final Icon icon;
    private LatLng position;

    public Marker(long id, MarkerOptions options) {
        this.id = id;
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Icon getIcon() {
        return icon;
    }
}
