/*
 * Plans driving and walking routes through a routing repository and broadcasts planning start,
 * stop, result, clear and error events to registered RouteCallbacks. One RoutingQueryBuilder holds
 * the current stops and options. The reset, stop-setting and public planRoute methods mutate or
 * replace it, and every public planRoute ends in the private planRoute. That method checks a
 * distance limit, fetches on an io thread and delivers on the main thread. A request without an
 * external callback cancels the previous one, updates the stored route and reaches all registered
 * callbacks; a request with an external callback sends its route only to that callback.
 */
package com.obsatro.mydrive.route;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obsatro.gor.GorRepositoriesFactory;
import com.obsatro.gor.GorRoutingRepository;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.mvp.R;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.TravelMode;
import com.obsatro.mydrive.utils.Preferences;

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
    public static final int MAX_ROUTE_HARD_STOPS = 30;
    public static final int MAX_ROUTE_STOPS = 150;
    public static final int DEFAULT_NUMBER_ALTERNATIVE_ROUTES = 2;
    public static final int MOTORWAY_NUMBER_ALTERNATIVE_ROUTES = 0;

    /**
     * Registered listeners in insertion order, without duplicates; register, unregister and most
     * notifiers lock on this instance while touching it.
     */
    private final List<RouteCallbacks> mRouteCallbacksList = new ArrayList<>();
    private final Context mAppContext;
    private GorRoutingRepository mGorRoutingRepository;
    /**
     * Last route delivered to the registered callbacks; it is replayed to each callback passed to
     * register and reset to null by clearRoute.
     */
    private GorRouteResponse mRouteResponse;
    /**
     * Pending request started without an external callback; cancelRouteRequest disposes it.
     */
    private Disposable mDisposableGorRoute;
    /**
     * Current stops and query options; the reset methods and planRouteWithSettings replace it, and
     * the other plan calls mutate it in place.
     */
    private RoutingQueryBuilder mRoutingQueryBuilder;

    public RouteManagerImpl(final Context applicationContext) {
        mAppContext = applicationContext;
        mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
        // The repository is bound once to a key from the string resources, and every fetch goes
        // through it.
        mGorRoutingRepository = GorRepositoriesFactory.getGorRoutingRepository(applicationContext.getString(R.string.tt_online_routing_key));
    }

    @Override
    public synchronized void register(@NonNull final RouteCallbacks callbacks) {
        if (!mRouteCallbacksList.contains(callbacks)) {
            mRouteCallbacksList.add(callbacks);
        }
        if (mRouteResponse != null) {
            callbacks.onRouteUpdated(mRouteResponse);
        }
    }

    @Override
    public synchronized void unregister(@NonNull final RouteCallbacks callbacks) {
        mRouteCallbacksList.remove(callbacks);
    }

    @Override
    public void resetRoutePlan() {
        // Starts a fresh query with traffic and the saved alternative-route count, default 2,
        // dropping all stops of the previous plan.
        mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
        final int alternatives = Preferences.getIntegerPreference(mAppContext, "pref_nr_alternative_routes", DEFAULT_NUMBER_ALTERNATIVE_ROUTES);
        mRoutingQueryBuilder.traffic(true).alternatives(alternatives);
    }

    @Override
    public void resetPedestrianRoutePlan() {
        // Fresh pedestrian query with no traffic and no alternatives.
        mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
        mRoutingQueryBuilder.travelMode(TravelMode.PEDESTRIAN)
                            .traffic(false)
                            .alternatives(0);

    }

    @Override
    public void setAllRouteStops(@NonNull List<GorWayPoint> wayPoints) {
        mRoutingQueryBuilder.wayPoints(wayPoints);
        addAlternativesToRoutingQueryBuilder();
        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            for (int i = 0; i < mRoutingQueryBuilder.getNumberOfPoints(); ++i) {
                callbacks.onRouteStopUpdated(i, 1 + i == mRoutingQueryBuilder.getNumberOfPoints());
            }
            callbacks.onWayPointsChanged(wayPoints);
        }
    }

    /**
     * More than two points get 0 alternatives; two or fewer use the preference, so 2 stops with no
     * saved preference get 2 alternatives.
     */
    private void addAlternativesToRoutingQueryBuilder() {
        if (mRoutingQueryBuilder.getNumberOfPoints() > 2) {
            mRoutingQueryBuilder.alternatives(MOTORWAY_NUMBER_ALTERNATIVE_ROUTES);
        } else {
            final int alternatives = Preferences.getIntegerPreference(mAppContext, "pref_nr_alternative_routes", DEFAULT_NUMBER_ALTERNATIVE_ROUTES);
            mRoutingQueryBuilder.alternatives(alternatives);
        }
    }

    @Override
    public MADCoordinates getRouteStopCoordinates(int index) {
        return mRoutingQueryBuilder.getRoutePointCoordinates(index);
    }

    @Override
    public int getNumberOfRouteHardStops() {
        return mRoutingQueryBuilder.getNumberOfHardPoints();
    }

    @Override
    public int getNumberOfRouteStops() {
        return mRoutingQueryBuilder.getNumberOfPoints();
    }

    @Override
    public void clearRoute() {
        cancelRouteRequest();
        if (mRouteResponse != null) {
            mRouteResponse = null;
            onRouteCleared();
        }
    }

    @Override
    public void planRoute(@NonNull MADCoordinates source, @NonNull MADCoordinates destination,
                          boolean withTraffic, @Nullable Date departAt, @Nullable Date arriveAt, @Nullable ComputeTravelTime travelTime,
                          int alternatives, @Nullable RouteCallbacks callbacks, @NonNull RouteOptionsModel options) {
        planRoute(Arrays.asList(source, destination), withTraffic,
                departAt, arriveAt, travelTime, callbacks,
                TravelMode.CAR, alternatives, options);
    }

    @Override
    public void planRoute(@Nullable RouteOptionsModel options) {
        if (mRoutingQueryBuilder.canBuildRoutePlan()) {
            mRoutingQueryBuilder.computeTravelTime(ComputeTravelTime.NONE).travelMode(TravelMode.CAR);
            planRoute(mRoutingQueryBuilder, null, options);
        }
    }

    @Override
    public void planRoute(@NonNull List<MADCoordinates> locations,
                          boolean withTraffic, @Nullable Date departAt, @Nullable Date arriveAt,
                          @Nullable ComputeTravelTime travelTime, @Nullable RouteCallbacks callbacks,
                          TravelMode travelMode, int alternatives, @NonNull RouteOptionsModel options) {
        // A null travel time becomes NONE.
        ComputeTravelTime computeTravelTime = travelTime;
        if (computeTravelTime == null) {
            computeTravelTime = ComputeTravelTime.NONE;
        }
        // Overwrites points and options on the shared builder, so later stop getters reflect this
        // request even when an external callback receives the result.
        mRoutingQueryBuilder.points(locations.toArray(new MADCoordinates[locations.size()]))
                            .traffic(withTraffic).departAt(departAt).arriveAt(arriveAt).travelMode(travelMode).computeTravelTime(computeTravelTime)
                            .alternatives(alternatives);
        planRoute(mRoutingQueryBuilder, callbacks, options);
    }

    @Override
    public void planRouteWithSettings(@NonNull RoutingQueryBuilder builder, @Nullable RouteCallbacks callbacks,
                                      @NonNull RouteOptionsModel options) {
        // Adopts the caller's builder as the current plan; later stop getters and
        // planRoute(options) read from it.
        mRoutingQueryBuilder = builder;
        planRoute(mRoutingQueryBuilder, callbacks, options);
    }

    /**
     * Fetches a route for the query of the given builder.
     *
     * @param builder          Contains query parameters such as the destination.
     * @param externalCallback When set, only this callback gets the result and the stored route is not updated.
     */
    private void planRoute(@NonNull final RoutingQueryBuilder builder, @Nullable final RouteCallbacks externalCallback,
                           @NonNull final RouteOptionsModel options) {
        // Without an external callback, the previous stored request is cancelled first, which
        // sends stop if it was still running; only then does start go to every registered
        // callback.
        if (externalCallback == null) {
            cancelRouteRequest();
            onRoutePlanningStart();
        } else if (!mRouteCallbacksList.contains(externalCallback)) {
            externalCallback.onRoutePlanningStopped();
            externalCallback.onRoutePlanningStart();

        }

        // The strategy accepts whenever avoid-motorways is chosen for the current route type, so
        // the limit only applies then. Distance is measured on mRoutingQueryBuilder, which every
        // caller here passes as builder.
        final boolean avoidMotorways = isRouteDistanceTooLong(options, options2 -> options2.getAvoidOnRouteSelections(options2.getRouteType()).isAvoidMotorways());
        if (avoidMotorways) {
            // Error 303 goes to the registered callbacks and stop goes to the requester; no
            // request is sent.
            onError(303);
            if (externalCallback == null) {
                onRoutePlanningStopped();
            } else {
                externalCallback.onRoutePlanningStopped();
            }
            return;
        }

        if (options.getAvoidOnRouteSelections(options.getRouteType()).isAvoidMotorways()) {
            // Avoiding motorways forces zero alternatives on the builder.
            builder.alternatives(MOTORWAY_NUMBER_ALTERNATIVE_ROUTES);
        }

        // The fetch runs on an io thread, and both handlers run on the main thread.
        final Disposable disposable = mGorRoutingRepository.fetchRoute(builder, options)
                                                   .subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .subscribe(gorRouteResponse -> {
                                                       try {
                                                           // An external callback gets the route alone:
                                                           // mRouteResponse stays unchanged and no stop is sent
                                                           // on success.
                                                           if (externalCallback != null) {
                                                               externalCallback.onRouteUpdated(gorRouteResponse);
                                                           } else {
                                                               onRouteUpdated(gorRouteResponse);
                                                               onRoutePlanningStopped();
                                                           }
                                                       } catch (final Exception e) {
                                                           // An exception thrown by a callback while handling
                                                           // the route is reported as 401.
                                                           onError(401);
                                                           if (externalCallback == null) {
                                                               onRoutePlanningStopped();
                                                           } else {
                                                               externalCallback.onRoutePlanningStopped();
                                                           }
                                                       }
                                                   }, throwable -> {
                                                       if (throwable instanceof HttpException) {
                                                           final Response response = ((HttpException) throwable).response();
                                                           // A 400 body is parsed as TrillingError; unparsable
                                                           // JSON leaves it null, and the plain code 400 is
                                                           // then reported.
                                                           if (response.code() == 400) {
                                                               final String trillingErrorJson = response.errorBody().string();
                                                               final Gson gson = new Gson();
                                                               TrillingError trillingError;
                                                               try {
                                                                   trillingError = gson.fromJson(trillingErrorJson, TrillingError.class);
                                                               } catch (final JsonParseException parseException) {
                                                                   trillingError = null;
                                                               }
                                                               // Matching thrilling-distance text is reported as
                                                               // 304 instead of 400.
                                                               if (trillingError != null && trillingError.isTooFarForTrilling(response.code())) {
                                                                   onError(304);
                                                               } else {
                                                                   onError(response.code());
                                                               }
                                                           } else {
                                                               // Other HTTP failures report their status code; for
                                                               // example, a 500 response calls onError(500).
                                                               onError(response.code());
                                                           }
                                                       } else {
                                                           // Any non-HTTP failure is reported as 401.
                                                           onError(401);
                                                       }
                                                       // Every failure path ends with stop to the
                                                       // requester, after the error.
                                                       if (externalCallback == null) {
                                                           onRoutePlanningStopped();
                                                       } else {
                                                           externalCallback.onRoutePlanningStopped();
                                                       }
                                                   });
        // Only a request without an external callback is kept, so cancelRouteRequest still reaches
        // it while an external request runs.
        if (externalCallback == null) {
            mDisposableGorRoute = disposable;
        }
    }

    /**
     * Only a still-live stored request is disposed and followed by stop; a finished or absent
     * request causes no notification.
     */
    private void cancelRouteRequest() {
        if (mDisposableGorRoute != null && !mDisposableGorRoute.isDisposed()) {
            mDisposableGorRoute.dispose();
            onRoutePlanningStopped();
        }
    }

    @Override
    public boolean isRouteDistanceTooLong(@NonNull RouteOptionsModel options, RouteStrategy isAcceptableRoute) {
        // The points are copied, so the round-trip closing point never enters the builder.
        final List<GorWayPoint> points = new ArrayList<>(mRoutingQueryBuilder.getPoints());
        final float[] distance = new float[1];
        float totalDistanceInMeters = 0;
        if (options.isRoundTripEnabled() && !points.isEmpty()) {
            // add start or origin to round trip
            points.add(points.get(0));
        }
        for (int i = 0; i < points.size() - 1; i++) {
            final GorWayPoint start = points.get(i);
            final GorWayPoint end = points.get(i + 1);
            Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(),
                    end.getLongitude(), distance);
            totalDistanceInMeters += distance[0];
            if (isAcceptableRoute.isAcceptableRoute(options) &&
                totalDistanceInMeters > mAppContext.getResources().getInteger(R.integer.max_thrill_route_length_in_meters)) {
                return true;
            }
        }
        return false;
    }

    synchronized void onRoutePlanningStart() {
        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            callbacks.onRoutePlanningStart();
        }
    }

    synchronized void onRouteUpdated(@NonNull final GorRouteResponse response) {
        // The route is stored before notifying, so register can replay it to later callbacks.
        mRouteResponse = response;

        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            callbacks.onRouteUpdated(response);
        }
    }

    synchronized void onRouteCleared() {
        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            callbacks.onRouteCleared();
        }
    }

    /**
     * Errors go only to registered callbacks, also for requests that have an external callback.
     */
    synchronized void onError(final int statusCode) {
        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            callbacks.onError(statusCode);
        }
    }

    private void onRoutePlanningStopped() {
        for (RouteCallbacks callbacks : mRouteCallbacksList) {
            callbacks.onRoutePlanningStopped();
        }
    }

    /**
     * Gson target for a 400 body shaped as an error object holding a description string.
     */
    public class TrillingError {
        static final int BAD_REQUEST = 400;
        static final String TRILLING = "routeType=thrilling";
        static final String DISTANCE = "distances over";
        static final String NOT_SUPPORTED = "not supported.";
        ErrorDescription error;

        /**
         * True only for status 400 with a description containing all three fragments; a missing
         * error or description gives false.
         */
        boolean isTooFarForTrilling(final int httpErrorCode) {
            return httpErrorCode == BAD_REQUEST &&
                   error != null && error.description != null &&
                   error.description.contains(TRILLING) &&
                   error.description.contains(DISTANCE) &&
                   error.description.contains(NOT_SUPPORTED);
        }

        private class ErrorDescription {
            String description;
        }
    }
}
