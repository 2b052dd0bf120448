package com.obsatro.mydrive.trafficviewer.presenters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obsatro.mydrive.commons.base.BasePresenter;
import com.obsatro.mydrive.commons.base.BaseView;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.trafficviewer.gui.SyncCloudToast;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.List;

/**
 * Contract between the map fragment and its presenter. UserActions is the presenter side,
 * ViewActions the fragment side, and RouteViewActions the route list adapter.
 */
public interface MapFragmentContract {

    interface UserActions extends BasePresenter<ViewActions> {

        void bindToMap(ViewActions mapView, boolean isPreviewMode);

        /**
         * The fullscreen state is passed in here; the view can also report it through
         * isFullscreen().
         */
        void resume(boolean isFullscreen);

        /**
         * Both this and onSaveInstanceState write into a Bundle owned by the caller.
         */
        void persistMarkers(Bundle bundle);

        void onMyLocationClicked(MADCoordinates location);

        boolean onLongPress(MADCoordinates tappedLocation);

        void onSingleTap(MADCoordinates location);

        boolean onActionBarBackPressed();

        void onSaveInstanceState(Bundle outState);

        CloudSynchronizationManager getSynchronizationManager();

        void destroy();

        void onLKCPButtonClicked();

        /**
         * Called when the map is touched
         */
        void onMapTouched();

        void setRoutePlannerMode(boolean isRoutePlannerMode);

        // User mode - Logged or non logged
        boolean isUserLoggedIn();

        void clickOnLocateMeButton();

        RoutePlannerState getRoutePlannerState();

        void clearRouteMarkers();

        ViewActions getView();

        /**
         * Paired with initialPannedAndZoomed below, which reports that the initial pan and zoom
         * has finished.
         */
        void handleInitialPanningAndZooming();

        void initialPannedAndZoomed();

        /**
         * index is a position in the route planner field list. See moveRoutePlannerField for how
         * indices are read when moving.
         */
        void removeRoutePlannerField(int index);

        /**
         * Swap the locations between the fields
         */
        void swapRoute();

        /**
         * Method to move the field in the first or last location
         *
         * @param sourceIndex      Index of the item to move
         * @param destinationIndex Index of the item after the destination
         */
        void moveRoutePlannerField(int sourceIndex, int destinationIndex);

        /**
         * Method to plan a route through the given locations
         *
         * @param wayPoints, List of place where you have to planRoute
         * @param routeOptionsModel,    Object that has all the information related with the route
         */
        void planRoute(List<GorWayPoint> wayPoints, RouteOptionsModel routeOptionsModel);

        /**
         * Method to set the route markers in the map
         *
         * @param wayPoints, List of places of the route
         */
        void setRouteMarkers(List<GorWayPoint> wayPoints);

        /**
         * Method to set the pedestrian route markers in the map
         * @param wayPoints
         */
        void setPedestrianRouteMarkers(List<GorWayPoint> wayPoints);
        /**
         * Method to update ui for pedestrian navigation.
         * @param inPedestrianMode
         */
        void setPedestrianRouteMode(boolean inPedestrianMode);

        /**
         * Method to start pedestrian navigation to active destination.
         */
        void startPedestrianNavigationToActiveDestination();

        /**
         * Method to handle a single tap on a marker
         *
         * @param driverFleet, the tapped marker
         */
        void onMarkerTapped(MADMarker driverFleet);
        /**
         * Method to handle a tap on the info window of a traffic marker
         */
        void onTrafficMarkerTapped(View infoWindow);

        /**
         * Method to handle the click on the balloon action
         *
         * @param trafficMarkerAction, Balloon action
         */
        void onMarkerActionClicked(BalloonAction trafficMarkerAction, MADMarker trafficMarker);

        /**
         * Both sides accept a new arguments Bundle so the presenter and the fragment see the same
         * arguments; the view also returns them through getArguments().
         */
        void updateArguments(Bundle arguments);
    }

    interface ViewActions extends BaseView {

        void animateToMarkerAndZoom(MADMarker marker);

        /**
         * Takes the full marker list, unlike addMarkerToMap and removeMarkerFromMap, which change
         * one marker at a time.
         */
        void synchronizeMarkersWithMap(List<MADMarker> markers);

        void requestLocationPermissions();

        void startEditFavoriteFragment(MADMarker marker);

        void animateToMarker(MADMarker marker);

        void animateToCurrentLocation();

        void updateMarkerActionsViewModel(MADMarker marker);

        boolean isFullscreen();

        void closeBalloons();

        void closeMarkerActionsView();

        void showCenterMapButton(boolean isEnable);

        void showLocationServicesDialog();

        void updateAndCenterPedestrianRoute(MADCoordinates startCoordinate);

        /**
         * Method to animate to the location on the map with a specific zoom.
         *
         * @param markers - List of coordinates to show on the map.
         * @param location - Location to center on.
         */
        void setViewForCoordinatesAndCenterLocation(List<MADCoordinates> markers,
                                                             MADCoordinates location);

        void onRoutePlanningStopped();

        boolean isRouteTapped(MADCoordinates location);

        Context getContext();

        void planRoute(Itinerary route, RouteOptionsModel routeOptionsModel);

        void showSyncCloudToast();

        void clearSearchBoxText();

        void showMarkerActionsView();

        void addMarkerToMap(MADMarker marker);

        void removeMarkerFromMap(MADMarker marker);

        void removeMarkersFromMap(List<MADMarker> markers);

        void showTrafficView(View view);

       /**
        * Used instead of updateMarkerActionsViewModel when no route can be calculated.
        * routeCalculationState is a plain int code.
        */
       void updateMarkerActionsViewModelWhenRoutingNotPossible(MADMarker marker, boolean isEditFavoriteEnable,
                                                                       int routeCalculationState );

        /**
         * @param show whether the GPS location is shown
         */
        void setShowGPSLocation(boolean show);


        void startAddFavoriteFragment(MADCoordinates location, String locationDescription);

        void singleTapOnTheMap();

        /**
         * Remove the route markers from the map
         */
        void removeRouteMarkers();

        /**
         * Close the panel that shows the route details
         */
        void closeRouteViewPanel();

        boolean isPreviewMode();

        // Method to show the route view panel
        void showRouteViewPanel();

        // Show the toast with the new text
        void showToast(SyncCloudToast.Type type);

        /**
         * showPreviewRoute and clearPreviewRoute form a pair, separate from showRoute and
         * clearRoute.
         */
        void clearPreviewRoute();

        void clearRoute();

        void showPreviewRoute(Itinerary route);

        /**
         * Paired with closeRoutePlanningProgress; each show call should be matched by a close.
         */
        void showRoutePlanningProgress();

        void updateArguments(Bundle arguments);

        void closeRoutePlanningProgress();

        void onRouteCalculationError(int result);

        /**
         * Regular and pedestrian routes each have their own show, clear, panel and error calls.
         */
        void showRoute(GorRouteResponse gorRouteResponse);

        void setMapVisibility(boolean isMapEnabled);

        void showNoNetworkErrorFragment();

        Bundle getArguments();

        void showParkingLocationMapButton(boolean isEnable);

        void showPedestrianRoute(GorRouteResponse gorRouteResponse);

        void showPedestrianRouteViewPanel();

        void onPedestrianNavigationAvailable();
        /**
         * Error codes are plain ints. PedestrianRoutePanelContract holds the
         * PEDESTRIAN_ROUTE_ERROR_* constants.
         */
        void onPedestrianRouteCalculationError(int error);

        void closePedestrianRouteViewPanel();

        void clearPedestrianRoute();
    }
    /**
     * Narrow interface for the route list, so code that only refreshes the list does not need the
     * whole map view.
     */
    interface RouteViewActions {
        /**
         * Method to notify the adapter.
         */
        void notifyDataSetChanged();
    }
}
