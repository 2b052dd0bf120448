/*
 * Declares four nested interfaces for the route planner screen, and holds no logic of its own.
 * ViewActions drives the planner's own view, and ParentViewActions reaches the hosting fragment's
 * view. UserActions is the set of presenter calls made in response to user input and lifecycle
 * events. RoutePlanStopsRearrangedCallback reports drag-and-drop reordering of the stops.
 */
package com.obsatro.mydrive.gui.presenters;

import android.os.Bundle;

import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.gui.activities.recyclerview.SearchBoxItem;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.List;

public interface RoutePlannerContract {

    /**
     * ViewActions methods that interact directly with the view.
     */
    interface ViewActions {
        /**
         * The stop methods take an int position rather than a waypoint, so callers identify stops
         * by their index in the planner list.
         */
        void addRouteStop(int position);
        void addStopPointFromSearchBar(int position);
        void removeRouteStop(int position);
        void showRoutePlanner();
        void closeRoutePlanner();
        /**
         * The three flags are independent: a button can be visible but inactive, and the route
         * flag is passed separately.
         */
        void updateSendToDeviceButtonAppearance(boolean active, boolean visible, boolean routePresent);
        void showSyncCloudToast();
        void showNavCloudDialogBalloon(String title);
        void showAddRouteStopButton(boolean active);
        void contractRoutePlannerStops();
        void expandRoutePlannerStops();
        /**
         * This setter and its getter form a pair, so the presenter can read back which stop field
         * currently has the selection.
         */
        void setSelectedRoutePlannerStopField(int position);
        int getSelectedRoutePlannerStopField();
        void updateRoutePlannerStopCurrentLocationButton(int position);
        void updateRoutePlannerDeleteButton(int position);
        void showRouteCalculationErrorMessage();
        void showImpossibleRouteErrorMessage();
        void showLocationServicesDialog();
        void showWaitingForLocationToast();
        void updateAllRoutePlannerSearchBoxes();
        void showDeleteStopIcons(boolean slide);
        void updateRouteRoundTripButtonState(boolean enabled, boolean roundTripEnabled);
        void updateOptionsVehicle(RouteOptionsModel routeOptionsModel);
        void showSwapOriginAndDestinationButton(boolean visible);
        void hideRouteInformationPanel();
        void updateSendDestinationStopsToDeviceButtonAppearance(boolean appearance, boolean isContracted);

        /**
         * The hilliness and windingness bubbles each have a show/hide call plus an icon setter
         * that takes a RouteOptionsModel.Intensity level.
         */
        void showHillinessRouteOptionsBubble(boolean show);
        void setHillinessRouteOptionIcon(RouteOptionsModel.Intensity hilliness);
        void showWindingnessRouteOptionsBubble(boolean show);
        void setWindingnessRouteOptionIcon(RouteOptionsModel.Intensity windingness);
        void showThrillingRouteOptions(boolean show);
        /**
         * One overload refreshes the current items, and the other replaces them with a given list
         * of SearchBoxItem.
         */
        void notifyDataSetChanged();
        void notifyDataSetChanged(List<SearchBoxItem> searchBoxItems);
        void enableDragAndDrop(boolean enable);
        int getRouteStopsSize();

        void enableTouchListeners();
        void disableTouchListeners();

        void showRouteOptions();
    }

    /**
     * ParentViewActions methods that interact with the view of the parent fragment.
     */
    interface ParentViewActions {
        /**
         * Several names here also appear in ViewActions, so the same action can be sent to the
         * planner view or to its parent.
         */
        void closeRoutePlanner();
        void onRoutePlannerStopsExpanded(boolean expanded);
        void showSyncCloudToast();
        /**
         * The search screen's arguments travel as an Android Bundle.
         */
        void goToSearchScreen(Bundle data);
        void showLocationServicesDialog();
        void goToRouteOptionsScreen();
        void showRoutePlanner();
        void hideRouteInformationPanel();
    }

    /**
     * UserActions methods that interact with the presenter.
     */
    interface UserActions {
        boolean isDestinationLoadingAddress();

        /**
         * Set and add both take a waypoint plus a position, so the caller chooses which slot is
         * filled or where a new one goes.
         */
        void setRoutePlannerField(GorWayPoint wayPoint, int position);
        void clearRoutePlannerFieldsToDefaultState();
        void addRoutePlannerField(GorWayPoint wayPoint, int position);

        void openRoutePlanner(boolean useCurrentLocationAsFirstPoint);
        void closeRoutePlanner();
        void sendRouteToDevice();
        void swapOriginAndDestination();
        void onAddStopSearchBoxButtonClicked();
        void enableTouchListeners();
        void disableTouchListeners();

        /**
         * Lifecycle hooks, to be forwarded by the view from its own resume and pause.
         */
        void onResume();
        void onPause();

        void clickOnCurrentLocation();
        /**
         * The stop to delete is given by its list position.
         */
        void onDeleteStopClicked(int deleteByPosition);
        void onRouteOptionsUpdated(RouteOptionsModel updatedModel);

        void updateSendToDeviceButton();

        boolean isDestinationCurrentLocation();
        boolean isOriginCurrentLocation();

        void hideThrillingRouteOptionBubbles();
        void onHillinessRouteOptionsClicked();
        void onLowHillinessOptionClicked();
        void onNormalHillinessOptionClicked();
        void onHighHillinessOptionClicked();
        void onWindingnessRouteOptionsClicked();
        void onLowWindingnessOptionClicked();
        void onNormalWindingnessOptionClicked();
        void onHighWindingnessOptionClicked();
        void clickOnContractedStopsSummary();
        void contractRoutePlannerStops();
        void onRouteShown(RoutePlan routePlan);
        void onRouteOptionsClicked();
        /**
         * The error arrives as a numeric result code, not an exception.
         */
        void onRouteCalculationError(int resultCode);
        void onRoundTripStateChanged(boolean isEnabled);
        void onActionBarChange(int id);

        RouteOptionsModel getRouteOptionsModel();

        boolean isRoutePlannerClosed();
        boolean isRoutePlannerContractible();
        boolean isAddingRouteStopsEnabled();
    }

    /**
     * The drag flag reports the start and end of a drag, and onItemMoved gives a stop's old and
     * new index.
     */
    interface RoutePlanStopsRearrangedCallback {

        void onItemDragging(boolean isDragging);

        void onItemMoved(int originPosition, int destinationPosition);
    }
}
