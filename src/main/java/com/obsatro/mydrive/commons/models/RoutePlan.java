package com.obsatro.mydrive.commons.models;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

import io.reactivex.Observable;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The route list is fixed at construction, and only the selection changes afterwards.
 */
@ParametersAreNonnullByDefault
public final class RoutePlan
{

    private final ArrayList<Itinerary> mRoutes = new ArrayList<>();
    private final TravelMode mType;
    private final BehaviorRelay<Itinerary> mSelectedRouteChangedRelay = BehaviorRelay.create();
    private Itinerary mCurrentlySelectedRoute;

    /**
     * Constructs a RoutePlan with an ordered list of Itineraries, from primary to tertiary plan,
     * and a TravelMode.
     *
     * @param routes List of ordered possible routes
     * @param type   The travel mode belonging to these routes
     */
    public RoutePlan(ArrayList<Itinerary> routes, TravelMode type)
    {
        // The routes are copied into this plan's own list. An empty list throws
        // IndexOutOfBoundsException at get(0).
        mRoutes.addAll(routes);
        mType = type;
        // The first route is selected at once, so the relay always holds a value.
        setCurrentRoute(mRoutes.get(0));
    }

    /**
     * Checks if the provided route is actually available for this route plan.
     *
     * @param route the candidate route
     * @return true if the provided route differs from the currently selected route
     */
    public boolean setCurrentRoute(Itinerary route)
    {

        // Membership uses Itinerary.equals.
        if (!mRoutes.contains(route))
        {
            throw new IllegalArgumentException(
                    "Given route is not one of the possible alternatives in the route plan");
        }

        // On the constructor's call the previous selection is null, so this returns true.
        boolean routeChanged = !route.equals(mCurrentlySelectedRoute);
        mCurrentlySelectedRoute = route;
        // Emits even when the route is unchanged, so subscribers can receive repeated values.
        mSelectedRouteChangedRelay.accept(mCurrentlySelectedRoute);
        return routeChanged;
    }

    public Itinerary getRoute(int index)
    {
        return mRoutes.get(index);
    }

    /**
     * Only positions 0 to 2 have names. Index 3 or higher, or -1 for an absent route, gives
     * UNKNOWN.
     */
    public RouteIndex getRouteIndex(Itinerary route)
    {
        RouteIndex result;

        int index = mRoutes.indexOf(route);
        switch (index)
        {
            case 0:
                result = RouteIndex.PRIMARY;
                break;
            case 1:
                result = RouteIndex.ALTERNATIVE_1;
                break;
            case 2:
                result = RouteIndex.ALTERNATIVE_2;
                break;
            default:
                result = RouteIndex.UNKNOWN;
                break;
        }

        return result;
    }

    /**
     * BehaviorRelay replays the latest selection to each new subscriber.
     */
    public Observable<Itinerary> getSelectedRouteObservable()
    {
        return mSelectedRouteChangedRelay;
    }

    public int getNumberOfRoutes()
    {
        return mRoutes.size();
    }

    public TravelMode getType()
    {
        return mType;
    }

    public Itinerary getCurrentlySelectedRoute()
    {
        return mCurrentlySelectedRoute;
    }

    public enum RouteIndex
    {
        PRIMARY, ALTERNATIVE_1, ALTERNATIVE_2, UNKNOWN
    }

}
