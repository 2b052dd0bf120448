package com.obsatro.mydrive.trafficviewer.map.layer;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;

/**
 * <p>
 * Manager for route layer.
 * </p>
 */
public interface LayersManager {

    /**
     * Provides the data in the form of the routePlan set on the map
     *
     * @param routePlan the route plan which should be drawn on the map
     */
    void setNavigationLayer(RoutePlan routePlan);

    /**
     * Provides the data in the form of the routePlan set on the map for pedestrian mode
     *
     * @param routePlan the route plan which should be drawn on the map
     */
    void setPedestrianNavigationLayer(RoutePlan routePlan, int pathStartIndex);

    /**
     * Clears the route layer from the map.
     */
    void clearNavigationLayers();

    /**
     * Handle click on the specific coordinates.
     *
     * @param coordinates Coordinates of the click.
     */
    boolean processClick(MADCoordinates coordinates);
}
