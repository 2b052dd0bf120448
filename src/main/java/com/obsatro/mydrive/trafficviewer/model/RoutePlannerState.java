package com.obsatro.mydrive.trafficviewer.model;

/**
 * Wrapper of the saved route planner state model.
 */
public final class RoutePlannerState {

    /**
     * updateState writes all five fields while holding this instance's lock. The constructor and
     * getters take no lock, so a reader that needs a consistent set must synchronize on the
     * instance itself.
     */
    private boolean mIsRoutePlannerModeActive;

    private boolean mIsOriginSet;
    private boolean mIsDestinationSet;

    private int mNumberOfRouteStops;
    private int mNumberOfRouteHardStops;

    public RoutePlannerState(final boolean isRoutePlannerModeActive, final boolean isOriginSet, final boolean isDestinationSet,
            final int numberOfRouteStops, final int numberOfRouteHardStops) {
        mIsRoutePlannerModeActive = isRoutePlannerModeActive;
        mIsOriginSet = isOriginSet;
        mIsDestinationSet = isDestinationSet;
        mNumberOfRouteStops = numberOfRouteStops;
        mNumberOfRouteHardStops = numberOfRouteHardStops;
    }

    /**
     * @return {@code true} if the Route Planner Mode is currently active or
     * {@code false} otherwise.
     */
    public boolean isRoutePlannerModeActive() {
        return mIsRoutePlannerModeActive;
    }

    /**
     * @return {@code true} if Origin has been set or {@code false} otherwise.
     */
    public boolean isOriginSet() {
        return mIsOriginSet;
    }

    /**
     * @return {@code true} if Destination has been set or {@code false} otherwise.
     */
    public boolean isDestinationSet() {
        return mIsDestinationSet;
    }

    /**
     * @return the number of active route stops, the {@link #mNumberOfRouteHardStops} included.
     */
    public int getNumberOfRouteStops() {
        return mNumberOfRouteStops;
    }

    /**
     * @return the number of hard stops belonging to this route plan.
     */
    public int getNumberOfRouteHardStops() {
        return mNumberOfRouteHardStops;
    }

    /**
     * Returns whether currently there is an active route or not.
     *
     * @return {@code true} if there is an active route or {@code false} otherwise.
     */
    public boolean hasActiveRoute() {
        // Needs the mode to be active and both the origin and the destination to be set. The stop
        // counts play no part.
        return mIsRoutePlannerModeActive && mIsOriginSet && mIsDestinationSet;
    }

    //@formatter:off
    /**
     * Updates the state.
     *
     * @param isRoutePlannerModeActive {@code true} if Route Planner Mode is currently
     *                                 active or {@code false} otherwise.
     * @param isOriginSet {@code true} if an Origin is set or {@code false} otherwise.
     * @param isDestinationSet {@code true} if a Destination is set or {@code false}
     *                                     otherwise.
     * @param numberOfRouteStops the number of active route stops including the potential
     *                           route hard stops.
     * @param numberOfRouteHardStops the number of hard stops belonging to this route plan.
     */
    public void updateState(final boolean isRoutePlannerModeActive, final boolean isOriginSet,
            final boolean isDestinationSet, final int numberOfRouteStops, final int numberOfRouteHardStops) {
        synchronized (this) {
            mIsRoutePlannerModeActive = isRoutePlannerModeActive;
            mIsOriginSet = isOriginSet;
            mIsDestinationSet = isDestinationSet;
            mNumberOfRouteStops = numberOfRouteStops;
            mNumberOfRouteHardStops = numberOfRouteHardStops;
        }
    }
    //@formatter:on

    public static RoutePlannerState getDefault() {
        // Starts inactive with nothing set. The stop count includes hard stops, so 2 and 2 means
        // both stops are hard stops.
        return new RoutePlannerState(false, false, false, 2, 2);
    }

}
