package com.obsatro.mydrive.trafficviewer.model;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

import io.reactivex.Observable;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Describes a certain route that is to be followed or already followed. E.g. which route is currently selected and what the different possible routes are.
 */
@ParametersAreNonnullByDefault
public final class RoutePlan {

    private final ArrayList<Itinerary> mRoutes = new ArrayList<>();
    /**
     * BehaviorRelay replays the latest selected route to each new subscriber, so a subscriber
     * immediately receives the current selection.
     */
    private final BehaviorRelay<Itinerary> mSelectedRouteChangedRelay = BehaviorRelay.create();
    private final TravelMode mType;
    private Itinerary mCurrentlySelectedRoute;

    public RoutePlan(final ArrayList<Itinerary> routes, final TravelMode type) {
        mRoutes.addAll(routes);
        mType = type;
        // The first route is selected initially, so the list must hold at least one route; an
        // empty list throws IndexOutOfBoundsException here.
        setCurrentRoute(mRoutes.get(0));
    }

    /**
     * Sets the currently selected route.
     *
     * @param route Route to which the plan is set.
     * @return {@code true} iff the selected route changed
     */
    public boolean setCurrentRoute(final Itinerary route) {
        // Only routes held by this plan can be selected; membership is decided by equals.
        if (!mRoutes.contains(route)) {
            throw new IllegalArgumentException("Given route is not one of the possible alternatives in the route plan");
        }

        final boolean changed = !route.equals(mCurrentlySelectedRoute);
        mCurrentlySelectedRoute = route;
        // The relay emits even when the route did not change, so subscribers may receive the same
        // route twice; only the return value reports a change.
        mSelectedRouteChangedRelay.accept(route);
        return changed;
    }

    public Itinerary getRoute(final int index) {
        return mRoutes.get(index);
    }

    /**
     * Returns the {@link RouteIndex} of the given {@code route}.
     *
     * @param route Route.
     * @return {@link RouteIndex} of the given {@code route}.
     */
    public RouteIndex getRouteIndex(final Itinerary route) {
        // Only the first three positions have a named index; a route not in the plan (indexOf
        // gives -1) or at position 3 or later maps to UNKNOWN.
        switch (mRoutes.indexOf(route)) {
        case 0:
            return RouteIndex.PRIMARY;
        case 1:
            return RouteIndex.ALTERNATIVE_1;
        case 2:
            return RouteIndex.ALTERNATIVE_2;
        default:
            return RouteIndex.UNKNOWN;
        }
    }

    /**
     * @return an observable that one can subscribe to, to get updates when the selected route has changed
     */
    public Observable<Itinerary> getSelectedRouteObservable() {
        return mSelectedRouteChangedRelay;
    }

    public int getNumberOfRoutes() {
        return mRoutes.size();
    }

    /**
     * Returns the type of this route.
     *
     * @return Type of this route.
     */
    public TravelMode getType() {
        return mType;
    }

    /**
     * Returns the currently selected route.
     *
     * @return Currently selected route.
     */
    public Itinerary getCurrentlySelectedRoute() {
        return mCurrentlySelectedRoute;
    }

    /**
     * Enum containing index of a route. (first, alternative, second alternative)
     */
    public enum RouteIndex {
        PRIMARY,
        ALTERNATIVE_1,
        ALTERNATIVE_2,
        UNKNOWN
    }

    public enum TravelMode {
        CAR, PEDESTRIAN
    }
}
