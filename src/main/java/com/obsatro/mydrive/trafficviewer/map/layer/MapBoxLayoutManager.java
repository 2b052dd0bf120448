/*
 * Sends LayersManager calls to two route layers that share one map. Car plans go to the car layer
 * and pedestrian plans go to the pedestrian layer, each with its own start index. Clearing removes
 * both, but taps are only checked against the car layer, so pedestrian routes cannot be selected
 * from the map.
 */
package com.obsatro.mydrive.trafficviewer.map.layer;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;

/**
 * <p>
 * MapBox implementation of the layer manager.
 * </p>
 */
public class MapBoxLayoutManager implements LayersManager {

    private MapboxCarRouteLayer mCarRouteLayer;
    private MapboxPedestrianRouteLayer mPedestrianRouteLayer;

    public MapBoxLayoutManager(final MapboxMap map,
                               final Context context) {
        mCarRouteLayer = new MapboxCarRouteLayer(map, context);
        mPedestrianRouteLayer = new MapboxPedestrianRouteLayer(map, context);
    }

    @Override
    public void setNavigationLayer(final RoutePlan routePlan) {
        // Index 0 draws each car route's full path.
        mCarRouteLayer.setRoutes(routePlan, 0);
    }

    @Override
    public void setPedestrianNavigationLayer(final RoutePlan routePlan, int pathStartIndex) {
        // pathStartIndex skips the points before that index, so only the remaining part of the
        // walk is drawn.
        mPedestrianRouteLayer.setRoutes(routePlan, pathStartIndex);
    }

    @Override
    public void clearNavigationLayers() {
        if (mCarRouteLayer != null) {
            mCarRouteLayer.clear();
        }
        if (mPedestrianRouteLayer != null) {
            mPedestrianRouteLayer.clear();
        }
    }

    @Override
    public boolean processClick(final MADCoordinates coordinates) {
        // Returns false without a car layer; otherwise the result is whether the tap selected a
        // route.
        return mCarRouteLayer != null && mCarRouteLayer.processClick(coordinates);
    }
}
