package com.obsatro.mydrive.trafficviewer.map.layer;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * <p>
 * Mapbox implementation of the car route layer.
 * </p>
 */
public class MapboxCarRouteLayer extends MapboxNavigationRouteLayer {

    /**
     * Constructor of {@link MapboxNavigationRouteLayer}.
     *
     * @param map     MapBox map object.
     * @param context Android context.
     */
    public MapboxCarRouteLayer(MapboxMap map, Context context) {
        // Uses the base class's default line properties unchanged.
        super(map, context);
    }
}
