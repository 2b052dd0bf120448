/*
 * Keeps the ordered list of route stops for a route planner and mirrors each edit into
 * RouteManager, asking it to plan once at least two stops exist. Most edits build a changed copy
 * of the list and pass it to applyNewWayPoints. That method hands the copy to the manager, asks
 * whether the route is now too long, and then either restores the old list and reports through the
 * presenter or adopts the copy. Stops from the last route result are kept in mLastWayPoints and
 * copied back when route calculation fails. Positions given by the UI count hard waypoints only,
 * while other methods index the full list.
 */
package com.obsatro.mydrive.trafficviewer.presenters.interactors;

import android.location.Location;

import com.google.common.collect.Lists;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.ArrayList;
import java.util.List;

public class RoutesInteractorImpl implements RoutesInteractorContract.InteractorActions {

    /**
     * Registered with the manager in bind and unregistered in unBind.
     */
    private final RouteManager.RouteCallbacks mRouteCallbacks;
    private final RouteManager mRouteManager;
    private RoutesInteractorContract.PresenterActions mPresenterActions;
    /**
     * The current stops, with the start at position 0. applyNewWayPoints and swapRoute replace
     * this list object rather than editing it, so getCurrentWayPoints returns whichever list is
     * current at the time of the call.
     */
    private List<GorWayPoint> mWayPoints = new ArrayList<>();
    /**
     * The stops that belong to the last route result, copied back into mWayPoints by
     * onRouteCalculationError.
     */
    private List<GorWayPoint> mLastWayPoints = new ArrayList<>();
    private GorRouteResponse mLastRouteResponse;
    private RoutePlannerState mRoutePlannerState;
    private RouteOptionsModel mRouteOptionsModel;
    /**
     * Set by updateLastKnownCoordinates; when not null, planRoute(MADMarker) routes from this
     * location.
     */
    private MADCoordinates mLastKnownCoordinates;

    /**
     * The options model starts as null and stays so until updateRouteOptionsModel is first called.
     */
    public RoutesInteractorImpl(RouteManager routeManager, RouteManager.RouteCallbacks routeCallbacks) {
        mRouteCallbacks = routeCallbacks;
        mRouteManager = routeManager;
        mRoutePlannerState = RoutePlannerState.getDefault();
    }

    /**
     * Sets the presenter that the too-long path of applyNewWayPoints reports to, and starts
     * receiving route callbacks.
     */
    @Override
    public void bind(RoutesInteractorContract.PresenterActions presenter) {
        mPresenterActions = presenter;
        mRouteManager.register(mRouteCallbacks);
    }

    @Override
    public void unBind() {
        mRouteManager.unregister(mRouteCallbacks);
        mPresenterActions = null;
    }

    /**
     * Resets the stops, the manager's route and the planner state; mLastWayPoints and the last
     * route response are kept.
     */
    @Override
    public void clear() {
        mWayPoints.clear();
        mRouteManager.clearRoute();
        mRoutePlannerState = RoutePlannerState.getDefault();
    }

    /**
     * Pushes the stops and plans with no check on their count, unlike the edit methods below.
     */
    @Override
    public void planRoute() {
        mRouteManager.setAllRouteStops(mWayPoints);
        mRouteManager.planRoute(mRouteOptionsModel);
    }

    /**
     * With a known location, the current and last stops are both reset to that location alone, and
     * the destination is then inserted as hard field 1. Without one, the destination keeps the
     * existing stops; on an empty list, index 1 exceeds size 0, so addRouteField makes the
     * destination the only stop.
     */
    @Override
    public void planRoute(final MADMarker madMarker) {
        if (mLastKnownCoordinates != null) {
            //We do route GPS->Destination rather than GPS->Stops/Thrills->Destination.
            mWayPoints.clear();
            mWayPoints.add(GorWayPoint.fromCoordinates(mLastKnownCoordinates));
            mLastWayPoints.clear();
            mLastWayPoints.add(GorWayPoint.fromCoordinates(mLastKnownCoordinates));
        }
        GorWayPoint routeDestination = GorWayPoint.fromCoordinates(madMarker.getCoordinates());
        routeDestination.setLocationInfo(madMarker.getLocationInfo());
        // Index 1 keeps a lone destination from passing setRouteStart's lone-start test, which
        // looks for index 0.
        if (mLastKnownCoordinates == null) {
            routeDestination.setIndex(1);
        }
        addRouteField(1, routeDestination);
    }

    /**
     * Works on a copy and goes through the distance check. If the marker is already on the route,
     * any equal waypoint is dropped first. A single remaining stop with index 0 is a start and is
     * replaced: [oldStart] becomes [start]. Otherwise the start is prepended: [dest] becomes
     * [start, dest].
     */
    @Override
    public void setRouteStart(MADMarker madMarker) {
        boolean partOfTheRoute = madMarker.isPartOfTheRoute();
        GorWayPoint gorStart = GorWayPoint.fromCoordinates(madMarker.getCoordinates());
        gorStart.setLocationInfo(madMarker.getLocationInfo());
        gorStart.setIndex(0);
        List<GorWayPoint> waypoints = Lists.newLinkedList(mWayPoints);
        if (partOfTheRoute) {
            waypoints.remove(gorStart);
        }
        if (waypoints.size() == 1 && waypoints.get(0).getIndex() == 0) {
            waypoints.set(0, gorStart);
        } else {
            waypoints.add(0, gorStart);
        }
        applyNewWayPoints(waypoints);
    }

    /**
     * Refills the existing list object in place and pushes it to the manager without planning.
     */
    @Override
    public void setWayPoints(List<GorWayPoint> waypoints) {
        synchronized (mWayPoints) {
            mWayPoints.clear();
            mWayPoints.addAll(waypoints);
            mRouteManager.setAllRouteStops(mWayPoints);
        }
    }

    @Override
    public void setLastWayPoints(List<GorWayPoint> waypoints) {
        synchronized (mWayPoints) {
            mLastWayPoints.clear();
            mLastWayPoints.addAll(waypoints);
        }
    }

    /**
     * The index is checked only against the full list size; removeWayPointByIndex decides how it
     * is read. Planning runs only if at least two stops remain.
     */
    @Override
    public void removeFromRoute(int index) {
        synchronized (mWayPoints) {
            if (index < mWayPoints.size()) {
                removeWayPointByIndex(index);
                mRouteManager.setAllRouteStops(mWayPoints);
                if (mWayPoints.size() > 1) {
                    mRouteManager.planRoute(mRouteOptionsModel);
                }
            }
        }
    }

    /**
     * Removes the first stop with equal coordinates. The break is needed because iteration cannot
     * continue after removing from the list being looped over.
     */
    @Override
    public void removeFromRoute(MADCoordinates coordinate) {
        synchronized (mWayPoints) {
            for (GorWayPoint wayPoint : mWayPoints) {
                if (wayPoint.getCoordinates().equals(coordinate)) {
                    mWayPoints.remove(wayPoint);
                    mRouteManager.setAllRouteStops(mWayPoints);
                    if (mWayPoints.size() > 1) {
                        mRouteManager.planRoute(mRouteOptionsModel);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void swapRoute() {
        synchronized (mWayPoints) {
            // Guava's reverse returns a reversed view backed by the old list, and that view
            // becomes the stop list.
            mWayPoints = Lists.reverse(mWayPoints);
            // Reversing one element changes nothing, so the single stop's own index is swapped
            // instead.
            if (mWayPoints.size() == 1) {
                mWayPoints.get(0).swapIndex();
            }
            mRouteManager.setAllRouteStops(mWayPoints);
            if (mWayPoints.size() > 1) {
                mRouteManager.planRoute(mRouteOptionsModel);
            }
        }
    }

    /**
     * With two or more stops, the new point is inserted near its closest stop and passes through
     * the distance check. With zero or one stop it is appended directly, without that check.
     */
    @Override
    public void addToRoute(MADMarker madMarker) {
        GorWayPoint gorWayPoint = GorWayPoint.fromCoordinates(madMarker.getCoordinates());
        gorWayPoint.setLocationInfo(madMarker.getLocationInfo());
        final int indexToAddAt;
        if (!mWayPoints.isEmpty() && mWayPoints.size() != 1) {
            List<GorWayPoint> waypoints = Lists.newLinkedList(mWayPoints);
            indexToAddAt = calculateClosestRouteStopIndex(madMarker.getCoordinates());
            waypoints.add(indexToAddAt, gorWayPoint);
            applyNewWayPoints(waypoints);
        } else {
            // In case Route has 1 or less way-points.
            mWayPoints.add(gorWayPoint);
            mRouteManager.setAllRouteStops(mWayPoints);
            if (mWayPoints.size() > 1) {
                mRouteManager.planRoute(mRouteOptionsModel);
            }
        }
    }

    /**
     * The index counts hard waypoints only. Example: [A(hard), s, B(hard)] with index 1 gives a
     * hard count of 2, which is not 1. The loop passes A (i becomes 1, position 1) and s (position
     * 2), then finds B with i == 1 and inserts there, giving [A, s, new, B]. If the index equals
     * the hard count, the point is appended. If the index exceeds the full size, the point
     * replaces every stop.
     */
    @Override
    public void addRouteField(int index, GorWayPoint madMarker) {
        if (index <= mWayPoints.size()) {
            List<GorWayPoint> waypoints = Lists.newLinkedList(mWayPoints);
            if (getHardPointCount() != index) {
                int i = 0;
                int position = 0;
                for (GorWayPoint gorWayPoint : waypoints) {
                    if (gorWayPoint.isHard()) {
                        // Breaking right after the insert stops the loop from iterating a list it
                        // has just changed.
                        if (i == index) {
                            waypoints.add(position, madMarker);
                            break;
                        }
                        i++;
                    }
                    position++;
                }
            } else {
                waypoints.add(madMarker);
            }
            applyNewWayPoints(waypoints);
        } else {
            List<GorWayPoint> waypoints = new ArrayList<>();
            waypoints.add(madMarker);
            applyNewWayPoints(waypoints);
        }
    }

    /**
     * Replaces the index-th hard waypoint in a copy. When fewer hard waypoints exist, the copy is
     * reapplied unchanged.
     */
    @Override
    public void editRouteField(int index, GorWayPoint madMarker) {
        if (index < mWayPoints.size()) {
            List<GorWayPoint> waypoints = Lists.newLinkedList(mWayPoints);
            int i = 0;
            int position = 0;
            for (GorWayPoint gorWayPoint : waypoints) {
                if (gorWayPoint.isHard()) {
                    if (i == index) {
                        waypoints.set(position, madMarker);
                        break;
                    }
                    i++;
                }
                position++;
            }
            applyNewWayPoints(waypoints);
        }
    }

    /**
     * The candidate list must reach the manager before the length check, because the check is made
     * against what the manager holds; thrill options are passed as the predicate.
     */
    private void applyNewWayPoints(List<GorWayPoint> waypoints) {
        mRouteManager.setAllRouteStops(waypoints);
        if (mRouteManager.isRouteDistanceTooLong(mRouteOptionsModel, RouteOptionsModel::isThrill)) {
            // The manager is given back the old stops, and mWayPoints is left unchanged.
            mRouteManager.setAllRouteStops(mWayPoints);
            if (mWayPoints != null && mWayPoints.size() > 1) {
                mPresenterActions.showRouteViewPanel();
            }
            // The dialog's click listener does nothing; this path needs a bound presenter.
            mPresenterActions.showRouteTooLongErrorDialog((dialog, which) -> { });
        } else {
            // The candidate copy becomes the stop list object itself.
            mWayPoints = waypoints;
            if (mWayPoints.size() > 1) {
                mRouteManager.planRoute(mRouteOptionsModel);
            } else {
                // With one point or none there is nothing to plan. The contents of
                // mLastWayPoints are replaced with a copy, not swapped in.
                mLastWayPoints.clear();
                mLastWayPoints.addAll(Lists.newArrayList(mWayPoints));
            }
        }
    }

    /**
     * Both indices address the full list. Example: for [A, B, C], moveRouteStop(0, 2) removes A to
     * leave [B, C] and then inserts it at 2, giving [B, C, A]. Planning always runs.
     */
    @Override
    public void moveRouteStop(int widgetIndex, int routeStopIndex) {
        synchronized (mWayPoints) {
            GorWayPoint remove = mWayPoints.remove(widgetIndex);
            mWayPoints.add(routeStopIndex, remove);
            mRouteManager.setAllRouteStops(mWayPoints);
            mRouteManager.planRoute(mRouteOptionsModel);
        }
    }

    @Override
    public RoutePlannerState getRoutePlannerState() {
        return mRoutePlannerState;
    }

    @Override
    public boolean isRoutePlannerModeActive() {
        return mRoutePlannerState.isRoutePlannerModeActive();
    }

    @Override
    public void updateRoutePlannerState(boolean routePlannerButtonEnabled) {
        // Example: with three stops this passes true, true, 3 and the hard count.
        mRoutePlannerState.updateState(routePlannerButtonEnabled,
                !mWayPoints.isEmpty(),
                mWayPoints.size() > 1,
                mWayPoints.size(),
                getHardPointCount()
        );
    }

    @Override
    public GorRouteResponse getCurrentRoute() {
        return mLastRouteResponse;
    }

    @Override
    public void setCurrentRoute(GorRouteResponse response, List<GorWayPoint> gorWayPoints) {
        mLastRouteResponse = response;
        synchronized (mLastWayPoints) {
            mLastWayPoints.clear();
            if (gorWayPoints != null) {
                mLastWayPoints.addAll(gorWayPoints);
            }
        }
    }

    /**
     * Replans only when the model is new by equals; the first call always plans, because the field
     * starts as null.
     */
    @Override
    public void updateRouteOptionsModel(RouteOptionsModel newModel) {
        if (mRouteOptionsModel == null || !mRouteOptionsModel.equals(newModel)) {
            mRouteOptionsModel = newModel;
            planRoute();
        }
    }

    /**
     * Reads the options model, which only updateRouteOptionsModel sets.
     */
    @Override
    public boolean isRoundTrip() {
        return mRouteOptionsModel.isThrill() && mRouteOptionsModel.isRoundTripEnabled();
    }

    @Override
    public void updateLastKnownCoordinates(MADCoordinates lastKnownCoordinates) {
        mLastKnownCoordinates = lastKnownCoordinates;
    }

    private int getHardPointCount() {
        int hardPoints = 0;
        synchronized (mWayPoints) {
            for (GorWayPoint gorWayPoint : mWayPoints) {
                if (gorWayPoint.isHard()) {
                    hardPoints++;
                }
            }
        }
        return hardPoints;
    }

    /**
     * Returns an insertion position and uses Location.distanceBetween, in metres, to each stop. It
     * defaults to 1 when the coordinates are null. Example: for stops A, B, C with the point
     * nearest B (1), position 0 is never compared, so prevDistance stays at MAX. Because C is
     * nearer than MAX, the method returns 2 and the point goes between B and C. When the point is
     * nearest A, it returns 1, so the start is not displaced. When it is nearest C, position 3 is
     * out of range and it returns 2, just before the end.
     */
    private int calculateClosestRouteStopIndex(MADCoordinates newCoordinates) {
        final int indexToAdd;

        float[] result = new float[1];
        float minDistance = Float.MAX_VALUE;
        float prevDistance = Float.MAX_VALUE;
        int oldClosestIndex = 1;

        if (newCoordinates == null) {
            return oldClosestIndex;
        }

        List<Float> distances = new ArrayList<>(mWayPoints.size());
        for (int i = 0; i < mWayPoints.size(); i++) {
            GorWayPoint gorWayPoint = mWayPoints.get(i);
            if (gorWayPoint != null) {
                Location.distanceBetween(newCoordinates.getLatitude(), newCoordinates.getLongitude(),
                        gorWayPoint.getLatitude(), gorWayPoint.getLongitude(), result);
                distances.add(result[0]);
                if (result[0] < minDistance) {
                    minDistance = result[0];
                    oldClosestIndex = i;
                }
            }
        }

        indexToAdd = oldClosestIndex;
        int prevIndex = indexToAdd - 1;
        // The start (position 0) is never taken as the previous neighbour.
        if (prevIndex > 0) {
            float distance = distances.get(prevIndex);
            if (distance < Float.MAX_VALUE) {
                prevDistance = distance;
            }
        }

        int nextIndex = indexToAdd + 1;
        if (nextIndex < mWayPoints.size() && distances.get(nextIndex) < prevDistance) {
            return nextIndex;
        }
        return indexToAdd;
    }

    @Override
    public List<GorWayPoint> getCurrentWayPoints() {
        return mWayPoints;
    }

    /**
     * Copies the last result's stops back without planning.
     */
    @Override
    public void onRouteCalculationError() {
        setWayPoints(mLastWayPoints);
    }

    /**
     * A null model, a non-thrill non-fastest model, or a thrill model that is neither car nor
     * motorbike all fall through to "fastest".
     */
    @Override
    public String getAnalyticsLabel() {
        if (mRouteOptionsModel != null) {
            if (mRouteOptionsModel.isThrill()) {
                if (mRouteOptionsModel.isCar()) {
                    return "thrill_car";
                } else if (mRouteOptionsModel.isMotorbike()) {
                    return "thrill_motorcycle";
                }
            } else if (mRouteOptionsModel.isFastest()) {
                if (mRouteOptionsModel.isCar()) {
                    return "fastest_car";
                } else if (mRouteOptionsModel.isMotorbike()) {
                    return "fastest_motorcycle";
                } else {
                    return "fastest_truck";
                }
            }
        }
        return "fastest";
    }

    /**
     * Uses one-off pedestrian options with no alternatives and no traffic, so the stored options
     * model is untouched. The two points replace the stop list before planning.
     */
    @Override
    public void planPedestrianRoute(final MADCoordinates start, final MADCoordinates destination) {
        final RouteOptionsModel pedestrianRouteOptions = new RouteOptionsModel();
        pedestrianRouteOptions.setTravelMode(TravelMode.PEDESTRIAN);

        final RoutingQueryBuilder pedestrianQueryBuilder = RoutingQueryBuilder.createBuilder();
        pedestrianQueryBuilder.points(start, destination);
        pedestrianQueryBuilder.alternatives(0);
        pedestrianQueryBuilder.traffic(false);

        final List<GorWayPoint> gorWayPoints = new ArrayList<>();
        gorWayPoints.add(new GorWayPoint(start.getLatitude(), start.getLongitude()));
        gorWayPoints.add(new GorWayPoint(destination.getLatitude(), destination.getLongitude()));

        setWayPoints(gorWayPoints);
        mRouteManager.planRouteWithSettings(pedestrianQueryBuilder, null, pedestrianRouteOptions);
    }

    /**
     * With two or three hard points, index 0 removes every stop before the second hard point. For
     * [S, x, H, y, E], that leaves [H, y, E]. Index 2 removes every stop after it, leaving [S, x,
     * H]. Any other index is read as a hard-point position and removed by coordinates. Otherwise
     * the index removes from the full list.
     */
    private void removeWayPointByIndex(int indexToRemove) {
        List<GorWayPoint> gorWayPointList = getHardWayPointsOnly();
        if (isOneIntermediateHardPointLeft(gorWayPointList)) {
            if (isStartWayPoint(indexToRemove)) {
                removeWayPointsFromSegment(0, mWayPoints.indexOf(gorWayPointList.get(1)) - 1, indexToRemove);
            } else if (isEndWayPoint(indexToRemove)) {
                removeWayPointsFromSegment(mWayPoints.indexOf(gorWayPointList.get(1)) + 1, mWayPoints.size() - 1, indexToRemove);
            } else {
                removeFromRoute(gorWayPointList.get(indexToRemove).getCoordinates());
            }
        } else {
            mWayPoints.remove(indexToRemove);
        }
    }

    /**
     * True for two or three hard waypoints.
     */
    private boolean isOneIntermediateHardPointLeft(List<GorWayPoint> gorWayPointList) {
        return gorWayPointList.size() > 1 && gorWayPointList.size() <= 3;
    }

    private List<GorWayPoint> getHardWayPointsOnly() {
        List<GorWayPoint> gorWayPointList = new ArrayList<>();

        for (GorWayPoint wayPoint : mWayPoints) {
            if (wayPoint.isHard()) {
                gorWayPointList.add(wayPoint);
            }
        }

        return gorWayPointList;
    }

    private boolean isStartWayPoint(int indexToRemove) {
        return indexToRemove == 0;
    }

    private boolean isEndWayPoint(int indexToRemove) {
        // Position 2 is the last of three hard waypoints.
        return indexToRemove == 2;
    }

    /**
     * The range is inclusive. Points are collected first and removed afterwards, so earlier
     * removals do not shift the indices still to be read. removeAll drops every element equal to a
     * collected one. A negative bound falls back to plain removal at indexToRemove.
     */
    private void removeWayPointsFromSegment(int startIndex, int endIndex, int indexToRemove) {
        if (startIndex < 0 || endIndex < 0) {
            mWayPoints.remove(indexToRemove);
        } else {
            List<GorWayPoint> pointsToBeRemoved = new ArrayList<>();
            for (int i = startIndex; i <= endIndex; i++) {
                pointsToBeRemoved.add(mWayPoints.get(i));
            }

            mWayPoints.removeAll(pointsToBeRemoved);
        }
    }
}
