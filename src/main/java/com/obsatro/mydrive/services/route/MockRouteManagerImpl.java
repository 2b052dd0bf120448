/*
 * Implements RouteManager by holding a RoutingQueryBuilder and a callback list, without fetching
 * any route: the planRoute variants, planRouteWithSettings and clearRoute do nothing, and
 * isRouteDistanceTooLong always answers false. The reset methods replace the builder,
 * setAllRouteStops loads stops into it, and the stop getters read back from it, so a reset must
 * come before setting stops if a fresh plan is wanted. The only shown path to the callbacks is
 * planCarRouteWithError, which hands the given code to each registered callback's onError.
 */
package com.obsatro.mydrive.services.route;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MockRouteManagerImpl implements RouteManager {

  /**
   * Public, and replaced by the constructor and both reset methods, so a reference to it taken
   * earlier goes stale after a reset.
   */
  public RoutingQueryBuilder mRoutingQueryBuilder;
  private final List<RouteCallbacks> mRouteCallbacksList = new ArrayList<>();

  public MockRouteManagerImpl() {
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
  }

  public synchronized void register(RouteCallbacks routeCallbacks) {
    // Registering the same callback twice keeps one entry, so it receives each error once.
    if (!mRouteCallbacksList.contains(routeCallbacks)) {
      mRouteCallbacksList.add(routeCallbacks);
    }
  }

  public synchronized void unregister(RouteCallbacks routeCallbacks) {
    mRouteCallbacksList.remove(routeCallbacks);
  }

  public void resetRoutePlan() {
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
    // Traffic on and two alternatives, with no travel mode set on the new builder.
    mRoutingQueryBuilder
        .traffic(true)
        .alternatives(2);
  }

  public void resetPedestrianRoutePlan() {
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
    mRoutingQueryBuilder
        .travelMode(TravelMode.PEDESTRIAN)
        .traffic(false)
        .alternatives(0);
  }

  public void setAllRouteStops(List<GorWayPoint> wayPoints) {
    mRoutingQueryBuilder.wayPoints(wayPoints);
    // Alternatives are set after the stops because the count depends on how many points were just
    // loaded.
    addAlternativesToRoutingQueryBuilder();
  }

  private void addAlternativesToRoutingQueryBuilder() {
    // Three or more points turn alternatives off: 3 stops give 0, 2 stops give 2.
    if (mRoutingQueryBuilder.getNumberOfPoints() > 2) {
      mRoutingQueryBuilder.alternatives(0);
    } else {
      mRoutingQueryBuilder.alternatives(2);
    }
  }

  public int getNumberOfRouteHardStops() {
    return mRoutingQueryBuilder.getNumberOfHardPoints();
  }

  public int getNumberOfRouteStops() {
    return mRoutingQueryBuilder.getNumberOfPoints();
  }

  public MADCoordinates getRouteStopCoordinates(int index) {
    return mRoutingQueryBuilder.getRoutePointCoordinates(index);
  }

  synchronized void onError(int errorCode) {
    // Iterating over a copy lets a callback unregister itself during onError without breaking the
    // loop.
    for (RouteCallbacks routeCallbacks : new ArrayList<>(mRouteCallbacksList)) {
      routeCallbacks.onError(errorCode);
    }
  }

  public void planCarRouteWithError(int errorCode) {
    onError(errorCode);
  }

  @Override
  public void clearRoute() {

  }

  @Override
  public boolean isRouteDistanceTooLong(RouteOptionsModel routeOptionsModel, RouteStrategy routeStrategy) {
    return false;
  }

  @Override
  public void planRoute(MADCoordinates startLocation, MADCoordinates endLocation, boolean includePreviousTraffic, Date departureDate, Date arrivalDate, ComputeTravelTime computeTravelTime, int numAlternativeRoutes, RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel) {

  }

  @Override
  public void planRoute(RouteOptionsModel routeOptionsModel) {

  }

  @Override
  public void planRoute(List<MADCoordinates> wayPoints, boolean includePreviousTraffic, Date departureDate, Date arrivalDate, ComputeTravelTime computeTravelTime, RouteCallbacks routeCallbacks, TravelMode travelMode, int numAlternativeRoutes, RouteOptionsModel routeOptionsModel) {

  }

  @Override
  public void planRouteWithSettings(RoutingQueryBuilder routingQueryBuilder, RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel) {

  }
}
