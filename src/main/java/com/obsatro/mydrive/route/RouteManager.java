/*
 * Declares route planning. Callers register RouteCallbacks to hear of planning start and stop,
 * route and stop updates, clearing, waypoint changes and errors. They set or reset the stops held
 * for a plan and request a route through a planRoute overload or a prepared RoutingQueryBuilder.
 * RouteStrategy is a one-method test on route options that is passed into isRouteDistanceTooLong.
 */
package com.obsatro.mydrive.route;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.TravelMode;

import java.util.Date;
import java.util.List;

public interface RouteManager {

    interface RouteStrategy {
        boolean isAcceptableRoute(RouteOptionsModel routeOptionsModel);
    }

    /**
     * In MockRouteManagerImpl, only onError is ever called.
     */
    interface RouteCallbacks {

        void onRoutePlanningStart();

        void onRoutePlanningStopped();

        void onRouteUpdated(GorRouteResponse gorRouteResponse);

        void onRouteStopUpdated(int stopIndex, boolean isHardStop);

        void onRouteCleared();

        void onWayPointsChanged(List<GorWayPoint> allHardStops);

        void onError(final int error);
    }

    void register(RouteCallbacks callbacks);

    void unregister(RouteCallbacks callbacks);

    void clearRoute();

    boolean isRouteDistanceTooLong(RouteOptionsModel routeSettings, RouteStrategy routeStrategy);

    /**
     * MockRouteManagerImpl implements each reset by replacing its query builder, which drops
     * earlier stops.
     */
    void resetRoutePlan();

    void resetPedestrianRoutePlan();

    void setAllRouteStops(List<GorWayPoint> gorWayPoints);

    /**
     * Hard stops and all stops are counted separately; in MockRouteManagerImpl both counts come
     * from the query builder.
     */
    int getNumberOfRouteHardStops();

    int getNumberOfRouteStops();

    MADCoordinates getRouteStopCoordinates(int stopIndex);

    /**
     * Takes a builder already filled in by the caller in place of the separate parameters of the
     * planRoute overloads.
     */
    void planRouteWithSettings(@NonNull RoutingQueryBuilder routingQueryBuilder, @Nullable RouteCallbacks callbacks, @NonNull RouteOptionsModel routeSettingsModel);

    void planRoute(@NonNull final RouteOptionsModel routeOptions);

    /**
     * Plans from source to destination, with or without traffic, asking for the given number of
     * alternatives.
     */
    void planRoute(@NonNull MADCoordinates source, @NonNull MADCoordinates destination, boolean withTraffic, @Nullable Date departTime, @Nullable Date arrivalTime, @Nullable RoutingQueryBuilder.ComputeTravelTime computeTravelTime, int alternatives, @Nullable RouteCallbacks callbacks, @NonNull RouteOptionsModel routeSettingsModel);

    /**
     * Overload for a list of points that also takes a travel mode, which the two-coordinate
     * overload lacks.
     */
    void planRoute(@NonNull List<MADCoordinates> points, boolean showGlobalTraffic, @Nullable Date departTime, @Nullable Date arrivalTime, @Nullable RoutingQueryBuilder.ComputeTravelTime computeTravelTime, @Nullable RouteCallbacks callbacks, TravelMode travelMode, int maxAlternatives, @NonNull RouteOptionsModel routeSettingsModel);

}
