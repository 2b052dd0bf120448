/*
 * Answers which actions a marker's menu may offer, combining the current marker, the route planner
 * state and the favorites known to the cloud synchronization manager. The marker, planner state
 * and synchronization manager must all be set through their setters before queries run, because
 * the methods dereference them directly. Route-building actions stop at 150 route stops or 30 hard
 * stops.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;

public class MADMarkerActions {

    private RoutePlannerState mRoutePlannerState;
    private CloudSynchronizationManager mSynchronizationManager;

    private MADMarker mMarker;

    public void updateMarker(MADMarker marker) {
        mMarker = marker;
    }

    public MADMarker getMarker() {
        return mMarker;
    }

    public void setRoutePlannerState(RoutePlannerState routePlannerState) {
        mRoutePlannerState = routePlannerState;
    }

    public void setSynchronizationManager(CloudSynchronizationManager synchronizationManager) {
        mSynchronizationManager = synchronizationManager;
    }

    public boolean isPartOfTheRoute() {
        return mMarker.isPartOfTheRoute();
    }

    public boolean isNavCloudDestination() {
        return mMarker.hasType(MarkerType.NAV_CLOUD_DESTINATION);
    }

    private boolean routeHasWayPoints() {
        return mRoutePlannerState.getNumberOfRouteStops() > 2;
    }

    /**
     * Favorites are looked up by the marker's initial coordinates, so add and remove are exact
     * opposites and exactly one is offered.
     */
    public boolean canDisplayAddFavoriteAction() {
        return mSynchronizationManager.findFavorite(mMarker.getInitialCoordinates()) == null;
    }

    public boolean canDisplayRemoveFavoriteAction() {
        return mSynchronizationManager.findFavorite(mMarker.getInitialCoordinates()) != null;
    }

    public boolean canDisplayAddPlanRouteAction() {
        // Always true when planner mode is off. When it is on, 149 stops and 29 hard stops still
        // allow the action, but reaching 150 or 30 does not.
        return !mRoutePlannerState.isRoutePlannerModeActive()
                || (mRoutePlannerState.isRoutePlannerModeActive()
                    && mRoutePlannerState.getNumberOfRouteStops() < 150
                    && mRoutePlannerState.getNumberOfRouteHardStops() < 30);
    }

    public boolean canDisplayAddSetRouteStartAction() {
        // Needs an active route and excludes markers that are already the start, end or a stop.
        return mRoutePlannerState.hasActiveRoute()
                && !mMarker.hasType(MarkerType.ROUTE_START)
                && !mMarker.hasType(MarkerType.ROUTE_END)
                && !mMarker.hasType(MarkerType.ROUTE_STOP);
    }

    public boolean canDisplayAddTheAddToRouteAction() {
        // Needs planner mode with both origin and destination set, plus the same stop limits.
        // Existing ROUTE_STOP markers are not excluded here, unlike the start and end.
        return mRoutePlannerState.isRoutePlannerModeActive()
                && !mMarker.hasType(MarkerType.ROUTE_START)
                && !mMarker.hasType(MarkerType.ROUTE_END)
                && mRoutePlannerState.isOriginSet()
                && mRoutePlannerState.isDestinationSet()
                && mRoutePlannerState.getNumberOfRouteStops() < 150
                && mRoutePlannerState.getNumberOfRouteHardStops() < 30;
    }

    public boolean canDisplaySaveParkingLocation() {
        // Checks the type the marker was created with, not any later type, and only when no route
        // is active.
        return !mRoutePlannerState.hasActiveRoute()
                && (mMarker.getInitialType().equals(MarkerType.CHEVRON)
                || mMarker.getInitialType().equals(MarkerType.IMPORTED));
    }

    public void updateFavoriteAddress(String favoriteAddress) {
        // Looks the favorite up by the marker's current coordinates.
        mSynchronizationManager.updateFavoriteAddress(mMarker.getCoordinates(), favoriteAddress);
    }

    public boolean canPlanPedestrianRoute() {
        // Only offered outside planner mode, for a cloud destination or last known car position
        // marker.
        return !mRoutePlannerState.isRoutePlannerModeActive()
                && (mMarker.hasType(MarkerType.NAV_CLOUD_DESTINATION)
                || mMarker.hasType(MarkerType.LAST_KNOWN_CAR_POSITION));
    }

    public boolean canDisplayRenameFavoriteAction() {
        return mMarker.hasType(MarkerType.FAVORITE);
    }
}
