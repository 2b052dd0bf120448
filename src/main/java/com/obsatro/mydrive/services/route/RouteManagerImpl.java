/*
 * Plans routes through a GorRoutingRepository fetch and passes the results to registered
 * RouteCallbacks, keeping the latest route so that a callback registered later receives it at
 * once. One RoutingQueryBuilder holds the current plan: the reset methods replace it,
 * setAllRouteStops fills its stops, and the public planRoute overloads adjust it and pass it to
 * the private planRoute. That method checks the straight-line distance against a resource limit,
 * runs the request on an io thread, delivers the result on the main thread and maps failures to
 * integer status codes. A request started without a callback reports to every registered callback
 * and can be cancelled. A request started with a callback sends its route only to that callback,
 * while errors still go to all registered callbacks.
 */
package com.obsatro.mydrive.services.route;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.ttcloud.gor.GorRepositoriesFactory;
import com.obsatro.mydrive.ttcloud.gor.GorRoutingRepository;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public final class RouteManagerImpl implements RouteManager {

  // The default number of alternative routes
  public static final int DEFAULT_NUMBER_ALTERNATIVE_ROUTES = 2;

  // Number of alternative routes requested when motorways are avoided
  public static final int MOTORWAY_NUMBER_ALTERNATIVE_ROUTES = 0;

  // Maximum number of hard stops in a route
  public static final int MAX_ROUTE_HARD_STOPS = 30;

  // Maximum number of stops in a route
  @SuppressWarnings("WeakerAccess")
  public static final int MAX_ROUTE_STOPS = 150;

  private final List<RouteCallbacks> mRouteCallbacksList = new ArrayList<>(); // Callbacks to notify of route changes.
  /**
   * Used to read the alternatives preference and the route length limit resource.
   */
  private final Context mAppContext;
  private GorRouteResponse mRouteResponse; // the latest fetched route
  private Disposable mDisposableGorRoute; // Subscription to Route REST API
  /**
   * Built once, from a key held in a string resource.
   */
  private GorRoutingRepository mGorRoutingRepository;

  /**
   * Changed in place by the planRoute overloads and replaced by the resets and
   * planRouteWithSettings; the stop getters and the distance check read whichever builder is
   * current.
   */
  private RoutingQueryBuilder mRoutingQueryBuilder;

  public RouteManagerImpl(Context context) {
    mAppContext = context;
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
    mGorRoutingRepository = GorRepositoriesFactory.getGorRoutingRepository(
        context.getString(R.string.tt_online_routing_key), context);
  }

  @Override
  public synchronized void register(RouteCallbacks routeCallbacks) {
    if (!mRouteCallbacksList.contains(routeCallbacks)) {
      mRouteCallbacksList.add(routeCallbacks);
    }
    // This runs on every call, even for a callback already in the list, so re-registering also
    // replays the last route.
    if (mRouteResponse != null) {
      // update callbacks with latest route
      routeCallbacks.onRouteUpdated(mRouteResponse);
    }
  }

  @Override
  public synchronized void unregister(RouteCallbacks routeCallbacks) {
    mRouteCallbacksList.remove(routeCallbacks);
  }

  @Override
  public void resetRoutePlan() {
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
    // The number of alternatives comes from a user preference and falls back to 2.
    int alternativeRoutes = Preferences.getIntegerPreference(
        mAppContext, "pref_nr_alternative_routes", DEFAULT_NUMBER_ALTERNATIVE_ROUTES);

    mRoutingQueryBuilder
        .traffic(true)
        .alternatives(alternativeRoutes);
  }

  // We are planning a new Pedestrian route without traffic.
  @Override
  public void resetPedestrianRoutePlan() {
    mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
    mRoutingQueryBuilder
        .travelMode(TravelMode.PEDESTRIAN)
        .traffic(false)
        .alternatives(MOTORWAY_NUMBER_ALTERNATIVE_ROUTES);
  }

  public void setAllRouteStops(List<GorWayPoint> wayPoints) {
    mRoutingQueryBuilder.wayPoints(wayPoints);
    // Alternatives must be set after the stops are loaded, because the count depends on how many
    // points there are.
    addAlternativesToRoutingQueryBuilder();
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      int i = 0;
      // i is incremented before the call, so i - 1 is the index and i == count marks the last
      // stop. With 3 points each callback gets (0,false), (1,false), (2,true), then the whole
      // list.
      while (i < mRoutingQueryBuilder.getNumberOfPoints()) {
        ++i;
        routeCallbacks.onRouteStopUpdated(i - 1, i == mRoutingQueryBuilder.getNumberOfPoints());
      }
      routeCallbacks.onWayPointsChanged(wayPoints);
    }
  }

  private void addAlternativesToRoutingQueryBuilder() {
    // With more than two points no alternatives are asked for; with two or fewer, the preference
    // value is used.
    if (mRoutingQueryBuilder.getNumberOfPoints() > 2) {
      mRoutingQueryBuilder.alternatives(0);
    } else {
      int alternativeRoutes = Preferences.getIntegerPreference(
          mAppContext, "pref_nr_alternative_routes", DEFAULT_NUMBER_ALTERNATIVE_ROUTES);
      mRoutingQueryBuilder.alternatives(alternativeRoutes);
    }
  }

  public MADCoordinates getRouteStopCoordinates(int index) {
    return mRoutingQueryBuilder.getRoutePointCoordinates(index);
  }

  public int getNumberOfRouteHardStops() {
    return mRoutingQueryBuilder.getNumberOfHardPoints();
  }

  public int getNumberOfRouteStops() {
    return mRoutingQueryBuilder.getNumberOfPoints();
  }

  public void clearRoute() {
    cancelRouteRequest();
    // Cancelling always comes first and reports stopped only if a request was still live; cleared
    // is sent only when a route was actually held.
    if (mRouteResponse != null) {
      mRouteResponse = null;
      onRouteCleared();
    }
  }

  public void planRoute(MADCoordinates startLocation, MADCoordinates endLocation, boolean includePreviousTraffic,
                        Date departureDate, Date arrivalDate, ComputeTravelTime computeTravelTime, int numAlternativeRoutes,
                        RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel) {
    // The two endpoints become a two-element list, and car mode is fixed.
    planRoute(Arrays.asList(startLocation, endLocation),
        includePreviousTraffic, departureDate, arrivalDate, computeTravelTime, routeCallbacks, TravelMode.CAR,
        numAlternativeRoutes, routeOptionsModel);
  }

  // Plan new route with the current query builder and update route plan callbacks.
  public void planRoute(RouteOptionsModel routeOptionsModel) {
    // If the builder cannot build a plan, nothing happens and no callback is told. Otherwise the
    // travel mode is forced to car, overriding any pedestrian mode set by
    // resetPedestrianRoutePlan.
    if (mRoutingQueryBuilder.canBuildRoutePlan()) {
      mRoutingQueryBuilder
          .computeTravelTime(ComputeTravelTime.NONE)
          .travelMode(TravelMode.CAR);
      // A null callback selects the broadcast path, which makes this request cancellable.
      planRoute(mRoutingQueryBuilder, null, routeOptionsModel);
    }
  }

  // Plan new route and update route plan callbacks.
  public void planRoute(List<MADCoordinates> wayPoints, boolean includePreviousTraffic, Date departureDate,
                        Date arrivalDate, ComputeTravelTime computeTravelTime, RouteCallbacks routeCallbacks,
                        TravelMode travelMode, int numAlternativeRoutes, RouteOptionsModel routeOptionsModel) {
    // A null travel time choice falls back to NONE.
    final ComputeTravelTime travelTimeType =
        computeTravelTime == null ? ComputeTravelTime.NONE : computeTravelTime;
    mRoutingQueryBuilder
        .points(wayPoints.toArray(new MADCoordinates[wayPoints.size()]))
        .traffic(includePreviousTraffic)
        .departAt(departureDate)
        .arriveAt(arrivalDate)
        .travelMode(travelMode)
        .computeTravelTime(travelTimeType)
        .alternatives(numAlternativeRoutes);

    planRoute(mRoutingQueryBuilder, routeCallbacks, routeOptionsModel);
  }

  // Plan a new route with a given query builder and update all callbacks.
  public void planRouteWithSettings(RoutingQueryBuilder routingQueryBuilder, RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel) {
    // Replacing the held builder means later getters and distance checks use this one.
    mRoutingQueryBuilder = routingQueryBuilder;
    planRoute(mRoutingQueryBuilder, routeCallbacks, routeOptionsModel);
  }

  private void planRoute(RoutingQueryBuilder routingQueryBuilder, RouteCallbacks routeCallbacks, RouteOptionsModel routeOptionsModel) {
    // On the broadcast path the previous request is cancelled, which sends stopped, and then start
    // goes to everyone. A callback that is not registered gets stopped and then start on its own;
    // a registered one gets no start notice.
    if (routeCallbacks == null) {
      cancelRouteRequest();
      onRoutePlanningStart();
    } else if (!mRouteCallbacksList.contains(routeCallbacks)) {
      routeCallbacks.onRoutePlanningStopped();
      routeCallbacks.onRoutePlanningStart();
    }

    // The limit applies only when motorways are avoided for the chosen route type. A route that is
    // too long reports 303 to all registered callbacks and ends planning without any request.
    if (isRouteDistanceTooLong(routeOptionsModel, routeModel -> routeModel.getAvoidOnRouteSelections(routeOptionsModel.getRouteType()).isAvoidMotorways())) {
      onError(303);
      if (routeCallbacks == null) {
        onRoutePlanningStopped();
      } else {
        routeCallbacks.onRoutePlanningStopped();
      }
      return;
    }

    // Avoiding motorways forces 0 alternatives, overriding the preference; this is applied only
    // after the distance check has passed.
    if (routeOptionsModel.getAvoidOnRouteSelections(routeOptionsModel.getRouteType()).isAvoidMotorways()) {
      routingQueryBuilder.alternatives(MOTORWAY_NUMBER_ALTERNATIVE_ROUTES);
    }

    // The field keeps only a request with no callback, so a callback's request never hides it
    // from cancelRouteRequest. Results arrive on the main thread.
    Disposable disposable = mGorRoutingRepository.fetchRoute(routingQueryBuilder, routeOptionsModel)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            response -> {
              // An exception thrown while a callback handles the route is caught and reported as
              // 401, followed by stopped. On success, a caller-supplied callback is not sent
              // stopped.
              try {
                if (routeCallbacks == null) {
                  onRouteUpdated(response);
                  onRoutePlanningStopped();
                } else {
                  routeCallbacks.onRouteUpdated(response);
                }
              } catch (Exception e) {
                onError(401);
                if (routeCallbacks == null) {
                  onRoutePlanningStopped();
                } else {
                  routeCallbacks.onRoutePlanningStopped();
                }
              }
            },
            e -> {
              // HTTP failures report their status code, and any other failure reports 401.
              if (e instanceof HttpException) {
                Response<?> response = ((HttpException) e).response();
                // For a 400 response the body is parsed as TrillingError. If parsing fails the
                // result is null, and plain 400 is reported.
                if (response.code() == TrillingError.BAD_REQUEST) {
                  String errorBody = response.errorBody().string();
                  TrillingError doesNotSupportTrillingErrorBody;
                  try {
                    doesNotSupportTrillingErrorBody = new Gson().fromJson(errorBody, TrillingError.class);
                  } catch (JsonParseException parseException) {
                    doesNotSupportTrillingErrorBody = null;
                  }
                  // A 400 whose description matches the length-limit text is reported as 304
                  // instead of 400.
                  if (doesNotSupportTrillingErrorBody != null && doesNotSupportTrillingErrorBody.isTooFarForTrilling(response.code())) {
                    onError(304);
                  } else {
                    onError(response.code());
                  }
                } else {
                  onError(response.code());
                }
              } else {
                onError(401);
              }
              if (routeCallbacks == null) {
                onRoutePlanningStopped();
              } else {
                routeCallbacks.onRoutePlanningStopped();
              }
            });
    if (routeCallbacks == null) {
      mDisposableGorRoute = disposable;
    }
  }

  private void cancelRouteRequest() {
    // Only a live broadcast request is disposed, so no result or error from it reaches the
    // callbacks afterwards; every registered callback is then told planning stopped.
    if (mDisposableGorRoute != null && !mDisposableGorRoute.isDisposed()) {
      mDisposableGorRoute.dispose();
      onRoutePlanningStopped();
    }
  }

  public boolean isRouteDistanceTooLong(RouteOptionsModel routeOptionsModel, RouteStrategy routeStrategy) {
    // The points are copied so that appending the round-trip start does not change the builder.
    List wayPoints = new ArrayList<>(mRoutingQueryBuilder.getPoints());
    float[] distanceArray = new float[1];
    float totalRouteDistance = 0.0f;

    if (routeOptionsModel.isRoundTripEnabled() && !wayPoints.isEmpty()) {
      // The start point is appended, so [A,B,C] becomes [A,B,C,A].
      wayPoints.add(wayPoints.get(0));
    }

    // Straight-line distances between consecutive points are added up, and the method returns on
    // the first leg that takes the total over the limit. With fewer than two points the loop never
    // runs and the answer is false. For example, with a 100000 m limit, legs of 40000 m and 70000
    // m return true on the second leg.
    for (int i = 0; i < (wayPoints.size() - 1); i++) {
      GorWayPoint wayPointA = (GorWayPoint) wayPoints.get(i);
      GorWayPoint wayPointB = (GorWayPoint) wayPoints.get(i + 1);
      Location.distanceBetween(wayPointA.getLatitude(), wayPointA.getLongitude(),
          wayPointB.getLatitude(), wayPointB.getLongitude(), distanceArray);
      totalRouteDistance += distanceArray[0];

      // The strategy does not depend on the leg, so it gives the same answer on every pass; if it
      // rejects the route, no distance counts as too long.
      if (routeStrategy.isAcceptableRoute(routeOptionsModel) && totalRouteDistance > mAppContext.getResources().getInteger(R.integer.max_thrill_route_length_in_meters)) {
        return true;
      }
    }
    return false;
  }

  synchronized void onRoutePlanningStart() {
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      routeCallbacks.onRoutePlanningStart();
    }
  }

  /**
   * The route is stored before anyone is notified, so a register call made afterwards replays it.
   */
  synchronized void onRouteUpdated(GorRouteResponse routeResponse) {
    mRouteResponse = routeResponse;
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      routeCallbacks.onRouteUpdated(routeResponse);
    }
  }

  synchronized void onRouteCleared() {
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      routeCallbacks.onRouteCleared();
    }
  }

  synchronized void onError(int errorStatus) {
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      routeCallbacks.onError(errorStatus);
    }
  }

  private void onRoutePlanningStopped() {
    for (RouteCallbacks routeCallbacks : mRouteCallbacksList) {
      routeCallbacks.onRoutePlanningStopped();
    }
  }

  /**
   * Gson fills this from a 400 error body, using an error object that holds a description string.
   */
  public class TrillingError {
    static final int BAD_REQUEST = 400;
    static final String DISTANCE = "distances over";
    static final String NOT_SUPPORTED = "not supported.";
    static final String TRILLING = "routeType=thrilling";

    ErrorDescription error;

    /**
     * True only for a 400 response whose description contains all three phrases. A missing error
     * or description gives false.
     */
    boolean isTooFarForTrilling(int responseCode) {
      return responseCode == BAD_REQUEST
          && error != null && error.description != null
          && error.description.contains(TRILLING)
          && error.description.contains(DISTANCE)
          && error.description.contains(NOT_SUPPORTED);
    }

    private class ErrorDescription {
      String description;
    }
  }
}
