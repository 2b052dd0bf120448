package com.obsatro.mydrive.services.route;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.Date;
import java.util.List;

/**
 * Holds the stops of the route being planned, runs route requests and reports their progress to
 * registered callbacks.
 */
public interface RouteManager {

  /**
   * Register a callback for route plan updates.
   *
   * @param routeCallbacks the instance to callback with route plan updates
   */
  void register(RouteCallbacks routeCallbacks);

  /**
   * Unregister a callback for route plan updates.
   *
   * @param routeCallbacks the instance to remove the callback for
   */
  void unregister(RouteCallbacks routeCallbacks);

  /**
   * Destroy all the hard stops and get ready for a new route planning
   */
  void resetRoutePlan();

  /**
   * Reset the route without the traffic so that the pedestrian route can be planned
   */
  void resetPedestrianRoutePlan();

  /**
   * Passes the given way points to the current plan, then recomputes how many alternative routes
   * to request from the resulting stop count.
   */
  void setAllRouteStops(List<GorWayPoint> allWayPoints);

  /**
   * Get the number of route stops. Could be origin, destination, waypoints or via points.
   *
   * @return the total number of route stops
   */
  int getNumberOfRouteStops();

  /**
   * Get the number of hard stops. Could be origin, destination or waypoints.
   *
   * @return the total number of hard stops
   */
  int getNumberOfRouteHardStops();

  /**
   * Get the location of the given stop index
   */
  MADCoordinates getRouteStopCoordinates(int index);

  /**
   * Cancel any pending route request and clear the current route.
   */
  void clearRoute();

  /**
   * Plan new route and update route plan callbacks.
   */
  void planRoute(MADCoordinates startLocation, MADCoordinates endLocation, boolean includePreviousTraffic,
                 Date departureDate, Date arrivalDate, ComputeTravelTime computeTravelTime, int numAlternativeRoutes,
                 RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel);

  /**
   * Plans with the stops the manager already holds instead of explicit coordinates.
   */
  void planRoute(RouteOptionsModel routeOptionsModel);

  /**
   * Plan new route and update route plan callbacks.
   */
  void planRoute(List<MADCoordinates> wayPoints, boolean includePreviousTraffic, Date departureDate,
                 Date arrivalDate, ComputeTravelTime computeTravelTime, RouteCallbacks routeCallbacks, TravelMode travelMode,
                 int numAlternativeRoutes, RouteOptionsModel routeOptionsModel);

  /**
   * Plan a new route with a given query builder and update all callbacks.
   */
  void planRouteWithSettings(RoutingQueryBuilder routingQueryBuilder, RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel);

  /**
   * Tells whether the stops are too far apart for the given options. The strategy decides whether
   * the distance limit applies at all.
   */
  boolean isRouteDistanceTooLong(RouteOptionsModel routeOptionsModel, RouteStrategy avoidOnRouteSelection);

  /**
   * onError receives either an HTTP status or a status set by the manager, such as 303, 304 or
   * 401.
   */
  interface RouteCallbacks {
    /**
     * Callback when the route plan has started being fetched.
     */
    void onRoutePlanningStart();

    /**
     * Callback when the route plan has stopped being fetched.
     */
    void onRoutePlanningStopped();

    /**
     * Callback when the current route plan has been updated.
     *
     * @param routeResponse the instance for the route to callback with
     */
    void onRouteUpdated(GorRouteResponse routeResponse);

    /**
     * Callback when the current route plan has been cleared.
     */
    void onRouteCleared();

    /**
     * Callback with the latest way points
     */
    void onWayPointsChanged(List<GorWayPoint> allWayPoints);

    /**
     * Callback when the location for the stop with the given position has been updated.
     *
     * @param position the position of the updated stop
     * @param isLast   if the last stop was updated
     */
    void onRouteStopUpdated(int position, boolean isLast);

    /**
     * Callback when an error occurred.
     */
    void onError(int status);
  }

  /**
   * Decides from the route options whether the distance limit is enforced.
   */
  interface RouteStrategy {
    boolean isAcceptableRoute(RouteOptionsModel routeOptionsModel);
  }
}
