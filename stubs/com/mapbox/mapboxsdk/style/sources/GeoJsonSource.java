/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. A source holding GeoJSON features.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private FeatureCollection features;
    private final GeoJsonOptions options;

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.features = features;
        this.options = options;
    }

    public FeatureCollection getFeatureCollection() {
        return features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    public GeoJsonOptions getOptions() {
        return options;
    }
}
