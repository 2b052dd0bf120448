/*
 * Implements RouteManager without planning any route: every planRoute overload and clearRoute do
 * nothing, and isRouteDistanceTooLong always returns false. Registered callbacks only ever receive
 * onError, fired through planCarRouteWithError. Stop setters and getters work on a held
 * RoutingQueryBuilder. The reset methods replace that builder with a new one, and setAllRouteStops
 * then adds waypoints and adjusts alternatives.
 */
package com.obsatro.mydrive.route;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.TravelMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MockRouteManagerImpl implements RouteManager {

    /**
     * Read and changed only inside register, unregister and onError, which all hold the instance
     * lock.
     */
    private final List<RouteCallbacks> mRouteCallbacksList = new ArrayList<>();

    public MockRouteManagerImpl() {
    }

    @Override
    public synchronized void register(final RouteCallbacks routeCallbacks) {
        // contains uses equals, so registering the same callback twice keeps a single entry, and
        // that callback is notified once.
        if(!mRouteCallbacksList.contains(routeCallbacks)) {
            mRouteCallbacksList.add(routeCallbacks);
        }
    }

    @Override
    public synchronized void unregister(final RouteCallbacks routeCallbacks) {
        mRouteCallbacksList.remove(routeCallbacks);
    }

    /**
     * Delivers the code synchronously on the calling thread to every callback registered at that
     * moment.
     */
    public void planCarRouteWithError(final int resultCode) {
        onError(resultCode);
    }

    /**
     * Iterates over a copy of the list, so a callback may register or unregister from inside
     * onError; such changes apply from the next error.
     */
    synchronized void onError(final int resultCode) {
        for (final RouteManager.RouteCallbacks routeCallbacks : new ArrayList<>(mRouteCallbacksList)) {
            routeCallbacks.onError(resultCode);
        }
    }

    @Override
    public void clearRoute() {

    }

    /**
     * Public and not guarded by the callback lock. It starts as a fresh builder, and only the
     * reset methods apply traffic and alternatives settings.
     */
    public RoutingQueryBuilder mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();

    @Override
    public boolean isRouteDistanceTooLong(final RouteOptionsModel options, RouteStrategy routeStrategy) {
        return false;
    }

    @Override
    public void resetRoutePlan() {
        // Replacing the builder drops any earlier waypoints; car plans ask for traffic and two
        // alternatives.
        mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
        mRoutingQueryBuilder.traffic(true).alternatives(2);
    }

    @Override
    public void resetPedestrianRoutePlan() {
        mRoutingQueryBuilder = RoutingQueryBuilder.createBuilder();
        mRoutingQueryBuilder.travelMode(TravelMode.PEDESTRIAN).traffic(false).alternatives(0);
    }

    @Override
    public void setAllRouteStops(final List<GorWayPoint> wayPoints) {
        // Waypoints must be set before alternatives are chosen, because the choice reads the point
        // count. As a result, a two-point pedestrian plan ends up with two alternatives despite
        // its reset.
        mRoutingQueryBuilder.wayPoints(wayPoints);
        addAlternativesToRoutingQueryBuilder();
    }

    /**
     * Example: a start and destination only gives 2 points and 2 alternatives, while one stop
     * between them gives 3 points and 0.
     */
    private void addAlternativesToRoutingQueryBuilder() {
        // Routes with intermediate stops get no alternatives
        if (mRoutingQueryBuilder.getNumberOfPoints() > 2) {
            mRoutingQueryBuilder.alternatives(0);
        } else {
            mRoutingQueryBuilder.alternatives(2);
        }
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
    public MADCoordinates getRouteStopCoordinates(int stopIndex) {
        return mRoutingQueryBuilder.getRoutePointCoordinates(stopIndex);
    }

    /**
     * Like the other planRoute overloads here, this one sends no callback any start, update or
     * completion event.
     */
    @Override
    public void planRoute(@Nullable RouteOptionsModel optionsModel) {

    }

    @Override
    public void planRoute(@NonNull MADCoordinates destinationPoint, @NonNull MADCoordinates currentLocation, boolean isHardStop, @Nullable Date departTime, @Nullable Date arrivalTime, @Nullable RoutingQueryBuilder.ComputeTravelTime travelTime, int maxAlternatives, @Nullable final RouteCallbacks callbacks, @Nullable RouteOptionsModel routeOptions) {

    }

    @Override
    public void planRoute(@NonNull final List<MADCoordinates> points, boolean showGlobalTraffic, @Nullable Date departTime, @Nullable Date arrivalTime, @Nullable RoutingQueryBuilder.ComputeTravelTime travelTime, @Nullable RouteCallbacks callbacks, TravelMode travelMode, int maxAlternatives, RouteOptionsModel routeOptions) {

    }

    @Override
    public void planRouteWithSettings(@NonNull final RoutingQueryBuilder routingQueryBuilder, @Nullable final RouteCallbacks callbacks, @Nullable RouteOptionsModel routeOptions) {

    }

}
