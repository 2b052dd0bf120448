package com.obsatro.mydrive.trafficviewer.presenters.interactors;

import android.content.DialogInterface;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interactor works with the following concepts:
 *  1. route plan - a structure that holds information about the waypoints used in the last route planning and current selected route from that route planning.
 *  2. current route - a currently planned route, current route could be empty (no route is planned) or we have planned route from or to user's current location.
 *  3. route planner state -a structure that holds information about the waypoints used in the last route planning and their order in order to initiate or restart route planning
 */
public interface RoutesInteractorContract {

    /**
     * Callbacks from the interactor to the presenter, attached with bind and detached with unBind.
     */
    interface PresenterActions {
        /**
         * called when we need to notify the UI that it needs to show route panel.
         */
        void showRouteViewPanel();

        /**
         * Shows an alert with the motorway restriction message.
         * @param onClickListener listener for the confirmation button
         */
        void showMotorwayRouteLimitationErrorMessage(DialogInterface.OnClickListener onClickListener);

        /**
         * Shows the route-too-long error. The listener handles the dialog's confirmation button.
         */
        void showRouteTooLongErrorDialog(DialogInterface.OnClickListener onClickListener);
    }

    interface InteractorActions {

        String getAnalyticsLabel();

        boolean isRoutePlannerModeActive();

        boolean isRoundTrip();

        void updateRoutePlannerState(boolean routePlannerMode);

        /**
         * Must be paired with unBind so the interactor stops calling a presenter that is gone.
         */
        void bind(PresenterActions presenter);

        void unBind();

        void clear();

        /**
         * Waypoints used for the current route plan, in route order.
         */
        List<GorWayPoint> getCurrentWayPoints();

        void moveRouteStop(int from, int to);

        void setRouteStart(MADMarker routeStart);

        RoutePlannerState getRoutePlannerState();

        void editRouteField(int index, GorWayPoint gorWayPoint);

        void addRouteField(int index, GorWayPoint gorWayPoint);

        void removeFromRoute(MADCoordinates coordinates);

        void removeFromRoute(int index);

        void swapRoute();

        void setLastWayPoints(List<GorWayPoint> waymarkers);

        void addToRoute(MADMarker marker);

        void setWayPoints(List<GorWayPoint> wayPoints);

        void planRoute();

        void planRoute(MADMarker marker);

        void updateRouteOptionsModel(RouteOptionsModel routeOptionsModel);

        /**
         * Null when no route is planned.
         */
        @Nullable
        GorRouteResponse getCurrentRoute();

        void updateLastKnownCoordinates(MADCoordinates coordinates);

        /**
         * Both positions are required and must be non-null.
         */
        void planPedestrianRoute(@Nonnull MADCoordinates pedestrianPosition, @Nonnull MADCoordinates end);

        /**
         * Stores the route together with the waypoints it was planned through.
         */
        void setCurrentRoute(GorRouteResponse gorRouteResponse, List<GorWayPoint> gorWayPoints);

        /**
         * call when some error occurs  during route calculation
         */
        void onRouteCalculationError();
    }
}
