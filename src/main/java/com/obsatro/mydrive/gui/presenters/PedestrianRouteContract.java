/*
 * Declares the three interfaces that the pedestrian route panel, its parent screen and the
 * presenter use to call each other. MainActivityPresenter uses only UserActions.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.models.gor.GorWayPoint;

import java.util.List;

public interface PedestrianRouteContract
{
    /**
     * Interface of presenter to pedestrian route fragment
     */
    interface ParentViewActions
    {
        void closePedestrianRoute();

        void showPedestrianRoute();
    }

    /**
     * Interface of pedestrian route fragment to presenter
     */
    interface UserActions
    {
        /**
         * Takes the same action bar state values that MainActivityPresenter stores in
         * mActionBarState.
         */
        void onActionBarChange(final int actionBarState);

        /**
         * MainActivityPresenter's back handling closes the route only while this returns false.
         */
        boolean isPedestrianRouteClosed();

        void closePedestrianRoute();

        /**
         * Receives the flattened waypoints of the first itinerary, or an empty list when there is
         * none.
         */
        void showPedestrianRoute(final List<GorWayPoint> wayPoints);

        void setDestinationField(final GorWayPoint wayPoint);

        void showPedestrianRoute();
    }

    interface ViewActions
    {
        void setStartPosition(final String position);

        void setDestinationPosition(final String position);

        void closePedestrianRoute();

        void showPedestrianRoute();
    }
}
