/*
 * Presents a map screen. It turns view events, route-editing broadcasts, location fixes and
 * cloud-sync callbacks into marker and route changes. Markers live in a MarkersInteractor, and
 * every change there is mirrored to the view through ViewActions. Two RoutesInteractorImpl
 * instances, one for driving and one for walking, report back through their own RouteCallbacks,
 * which rebuild route markers from the returned itinerary. bind must run before any view-facing
 * call; unBind unregisters everything and nulls the view, so callbacks arriving later return
 * early. A walking-navigation ("last mile") prompt is offered only after favorites, a cloud
 * destination and a location fix have all arrived, and only while a shared-preference flag allows
 * it.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.Lists;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.imported.ImportedLocationBundle;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.commons.models.gor.Segment;
import com.obsatro.mydrive.commons.utils.CoordinatesUtils;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.trafficviewer.MapViewModel;
import com.obsatro.mydrive.trafficviewer.gui.SyncCloudToast;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.trafficviewer.map.balloon.DialogBalloon;
import com.obsatro.mydrive.trafficviewer.map.balloon.SyncNavCloudDialogBalloonPresenter;
import com.obsatro.mydrive.trafficviewer.map.markers.ContactPointMarker;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerBundle;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.AddMarkerResult;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.MarkersInteractor;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.MarkersInteractorIml;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.RoutesInteractorContract;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.RoutesInteractorImpl;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteAddress;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jonathanfinerty.once.Once;

/**
 * Presenter responsible for the business logic of the map.
 */
public class MapFragmentPresenter implements MapFragmentContract.UserActions, RoutesInteractorContract.PresenterActions,
                                             MapViewModel.Callback {

    private static final String TAG = "Map";

    /**
     * Shared-preference key holding the "latitude longitude" key of the last destination for which
     * the walking-navigation prompt was shown; it is compared when a new cloud destination
     * arrives.
     */
    private static final String PREFERENCE_LAST_PEDESTRIAN_NAVIGATION_PROMPT = "LAST_PEDESTRIAN_NAVIGATION_PROMPT";

    /**
     * Gates the last-mile check. shouldShowLastMilePopupNextTime reads it with a default of false,
     * and both checkConditionsForLastMilePopup and the SEND_TO_DEVICE action write false; nothing
     * in this class sets it to true.
     */
    public static final String PREFERENCE_SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN =
        "SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN";

    /**
     * Once flag read and then cleared in resume, so the contact-address analytics hit is sent at
     * most once per set.
     */
    public static final String CLICKED_ON_SELECT_BUTTON_WHEN_ADDRESS_NOT_RESOLVED =
        "clickedOnSelectButtonWhenAddressNotResolved";

    /**
     * Reset to false in destroy, so the next screen instance starts without a first fix recorded.
     */
    public static final String PREFERENCE_FIRST_LOCATION_ARRIVED = "FIRST_LOCATION_ARRIVED";

    public static final String PREFERENCE_BLOCK_INITIAL_CENTER_ON_LOCATION = "BLOCK_INITIAL_CENTER_ON_LOCATION";

    /**
     * Walking-distance bounds in metres, compared against Location.distanceBetween results. The
     * locale picks the metric or imperial pair; for example, in a metric locale 180 m is too close
     * and 2500 m is too far.
     */
    private static final int PEDESTRIAN_NAVIGATION_MIN_DISTANCE_METRIC = 250;

    private static final int PEDESTRIAN_NAVIGATION_MAX_DISTANCE_METRIC = 2000;

    private static final int PEDESTRIAN_NAVIGATION_MIN_DISTANCE_IMPERIAL = 402;

    private static final int PEDESTRIAN_NAVIGATION_MAX_DISTANCE_IMPERIAL = 3218;

    /**
     * Milliseconds that must pass between two walking-route refreshes triggered by location
     * updates.
     */
    private static final long PEDESTRIAN_NAVIGATION_UPDATE_FREQUENCY = 3000;

    /**
     * Route-planner error codes that get dedicated dialogs in routeCallbacks.onError instead of
     * the generic error view.
     */
    private static final int LIMITATION_MOTORWAY_ROUTE_ERROR = 303;

    private static final int LIMITATION_ROUTE_SERVER_ERROR = 304;

    /**
     * Also used as the monitor in onTrafficMarkerTapped and checkAndCloseTrafficView, so showing
     * and closing the traffic view do not interleave.
     */
    private final AtomicBoolean mTrafficViewVisible = new AtomicBoolean(false);

    /**
     * These three arrival flags are reset in bind; didEventsArrivedForLastMilePopup requires all
     * of them before any last-mile check runs.
     */
    private boolean favoritesArrived = false;

    private boolean destinationArrived = false;

    private boolean locationArrived = false;

    // Callback for event received from RoutesInteractor.
    private final RouteManager.RouteCallbacks routeCallbacks = new RouteManager.RouteCallbacks() {
        // Runs on the caller's thread, unlike the other callbacks here that post to mHandler. It
        // shows the matching error, stops the progress UI and tells the interactor. It then either
        // redraws the route that is still current or, when none is left, strips the route start,
        // end and stop markers.
        @Override
        public void onError(int errorCode) {
            if (mViewActions == null) {
                return;
            }
            // Example: code 304 opens the too-long dialog and 303 the motorway dialog; any other
            // code, such as 400, goes to the view's generic route error handler.
            if (errorCode == LIMITATION_ROUTE_SERVER_ERROR) {
                showRouteTooLongErrorDialog(null);
            } else if (errorCode == LIMITATION_MOTORWAY_ROUTE_ERROR) {
                showMotorwayRouteLimitationErrorMessage(null);
            } else {
                mViewActions.onRouteCalculationError(errorCode);
            }
            mViewActions.onRoutePlanningStopped();
            mRoutesInteractor.onRouteCalculationError();

            // A failed recalculation can leave the previous route in place. It is redrawn here so
            // the map does not lose it, and the planner state is refreshed without changing
            // whether planner mode is active.
            if (mRoutesInteractor.getCurrentRoute() != null) {
                mViewActions.showRoute(mRoutesInteractor.getCurrentRoute());
                mRoutesInteractor.updateRoutePlannerState(mRoutesInteractor.isRoutePlannerModeActive());
            } else {
                mRoutesInteractor.updateRoutePlannerState(mRoutesInteractor.isRoutePlannerModeActive());
                updateMapRouteMarkers();
            }

        }

        @Override
        public void onRoutePlanningStart() {
            // Posted through mHandler, whose Looper is that of the thread that built the
            // presenter, so view calls run there. The null check runs at execution time because
            // unBind may have happened in between.
            mHandler.post(() -> {
                if (mViewActions != null) {
                    mViewActions.closeMarkerActionsView();
                    mViewActions.showRoutePlanningProgress();
                }
            });
        }

        @Override
        public void onRoutePlanningStopped() {
            mHandler.post(() -> {
                if (mViewActions != null) {
                    mViewActions.onRoutePlanningStopped();
                }
            });
        }

        @Override
        public void onRouteStopUpdated(int index, boolean updated) {
            mRoutesInteractor.updateRoutePlannerState(mRoutesInteractor.isRoutePlannerModeActive());
        }

        @Override
        public void onRouteUpdated(final GorRouteResponse routeResponse) {
            // Stores the new route with the current waypoints, then rebuilds route markers from
            // the first itinerary. The merge reuses the current waypoints' location info, so they
            // are read before the markers are cleared. Last, planner mode is forced active and the
            // route and its panel are shown.
            mHandler.post(() -> {
                if (mViewActions == null) {
                    return;
                }

                if (mRoutesInteractor == null) {
                    return;
                }

                List<GorWayPoint> currentWayPoints = mRoutesInteractor.getCurrentWayPoints();
                mRoutesInteractor.setCurrentRoute(routeResponse, currentWayPoints);

                clearRouteMarkers();

                // Only the first itinerary is used, so a response is expected to carry at least
                // one.
                Itinerary itinerary = routeResponse.getItineraries().get(0);
                List<GorWayPoint> mergedWayPoints = mergeWayPointsFromItinerary(itinerary, currentWayPoints);
                setRouteMarkers(mergedWayPoints);

                mRoutesInteractor.updateRoutePlannerState(true);

                mViewActions.showRoute(routeResponse);
                mViewActions.showRouteViewPanel();
            });
        }

        @Override
        public void onRouteCleared() {
            // Resets the stored route to null with an empty waypoint list rather than a null list.
            // The markers are cleared even when no view is bound, since clearRouteMarkers guards
            // its own view calls.
            mHandler.post(() -> {
                clearRouteMarkers();
                mRoutesInteractor.setCurrentRoute(null, Lists.<GorWayPoint>newArrayList());
                if (mViewActions != null) {
                    mViewActions.clearRoute();
                }
            });
        }

        // Waypoint changes need no presenter work; markers are rebuilt in onRouteUpdated instead.
        @Override
        public void onWayPointsChanged(List<GorWayPoint> gorWayPoints) {
        }

    };

    // Callback for event received from PedestrianRoutesInteractor.
    private final RouteManager.RouteCallbacks pedestrianRouteCallbacks = new RouteManager.RouteCallbacks() {
        // Called both by the walking planner and directly by this presenter with local negative
        // codes (-1, -2, -3, -5). The message set is chosen by
        // lastAttemptedPedestrianNavigationWasCar, so that flag must be set before the call.
        // Example: -2 with the flag true gives the car "too far" string.
        @Override
        public void onError(int errorCode) {
            if (mViewActions == null) {
                return;
            }
            // The error message depends on whether the last attempt was planned to the car or to the active
            // destination.
            final int errorResourceId = lastAttemptedPedestrianNavigationWasCar
                                        ? getErrorMessageForCarConditions(errorCode)
                                        : getErrorMessageForNavCloudConditions(errorCode);
            mViewActions.onPedestrianRouteCalculationError(errorResourceId);
            mPedestrianRoutesInteractor.onRouteCalculationError();
            // Same recovery as the driving callback: keep a still-current walking route on screen,
            // or strip the route markers when none remains.
            if (mPedestrianRoutesInteractor.getCurrentRoute() != null) {
                mViewActions.showPedestrianRoute(mPedestrianRoutesInteractor.getCurrentRoute());
                mPedestrianRoutesInteractor.updateRoutePlannerState(mPedestrianRoutesInteractor.isRoutePlannerModeActive());
            } else {
                mPedestrianRoutesInteractor.updateRoutePlannerState(mPedestrianRoutesInteractor.isRoutePlannerModeActive());
                updateMapRouteMarkers();
            }
            // Failures are logged for analytics with the same car/destination split used for the
            // message.
            if (mAnalyticsManager != null) {
                sendPlanningFailedAnalyticsEvent(lastAttemptedPedestrianNavigationWasCar, errorCode);
            }
        }

        // Same progress handling as the driving callbacks: closes any open marker action view
        // before showing the planning indicator.
        @Override
        public void onRoutePlanningStart() {
            mHandler.post(() -> {
                if (mViewActions != null) {
                    mViewActions.closeMarkerActionsView();
                    mViewActions.showRoutePlanningProgress();
                }
            });
        }

        @Override
        public void onRoutePlanningStopped() {
            mHandler.post(() -> {
                if (mViewActions != null) {
                    mViewActions.onRoutePlanningStopped();
                }
            });
        }

        @Override
        public void onRouteStopUpdated(int index, boolean updated) {
            // A changed stop only refreshes the planner state; the active flag is passed back
            // unchanged.
            mPedestrianRoutesInteractor.updateRoutePlannerState(mPedestrianRoutesInteractor.isRoutePlannerModeActive());
        }

        @Override
        public void onRouteUpdated(final GorRouteResponse routeResponse) {
            // Mirrors the driving onRouteUpdated but uses setPedestrianRouteMarkers, which adds
            // only an end marker because the walk starts at the user's position.
            mHandler.post(() -> {
                if (mViewActions == null) {
                    return;
                }

                if (mPedestrianRoutesInteractor == null) {
                    return;
                }

                List<GorWayPoint> currentWayPoints = mPedestrianRoutesInteractor.getCurrentWayPoints();
                mPedestrianRoutesInteractor.setCurrentRoute(routeResponse, currentWayPoints);

                clearRouteMarkers();

                Itinerary itinerary = routeResponse.getItineraries().get(0);
                List<GorWayPoint> mergedWayPoints = mergeWayPointsFromItinerary(itinerary, currentWayPoints);
                setPedestrianRouteMarkers(mergedWayPoints);

                mPedestrianRoutesInteractor.updateRoutePlannerState(true);

                mViewActions.showPedestrianRoute(routeResponse);
                mViewActions.showPedestrianRouteViewPanel();
            });
        }

        @Override
        public void onRouteCleared() {
            mHandler.post(() -> {
                clearRouteMarkers();
                // Stored walking route reset to null with an empty waypoint list, matching the
                // driving callback.
                mPedestrianRoutesInteractor.setCurrentRoute(null, Lists.<GorWayPoint>newArrayList());
                if (mViewActions != null) {
                    mViewActions.clearPedestrianRoute();
                }
            });
        }

        @Override
        public void onWayPointsChanged(List<GorWayPoint> gorWayPoints) {
        }

    };

    private MyDriveServices mMyDriveServices;

    private final AnalyticsManager mAnalyticsManager;

    /**
     * Source of the current location and cloud synchronization; it calls back into this presenter
     * through MapViewModel.Callback after bind.
     */
    private MapViewModel mMapViewModel;

    private LocationManager mLocationManager;

    /**
     * Null while unbound. Callbacks and posted runnables check it because they can arrive after
     * unBind.
     */
    private MapFragmentContract.ViewActions mViewActions;

    /**
     * Holds all map markers keyed by type. The SELECTED type marks the picked marker; when none is
     * SELECTED, a CHEVRON marker counts as the selection.
     */
    private MarkersInteractor mMarkersInteractor;

    /**
     * Chooses the car or active-destination wording and analytics label in
     * pedestrianRouteCallbacks.onError.
     */
    private boolean lastAttemptedPedestrianNavigationWasCar = false;

    /**
     * Driving route planner; its RoutePlannerState is what getRoutePlannerState exposes.
     */
    private RoutesInteractorContract.InteractorActions mRoutesInteractor;

    private final RoutesInteractorContract.InteractorActions mPedestrianRoutesInteractor;

    /**
     * Replaced in bind because unBind disposes it, and a disposed CompositeDisposable disposes
     * anything added afterwards.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final Handler mHandler = new Handler();

    /**
     * True while walking navigation is active. Marker taps, long presses and location clicks are
     * ignored while it is set, and location updates refresh the walking route.
     */
    private boolean mPedestrianNavigation = false;

    /**
     * Blocks the last-mile prompt once shown, or once a destination is sent to the device;
     * updateCloudDestination recomputes it from preferences.
     */
    private boolean mPedestrianNavigationPopupShown;

    /**
     * Epoch milliseconds of the last walking-route refresh. Starting at 0 lets the first fix pass
     * the time test.
     */
    private long mLastUpdatedPedestrianRoute;

    /**
     * Position of the last walking-route refresh. While it is null, the distance test in
     * shouldUpdatePedestrianNavigationRoute passes.
     */
    private Location mLastPositionPedestrianRouteUpdate;

    /**
     * Registered in bind and removed in unBind. Each non-null fix feeds both route interactors and
     * the view model, may trigger the last-mile check, and, during walking navigation, may refresh
     * and recenter the walking route.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locationArrived = true;
                mRoutesInteractor.updateLastKnownCoordinates(
                    new MADCoordinates(location.getLatitude(), location.getLongitude()));
                mPedestrianRoutesInteractor.updateLastKnownCoordinates(
                    new MADCoordinates(location.getLatitude(), location.getLongitude()));
                mMapViewModel.setCurrentLocation(location);

                if (didEventsArrivedForLastMilePopup() && shouldShowLastMilePopupNextTime()) {
                    checkConditionsForLastMilePopup();
                }

                // The refresh is throttled. Example: a fix 2 s after the last refresh is skipped;
                // a fix 4 s after it and 15 m away refreshes and records this fix and time.
                if (mPedestrianNavigation && shouldUpdatePedestrianNavigationRoute(location)) {
                    mLastPositionPedestrianRouteUpdate = location;
                    mLastUpdatedPedestrianRoute = System.currentTimeMillis();
                    mViewActions.updateAndCenterPedestrianRoute(
                        new MADCoordinates(location.getLatitude(), location.getLongitude()));
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * These receivers are registered in bind under the action strings there and unregistered in
     * unBind. Each one forwards an edit to the driving route interactor.
     */
    private final BroadcastReceiver mRouteOptionsUpdatesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRoutesInteractor.updateRouteOptionsModel(
                RouteOptionsModel.getStoredRouteOptionsModel(mViewActions.getContext()));
        }
    };

    private final BroadcastReceiver mRouteAddStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the EXTRA_IS_NEW extra the default is true, so the waypoint is inserted at
            // its own index rather than replacing the stop there.
            GorWayPoint gorWayPoint = intent.getParcelableExtra("com.obsatro.mydrive.EXTRA_WAY_POINT");
            boolean isNew = intent.getBooleanExtra("com.obsatro.mydrive.EXTRA_IS_NEW", true);

            if (isNew) {
                mRoutesInteractor.addRouteField(gorWayPoint.getIndex(), gorWayPoint);
            } else {
                mRoutesInteractor.editRouteField(gorWayPoint.getIndex(), gorWayPoint);
            }
        }
    };

    private final BroadcastReceiver mRouteRemoveStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position yields -1, which removeRoutePlannerField ignores.
            int position = intent.getIntExtra("com.obsatro.mydrive.EXTRA_POSITION", -1);
            removeRoutePlannerField(position);
        }
    };

    private final BroadcastReceiver mRouteSwapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swapRoute();
        }
    };

    private final BroadcastReceiver mRouteMoveStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give -1 for either end; they are passed to moveRouteStop as they are.
            int from = intent.getIntExtra("com.obsatro.mydrive.EXTRA_POSITION_FROM", -1);
            int to = intent.getIntExtra("com.obsatro.mydrive.EXTRA_POSITION_TO", -1);
            moveRoutePlannerField(from, to);
        }
    };

    /**
     * Field initializers run before this body, so routeCallbacks and pedestrianRouteCallbacks
     * already exist when they are handed to the interactors. Each interactor wraps its own
     * RouteManager from the services, which keeps driving and walking routes separate.
     */
    public MapFragmentPresenter(MyDriveServices myDriveServices, MapViewModel mapViewModel) {
        mMyDriveServices = myDriveServices;
        mMapViewModel = mapViewModel;
        mLocationManager = mMyDriveServices.getLocationManager();
        mMarkersInteractor = new MarkersInteractorIml();
        mRoutesInteractor = new RoutesInteractorImpl(mMyDriveServices.getRouteManager(), routeCallbacks);
        mPedestrianRoutesInteractor =
            new RoutesInteractorImpl(mMyDriveServices.getPedestrianRouteManager(), pedestrianRouteCallbacks);
        mAnalyticsManager = AnalyticsInjector.analyticsManager();
    }

    /**
     * Maps a last-mile failure to an analytics label. Negative codes come from local checks: -1
     * too close, -2 too far, -3 no location. Any non-negative code is a planner failure. Example:
     * car=true with -2 gives "last_mile_car_distance_long"; car=false with 400 gives
     * "last_mile_dest_route". Other negative codes, such as -5, leave the label null.
     */
    private void sendPlanningFailedAnalyticsEvent(boolean car, int errorCode) {
        String errorLabel = null;
        // Negative codes are local checks, the others come from route planning.
        if (errorCode < 0) {
            if (car) {
                switch (errorCode) {
                    case -1:
                        errorLabel = "last_mile_car_distance_short";
                        break;
                    case -2:
                        errorLabel = "last_mile_car_distance_long";
                        break;
                    case -3:
                        errorLabel = "last_mile_car_no_location";
                }
            } else {
                switch (errorCode) {
                    case -1:
                        errorLabel = "last_mile_dest_distance_short";
                        break;
                    case -2:
                        errorLabel = "last_mile_dest_distance_long";
                        break;
                    case -3:
                        errorLabel = "last_mile_dest_no_location";
                }
            }
        } else {
            if (car) {
                errorLabel = "last_mile_car_route";
            } else {
                errorLabel = "last_mile_dest_route";
            }
        }
        mAnalyticsManager.sendEventHit("Map", "ROUTE", "PLANNING_FAILED", errorLabel);
    }

    /**
     * Walks segments in order and keeps only hard or soft waypoints, numbering them from 0. Each
     * kept waypoint takes its LocationInfo from the current waypoint with the same index, when one
     * exists. Example: itinerary points [hard A, neither X, soft B, hard C] with two current
     * waypoints: A is 0 and gets current[0]'s info, B is 1 and gets current[1]'s, C is 2 and keeps
     * its own. The itinerary's waypoint objects are modified in place.
     */
    private List<GorWayPoint> mergeWayPointsFromItinerary(Itinerary itinerary, List<GorWayPoint> currentWayPoints) {
        // build gor waypoints for hard and soft waypoints from itinerary
        List<GorWayPoint> mergedWayPoints = new LinkedList<>();
        int index = 0;
        for (Segment segment : itinerary.getSegments()) {
            for (GorWayPoint itineraryWP : segment.getWayPoints()) {
                if (itineraryWP.isHard() || itineraryWP.isSoft()) {
                    itineraryWP.setIndex(index);
                    if (currentWayPoints != null && index < currentWayPoints.size()) {
                        if (currentWayPoints.get(index) != null) {
                            itineraryWP.setLocationInfo(currentWayPoints.get(index).getLocationInfo());
                        }
                    }
                    mergedWayPoints.add(itineraryWP);
                    index++;
                }
            }
        }
        return mergedWayPoints;
    }

    /**
     * Binds first, because initial panning reads the bound view and the model.
     */
    @Override
    public void bindToMap(MapFragmentContract.ViewActions presenterActions, boolean center) {
        this.bind(presenterActions);
        if (center) {
            handleInitialPanningAndZooming();
        }
    }

    /**
     * Order matters. The view is stored before the model and interactors are bound, because their
     * callbacks reach mViewActions. Arrival flags are cleared so the last-mile check waits for
     * fresh events after each bind. Route options are loaded before the update receiver starts
     * listening.
     */
    @Override
    public void bind(MapFragmentContract.ViewActions presenterActions) {
        compositeDisposable = new CompositeDisposable();
        mViewActions = presenterActions;
        favoritesArrived = false;
        destinationArrived = false;
        locationArrived = false;
        mMapViewModel.bind(this);
        mLocationManager.register(mLocationListener);
        mRoutesInteractor.bind(this);
        mPedestrianRoutesInteractor.bind(this);
        updateRouteOptionsModel();
        mMyDriveServices.registerReceiver("com.obsatro.mydrive.trafficviewer.gui.UPDATE_ROUTE_OPTIONS_MODEL",
            mRouteOptionsUpdatesReceiver);
        mMyDriveServices.registerReceiver("com.obsatro.mydrive.trafficviewer.gui.REMOVE_STOP_FROM_ROUTE",
            mRouteRemoveStopReceiver);
        mMyDriveServices.registerReceiver("com.obsatro.mydrive.trafficviewer.gui.SWAP_ROUTE", mRouteSwapReceiver);
        mMyDriveServices.registerReceiver("com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE",
            mRouteAddStopReceiver);
        mMyDriveServices.registerReceiver("com.obsatro.mydrive.trafficviewer.gui.MOVE_STOP_IN_ROUTE",
            mRouteMoveStopReceiver);

        mViewActions.showCenterMapButton(false);
    }

    /**
     * In preview mode the stored route options are not applied to either interactor.
     */
    private void updateRouteOptionsModel() {
        if (!mViewActions.isPreviewMode()) {
            mRoutesInteractor.updateRouteOptionsModel(
                RouteOptionsModel.getStoredRouteOptionsModel(mViewActions.getContext()));
            mPedestrianRoutesInteractor.updateRouteOptionsModel(
                RouteOptionsModel.getStoredPedestrianRouteOptionsModel(mViewActions.getContext()));
        }
    }

    /**
     * Undoes bind. mViewActions is nulled before the disposables are disposed, so posted callbacks
     * and pending subscriptions see an unbound presenter.
     */
    @Override
    public void unBind() {
        if (mMapViewModel != null) {
            mMapViewModel.unbind();
        }
        mRoutesInteractor.unBind();
        mPedestrianRoutesInteractor.unBind();
        mMyDriveServices.unregisterReceiver(mRouteOptionsUpdatesReceiver);
        mMyDriveServices.unregisterReceiver(mRouteRemoveStopReceiver);
        mMyDriveServices.unregisterReceiver(mRouteSwapReceiver);
        mMyDriveServices.unregisterReceiver(mRouteAddStopReceiver);
        mMyDriveServices.unregisterReceiver(mRouteMoveStopReceiver);
        mLocationManager.unregister(mLocationListener);
        mViewActions = null;
        compositeDisposable.dispose();
    }

    @Override
    public MapFragmentContract.ViewActions getView() {
        return mViewActions;
    }

    /**
     * Back is handled in priority order: dismiss the selected (or chevron) marker, close the
     * traffic view, leave route planning when it has more than one stop, or leave walking mode. It
     * returns false only when none applies, so the host can handle back itself.
     */
    @Override
    public boolean onActionBarBackPressed() {
        MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
        if (selected == null) {
            selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
        }
        if (selected != null) {
            selected.unSelect();
            // Temporary markers are dropped on back; others are just unselected, and the route
            // panel comes back if a planner is active.
            if (selected.shouldConsumeBackEvent()) {
                removeMarker(selected);
            } else {
                mViewActions.closeMarkerActionsView();
                if (mRoutesInteractor.isRoutePlannerModeActive()) {
                    mViewActions.showRouteViewPanel();
                } else if (mPedestrianRoutesInteractor.isRoutePlannerModeActive()) {
                    mViewActions.showPedestrianRouteViewPanel();
                }
            }
            return true;
        }
        if (checkAndCloseTrafficView()) {
            return true;
        }
        // A planner with a single stop is not left on back; the event falls through to the next
        // check.
        if (mRoutesInteractor.isRoutePlannerModeActive() &&
            mRoutesInteractor.getRoutePlannerState().getNumberOfRouteStops() > 1) {
            setRoutePlannerMode(false);
            return true;
        }
        if (mPedestrianRoutesInteractor.isRoutePlannerModeActive()) {
            setPedestrianRouteMode(false);
            return true;
        }
        return false;
    }

    /**
     * Markers restored from the bundle load first. The three handlers are chained with ||, so once
     * one consumes its key the later ones are not called. Initial coordinates apply only when none
     * of them did and the view is not in preview mode. Each handler removes its key, so a reused
     * bundle is not handled twice.
     */
    @Override
    public void updateArguments(Bundle bundle) {
        loadMarkers(bundle);

        boolean handled = handleContactAddress(bundle);
        handled = handled || handleSearchResults(bundle);
        handled = handled || handleFavorite(bundle);

        if (!handled && !mViewActions.isPreviewMode()) {
            handleInitialCoordinates(bundle);
        }

        updateRouteOptionsModel();
    }

    @Override
    public void resume(boolean resumed) {
        // The analytics hit needs both a contact marker on the map and the Once flag. The flag is
        // cleared on every resume either way.
        if (mMarkersInteractor.getMarker(MarkerType.CONTACT) != null) {
            if (Once.beenDone(CLICKED_ON_SELECT_BUTTON_WHEN_ADDRESS_NOT_RESOLVED)) {
                mAnalyticsManager.sendEventHit("Map", "CONTACTS", "ADDRESS_RESOLVED ", "read_only_contact");
            }
        }
        Once.clearDone(CLICKED_ON_SELECT_BUTTON_WHEN_ADDRESS_NOT_RESOLVED);
    }

    @Override
    public void destroy() {
        mMyDriveServices.getSharedPreferences().edit().putBoolean(PREFERENCE_FIRST_LOCATION_ARRIVED, false).apply();
    }

    /**
     * Needs a bound view, since it asks NavCloudHelper with the view's context.
     */
    @Override
    public boolean isUserLoggedIn() {
        return NavCloudHelper.getInstance(mViewActions.getContext()).isLoggedIn();
    }

    /**
     * Handles Panning and Zooming.
     */
    @Override
    public void handleInitialPanningAndZooming() {
        // Preview mode keeps the map where it is. With a known location the map animates there;
        // otherwise a center and zoom are computed from favorites and markers.
        if (mViewActions.isPreviewMode()) {
            return;
        }

        if (mViewActions != null && mMapViewModel.getCurrentLocation() != null) {
            mViewActions.animateToCurrentLocation();
        } else {
            MADCoordinates initialCenterLocation = determineInitialCenterLocation();
            setInitialCenterLocationAndZoomLevel(initialCenterLocation);
        }

    }

    @Override
    public CloudSynchronizationManager getSynchronizationManager() {
        // Returns null when no view model is held; callers such as REMOVE_FAVORITE use the result
        // without a check.
        return mMapViewModel != null ? mMapViewModel.getSynchronizationManager() : null;
    }

    @Override
    public RoutePlannerState getRoutePlannerState() {
        return mRoutesInteractor.getRoutePlannerState();
    }

    /**
     * Waypoints are set before the options so that, if updating options triggers planning, the new
     * waypoints are used.
     */
    @Override
    public void planRoute(List<GorWayPoint> gorWayPoints, RouteOptionsModel routeOptions) {
        mRoutesInteractor.setWayPoints(gorWayPoints);
        mRoutesInteractor.updateRouteOptionsModel(routeOptions);
    }

    @Override
    public void moveRoutePlannerField(int from, int to) {
        mRoutesInteractor.moveRouteStop(from, to);
    }

    /**
     * -1 is the "no position" value from the remove-stop broadcast and is ignored.
     */
    @Override
    public void removeRoutePlannerField(int position) {
        if (position != -1) {
            mRoutesInteractor.removeFromRoute(position);
        }
    }

    @Override
    public void swapRoute() {
        mRoutesInteractor.swapRoute();
    }

    @Override
    public void clickOnLocateMeButton() {
        // Both coarse and fine location permissions are required; if either is missing,
        // permissions are requested instead of moving the map.
        if (MyDriveUtils.checkPermission(mViewActions.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
            MyDriveUtils.checkPermission(mViewActions.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mLocationManager.isLocationServiceEnabled()) {
                mViewActions.animateToCurrentLocation();
                mAnalyticsManager.sendEventHit("Map", "LOCATION", "SELECTED", "current");
            } else {
                mViewActions.showLocationServicesDialog();
            }
        } else {
            mViewActions.requestLocationPermissions();
        }
    }

    @Override
    public void onLKCPButtonClicked() {
        // Does nothing when no car favorite is loaded. Otherwise it zooms to the car and runs the
        // normal tap path, which selects it and opens its actions.
        MADMarker lkcpPointMarker = mMarkersInteractor.getMarker(MarkerType.LAST_KNOWN_CAR_POSITION);
        if (lkcpPointMarker != null) {
            mViewActions.animateToMarkerAndZoom(lkcpPointMarker);
            onMarkerTapped(lkcpPointMarker);

            mAnalyticsManager.sendEventHit("Map", "LOCATION", "SELECTED", "my_car");
        }
    }

    @Override
    public void onMarkerTapped(MADMarker tappedMarker) {
        // A tap while a route is shown fullscreen first passes through the map's single-tap
        // handling, even if the marker tap is then ignored.
        if (getRoutePlannerState().hasActiveRoute() && mViewActions.isFullscreen()) {
            mViewActions.singleTapOnTheMap();
        }
        if (mViewActions.isPreviewMode() || mPedestrianNavigation) {
            return;
        }

        // Animation and the action-view update happen even when the tapped marker is already
        // selected; only the reselection below is skipped.
        mViewActions.animateToMarker(tappedMarker);

        updateActionViewsForMarker(tappedMarker);

        MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
        if (selected == null) {
            selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
        }
        // A previous selection is unselected. A temporary one is deleted; a kept one is removed
        // from the map and added again so its unselected form is drawn. With no previous
        // selection, the route panel gives way to the marker actions.
        if (selected != null) {
            if (selected.equals(tappedMarker)) {
                return;
            }
            selected.unSelect();
            if (selected.shouldConsumeBackEvent()) {
                mViewActions.removeMarkerFromMap(selected);
                mMarkersInteractor.removeMarker(selected);
            } else {
                mViewActions.removeMarkerFromMap(selected);
                mViewActions.addMarkerToMap(selected);
            }
        } else {
            mViewActions.closeRouteViewPanel();
            mViewActions.showMarkerActionsView();
        }
        mMarkersInteractor.selectMarker(tappedMarker);

        if (tappedMarker.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
            mAnalyticsManager.sendEventHit("Map", "MAP_MARKER", "TAPPED", "my_car");
        }
    }

    /**
     * Car markers need only a usable location and a distance in range. Cloud destinations also
     * need a car marker on the map. Any other marker always gets the normal actions. Only a car
     * failure is reported to analytics here.
     */
    private void updateActionViewsForMarker(MADMarker selected) {
        if (selected.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
            if (isPedestrianRoutingPossible(selected)) {
                mViewActions.updateMarkerActionsViewModel(selected);
            } else {
                int errorCode = getErrorCodeForCarConditions(selected);
                mViewActions.updateMarkerActionsViewModelWhenRoutingNotPossible(selected, false,
                    getErrorMessageForCarConditions(errorCode));
                sendPlanningFailedAnalyticsEvent(true, errorCode);
            }
        } else if (selected.getInitialType().equals(MarkerType.NAV_CLOUD_DESTINATION)) {
            if (isPedestrianNavigationPossibleToMarker(selected)) {
                mViewActions.updateMarkerActionsViewModel(selected);
            } else {
                int errorCode = getErrorCodeForNavCloudConditions(selected);
                // Tells the view whether the failure comes from a missing car, so it can show that
                // case differently.
                boolean carMarkerNotPresent = mMarkersInteractor.getMarker(MarkerType.LAST_KNOWN_CAR_POSITION) == null;
                mViewActions
                    .updateMarkerActionsViewModelWhenRoutingNotPossible(selected, carMarkerNotPresent,
                        getErrorMessageForNavCloudConditions(errorCode));
            }
        } else {
            mViewActions.updateMarkerActionsViewModel(selected);
        }
    }

    /**
     * Ignored in preview and walking modes. Under the monitor it drops or unselects the current
     * selection, then marks the traffic view visible before showing it, so a back press in between
     * finds it open.
     */
    @Override
    public void onTrafficMarkerTapped(View focusedView) {
        if (mViewActions.isPreviewMode() || mPedestrianNavigation) {
            return;
        }

        synchronized (mTrafficViewVisible) {
            MADMarker selectedMarker = mMarkersInteractor.getMarker(MarkerType.SELECTED);
            if (selectedMarker == null) {
                selectedMarker = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
            }
            if (selectedMarker != null) {
                selectedMarker.unSelect();
                if (selectedMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(selectedMarker);
                    mMarkersInteractor.removeMarker(selectedMarker);
                }
            }

            mTrafficViewVisible.set(true);

            mViewActions.showTrafficView(focusedView);
        }
    }

    @Override
    public void onMapTouched() {
        mViewActions.showCenterMapButton(true);
    }

    /**
     * Dispatches a marker balloon action. Most cases that act on the marker first close the
     * actions, unselect the marker and drop it from map and interactor when it is temporary
     * (shouldConsumeBackEvent), so the marker does not linger after the action.
     */
    @Override
    public void onMarkerActionClicked(BalloonAction action, MADMarker madMarker) {
        final String labelParam = madMarker.getAnalyticsLabel();
        switch (action) {

            case CLEAR_DESTINATION:
                sendEventHitToAnalytics("DESTINATION_CLEARED", labelParam);
                mMapViewModel.clearDestinationCloud();
                break;

            // Driving route planning is handed to the interactor; results come back through
            // routeCallbacks.
            case PLAN_ROUTE:
                sendEventHitToAnalytics("ROUTE_PLANNED", labelParam);
                mViewActions.closeMarkerActionsView();
                madMarker.unSelect();
                if (madMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(madMarker);
                    mMarkersInteractor.removeMarker(madMarker);
                }
                mRoutesInteractor.planRoute(madMarker);
                break;

            // Besides sending the destination, this marks the walking prompt as shown and turns
            // the last-mile preference off, so a destination sent from here does not trigger the
            // prompt. The reminder balloon appears only when the view model asks for it.
            case SEND_TO_DEVICE:
                mViewActions.closeMarkerActionsView();
                madMarker.unSelect();
                if (madMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(madMarker);
                    mMarkersInteractor.removeMarker(madMarker);
                }
                mViewActions.showSyncCloudToast();
                sendEventHitToAnalytics("DESTINATION_SENT_TO_DEVICE", labelParam);
                if (mMapViewModel.shouldShowNavCloudReminder()) {
                    DialogBalloon customDialog = new DialogBalloon(mViewActions.getContext(),
                        new SyncNavCloudDialogBalloonPresenter(mMapViewModel));
                    customDialog.show();
                }
                mMapViewModel.sendDestinationToCloud(madMarker);

                mPedestrianNavigationPopupShown = true;
                mMyDriveServices.getSharedPreferences().edit()
                    .putBoolean(PREFERENCE_SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN, false).apply();

                break;

            // When the checks pass, the walk starts from the current location. Otherwise the car
            // flag is set before onError so the error message and analytics use the car or
            // destination wording.
            case PLAN_PEDESTRIAN_ROUTE:
                mViewActions.closeMarkerActionsView();
                madMarker.unSelect();
                if (madMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(madMarker);
                    mMarkersInteractor.removeMarker(madMarker);
                }
                MADCoordinates myPosition = mMapViewModel.getCurrentLocation();
                MADCoordinates destinationPosition = madMarker.getCoordinates();
                // This check requires a car marker on the map even when the tapped marker is not
                // the car.
                if (isPedestrianNavigationPossibleToMarker(madMarker)) {
                    mPedestrianRoutesInteractor.planPedestrianRoute(myPosition, destinationPosition);
                    if (mAnalyticsManager != null) {
                        String manualLabel =
                            madMarker.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)
                            ? "last_mile_car" : "last_mile_dest_man";
                        mAnalyticsManager.sendEventHit("Map", "ROUTE", "PLANNED", manualLabel);
                    }
                } else {
                    final boolean isCar = madMarker.getInitialType() == MarkerType.LAST_KNOWN_CAR_POSITION;
                    lastAttemptedPedestrianNavigationWasCar = isCar;
                    int errorCode =
                        isCar ? getErrorCodeForCarConditions(madMarker) : getErrorCodeForNavCloudConditions(madMarker);
                    pedestrianRouteCallbacks.onError(errorCode);
                }
                break;

            // The marker is removed before the cloud update; the new home marker comes back
            // through updateFavorites.
            case ADD_HOME:
                sendEventHitToAnalytics("ADDED_AS_HOME", labelParam);
                removeMarker(madMarker);
                mViewActions.showSyncCloudToast();
                MADCoordinates destinationHome = madMarker.getCoordinates();
                mMapViewModel.sendNewHomeLocationToCloud(destinationHome, madMarker.getAddress());
                break;

            case ADD_WORK:
                sendEventHitToAnalytics("ADDED_AS_WORK", labelParam);
                removeMarker(madMarker);
                mViewActions.showSyncCloudToast();
                MADCoordinates destinationWork = madMarker.getCoordinates();
                mMapViewModel.sendNewWorkLocationToCloud(destinationWork, madMarker.getAddress());
                break;

            case ADD_LAST_KNOWN_CAR_POSITION:
                removeMarker(madMarker);
                mViewActions.showSyncCloudToast();
                MADCoordinates destinationCar = madMarker.getCoordinates();
                mMapViewModel.sendNewLastKnownCarLocationToCloud(destinationCar, madMarker.getAddress());
                mAnalyticsManager.sendEventHit("Map", "MY_PLACES", "FAVOURITE_ADDED", "car_manual");
                break;

            // Removes the current selection, which may differ from madMarker. The add-favorite
            // screen opens only for a logged-in user.
            case ADD_FAVORITE:
                sendEventHitToAnalytics("ADDED_TO_MYPLACES", labelParam);
                MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
                if (selected == null) {
                    selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
                }
                removeMarker(selected);
                if (isUserLoggedIn()) {
                    mViewActions.startAddFavoriteFragment(madMarker.getCoordinates(), madMarker.getAddress());
                }
                break;

            case EDIT_FAVORITE:
                if (isUserLoggedIn()) {
                    mViewActions.startEditFavoriteFragment(madMarker);
                }
                break;

            // The favorite is found by coordinates; if none matches, nothing is removed, but the
            // analytics and car handling below still run. Removing home or work also clears all
            // traffic-alert alarms.
            case REMOVE_FAVORITE:
                final FavoriteWrapper favoriteWrapper =
                    mMapViewModel.getSynchronizationManager().findFavorite(madMarker.getCoordinates());
                if (favoriteWrapper != null) {
                    removeMarker(madMarker);
                    mViewActions.showSyncCloudToast();
                    mMapViewModel.removeFavorite(favoriteWrapper);

                    if (favoriteWrapper.isHome() || favoriteWrapper.isWork()) {
                        mMyDriveServices.getTrafficAlertsAlarmManager().removeAllTrafficAlertsAlarms();
                    }
                }

                // For the car marker the parking button is hidden and a car-specific event is
                // sent; the generic event would have the car's own label.
                if (madMarker.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
                    mViewActions.showParkingLocationMapButton(false);
                    mAnalyticsManager.sendEventHit("Map", "MY_PLACES", "FAVOURITE_REMOVED", "car_manual");
                } else {
                    sendEventHitToAnalytics("REMOVED_FROM_MYPLACES", labelParam);
                }
                break;

            case SET_AS_ROUTE_START:
                sendEventHitToAnalytics("SET_AS_START", labelParam);
                mViewActions.closeMarkerActionsView();
                madMarker.unSelect();
                if (madMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(madMarker);
                    mMarkersInteractor.removeMarker(madMarker);
                }
                // Making the current route end the start is done by swapping the route rather than
                // setting a new start.
                if (madMarker.hasType(MarkerType.ROUTE_END)) {
                    swapRoute();
                    break;
                }
                mRoutesInteractor.setRouteStart(madMarker);
                break;

            case ADD_TO_ROUTE:
                mViewActions.closeMarkerActionsView();
                madMarker.unSelect();
                if (madMarker.shouldConsumeBackEvent()) {
                    mViewActions.removeMarkerFromMap(madMarker);
                    mMarkersInteractor.removeMarker(madMarker);
                }
                mRoutesInteractor.addToRoute(madMarker);
                break;

            // Analytics labels collapse to origin, destination or waypoint based on the marker's
            // label.
            case REMOVE_STOP_FROM_ROUTE:
                if ("route_origin".equals(labelParam)) {
                    sendEventHitToAnalytics("REMOVED_FROM_ROUTE", "origin");
                } else if ("route_destination".equals(labelParam)) {
                    sendEventHitToAnalytics("REMOVED_FROM_ROUTE", "destination");
                } else {
                    sendEventHitToAnalytics("REMOVED_FROM_ROUTE", "waypoint");
                }
                mViewActions.closeMarkerActionsView();
                mViewActions.removeMarkerFromMap(madMarker);
                mMarkersInteractor.removeMarker(madMarker);

                // With two stops or fewer, removing one leaves no route, so the route and its
                // panel are cleared first. The stop is then removed by coordinates, not index.
                if (mRoutesInteractor.getRoutePlannerState().getNumberOfRouteStops() <= 2) {
                    mViewActions.clearRoute();
                    mViewActions.closeRouteViewPanel();
                }
                mRoutesInteractor.removeFromRoute(madMarker.getCoordinates());
                // The marker loses its route role. If it is not temporary, it is added back as a
                // plain marker, for example a favorite that had been a stop.
                madMarker.removeFromRoute();
                madMarker.unSelect();

                if (!madMarker.shouldConsumeBackEvent()) {
                    addMarker(madMarker);
                }
                break;

            default:
                Logger.d("Unknown action in handleAction");
        }
    }

    /**
     * Unlike clearRouteMarkers, the removed route markers are not re-added, so every route start,
     * end and stop disappears from map and interactor.
     */
    private void updateMapRouteMarkers() {
        mViewActions.removeMarkerFromMap(mMarkersInteractor.removeMarker(MarkerType.ROUTE_START));
        mViewActions.removeMarkerFromMap(mMarkersInteractor.removeMarker(MarkerType.ROUTE_END));
        mViewActions.removeMarkersFromMap(mMarkersInteractor.removeMarkers(MarkerType.ROUTE_STOP));
    }

    /**
     * The unlocked read is a quick exit; the flag is reset under the same monitor used when the
     * view is opened.
     */
    private boolean checkAndCloseTrafficView() {
        if (mTrafficViewVisible.get()) {
            synchronized (mTrafficViewVisible) {
                mViewActions.closeMarkerActionsView();
                mTrafficViewVisible.set(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setRoutePlannerMode(boolean active) {
        // Deactivating clears route markers before the interactor route so the markers rebuilt
        // from the interactor do not include stale route stops.
        mRoutesInteractor.updateRoutePlannerState(active);
        if (!active) {
            clearRouteMarkers();
            mRoutesInteractor.clear();
            if (mViewActions != null) {
                mViewActions.clearRoute();
                mViewActions.closeRouteViewPanel();
            }
        }
    }

    @Override
    public void setPedestrianRouteMode(boolean active) {
        // mPedestrianNavigation is updated last and follows active in both directions, which
        // re-enables marker taps when walking mode ends.
        mPedestrianRoutesInteractor.updateRoutePlannerState(active);
        if (!active) {
            clearRouteMarkers();
            mPedestrianRoutesInteractor.clear();
            if (mViewActions != null) {
                mViewActions.clearPedestrianRoute();
                mViewActions.closePedestrianRouteViewPanel();
                mViewActions.showCenterMapButton(true);
            }
        }

        this.mPedestrianNavigation = active;
    }

    @Override
    public void updateFavorites(Set<FavoriteWrapper> favorites) {
        // Marks favorites as arrived for the last-mile check, rebuilds favorite markers, and shows
        // a sync success toast.
        favoritesArrived = true;
        updateFavoritesModel(favorites);
        mViewActions.showToast(SyncCloudToast.Type.SUCCESS);
    }

    @Override
    public void updateCloudDestination(final MADCoordinates destination, final String address) {
        // A non-null destination replaces the previous cloud marker. The prompt-shown flag is then
        // restored from preferences, so a destination already prompted is not prompted again. A
        // null destination, or no view, only removes the old marker. The arrival flag is set in
        // either case.
        destinationArrived = true;
        if (mViewActions != null && destination != null) {
            removePreviousNavCloudMarker();

            MADMarker marker = new MADMarker(MarkerType.NAV_CLOUD_DESTINATION, destination);
            if (address != null) {
                marker.setAddresses(Address.getStandardAddress(address), address);
            }
            // The marker the interactor reports as current is drawn, which may differ from the one
            // passed in.
            MADMarker newMarker = mMarkersInteractor.addMarker(marker).getCurrentMarker();
            mViewActions.addMarkerToMap(newMarker);

            mPedestrianNavigationPopupShown = hasPedestrianNavigationBeenShownForCurrentActiveDestination();
            if (didEventsArrivedForLastMilePopup() && shouldShowLastMilePopupNextTime()) {
                checkConditionsForLastMilePopup();
            }
        } else {
            removePreviousNavCloudMarker();
        }
        mViewActions.showToast(SyncCloudToast.Type.SUCCESS);
    }

    /**
     * A cloud-destination marker may also carry another role. If its initial type is something
     * other than cloud destination or imported, such as home, only the cloud type is stripped and
     * the marker is added back, so the home marker stays on the map.
     */
    private void removePreviousNavCloudMarker() {
        MADMarker navCloudMarker = mMarkersInteractor.getMarker(MarkerType.NAV_CLOUD_DESTINATION);
        mMarkersInteractor.removeMarkerByType(MarkerType.NAV_CLOUD_DESTINATION);

        if (navCloudMarker != null) {
            removeMarker(navCloudMarker);

            if (!navCloudMarker.getInitialType().equals(MarkerType.NAV_CLOUD_DESTINATION) &&
                !navCloudMarker.getInitialType().equals(MarkerType.IMPORTED)) {
                navCloudMarker.removeTypes(MarkerType.NAV_CLOUD_DESTINATION);

                mMarkersInteractor.addMarker(navCloudMarker);

                mViewActions.addMarkerToMap(navCloudMarker);
            }
        }
    }

    /**
     * We are checking for 3 events: receiving favorites, receiving destination and getting first location. For checking
     * conditions for the last mile this events need to all be present first.
     */
    private boolean didEventsArrivedForLastMilePopup() {
        return favoritesArrived && destinationArrived && locationArrived;
    }

    @Override
    public void reportError(Exception e,
                            CloudSynchronizationManager.SynchronizationListener.ErrorSource errorSource) {
        // Only cloud errors show the failure toast; other sources are ignored here.
        switch (errorSource) {
            case CLOUD:
                mViewActions.showToast(SyncCloudToast.Type.FAIL);
                break;

            default:
                break;
        }
    }

    @Override
    public void showMap() {
        // Map visibility is toggled here by the view model's network state; noNetworkConnection
        // also shows the error fragment.
        if (mViewActions != null) {
            mViewActions.setMapVisibility(true);
        }
    }

    @Override
    public void noNetworkConnection() {
        if (mViewActions != null) {
            mViewActions.setMapVisibility(false);
            mViewActions.showNoNetworkErrorFragment();
        }
    }

    @Override
    public void closeBalloons() {
        if (mViewActions != null) {
            mViewActions.closeBalloons();
        }
    }

    /**
     * Clears any current selection, dropping it if temporary, then tags the marker SELECTED and
     * adds it through addSelectedMarker, which opens its actions and animates to it.
     */
    private void updateAndSelectMarker(@NonNull final MADMarker marker) {
        MADMarker currentlySelected = mMarkersInteractor.getMarker(MarkerType.SELECTED);

        if (currentlySelected == null) {
            currentlySelected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
        }

        if (currentlySelected != null) {
            currentlySelected.unSelect();
            if (currentlySelected.shouldConsumeBackEvent()) {
                mMarkersInteractor.removeMarker(currentlySelected);
                mViewActions.removeMarkerFromMap(currentlySelected);
            }
        }

        marker.addTypes(MarkerType.SELECTED);

        addSelectedMarker(marker);
    }

    /**
     * Uses the marker already built from the favorites sync, found by type and coordinates. If
     * favorites have not arrived, no marker is found and false lets initial coordinates run.
     */
    private boolean handleFavorite(final Bundle args) {
        if (mViewActions == null) {
            return false;
        }

        FavoriteWrapper favorite = (FavoriteWrapper) popBundleKey(args, "FAVORITE_KEY");
        if (favorite != null) {
            mViewActions.clearSearchBoxText();
            final MADMarker favoriteMarker = getFavoritePointMarker(favorite);
            if (favoriteMarker != null) {
                updateAndSelectMarker(favoriteMarker);
                mViewActions.showToast(SyncCloudToast.Type.SUCCESS);
                mViewActions.animateToMarkerAndZoom(favoriteMarker);
                return true;
            }
        }
        return false;
    }

    private boolean handleSearchResults(final Bundle args) {
        // The imported-location bundle is read only with a search result; on its own it stays in
        // the bundle.
        SearchResultItem result = (SearchResultItem) popBundleKey(args, "SEARCH_RESULT_KEY");
        if (result != null) {
            ImportedLocationBundle imported =
                (ImportedLocationBundle) popBundleKey(args, "BUNDLE-IMPORTED-LOCATION-KEY");
            final MADMarker searchResultMarker = getSearchResultPointMarker(result, imported);
            if (searchResultMarker != null) {
                updateAndSelectMarker(searchResultMarker);
                mViewActions.animateToMarkerAndZoom(searchResultMarker);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a contact marker from the bundle's coordinates, photo, name and addresses. Existing
     * contact markers go through removeMarkers, which removes them from the map but re-adds
     * non-temporary ones. The new marker becomes the selection.
     */
    private boolean handleContactAddress(final Bundle args) {
        final ContactBundle contact = (ContactBundle) popBundleKey(args, "BUNDLE-CONTACT-KEY");
        if (contact != null && mViewActions != null) {
            MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
            if (selected == null) {
                selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
            }
            if (selected != null) {
                selected.unSelect();
                if (selected.shouldConsumeBackEvent()) {
                    removeMarker(selected);
                } else {
                    mViewActions.closeMarkerActionsView();
                }
            }
            final MADCoordinates contactCoordinates = new MADCoordinates(contact.latitude, contact.longitude);
            ContactPointMarker contactMarker = new ContactPointMarker(contactCoordinates);
            contactMarker.initializeDrawable(mViewActions.getContext(), contact.thumbnailUri);
            contactMarker.setContactBundle(contact);
            contactMarker.setFavoriteName(contact.displayName);
            contactMarker.setAddresses(contact.displayAddress, contact.routeAddress);
            final LocationInfo locationInfo =
                new LocationInfo(contact.displayName, contact.routeAddress, true, contactCoordinates);
            contactMarker.setLocationInfo(locationInfo);
            contactMarker.addTypes(MarkerType.SELECTED);

            removeMarkers(mMarkersInteractor.removeMarkers(MarkerType.CONTACT));

            addSelectedMarker(contactMarker);

            return true;
        }
        return false;
    }

    /**
     * The label and address are read only when an initial position is present. The label is both
     * the favorite name and part of the formatted address. Earlier imported markers are removed
     * from the interactor before the new one is selected.
     */
    private void handleInitialCoordinates(final Bundle args) {
        final MADCoordinates initialPosition =
            (MADCoordinates) popBundleKey(args, "initial.center.location");
        if (initialPosition != null) {
            final String locationLabel =
                (String) popBundleKey(args, "initial.center.location.label");
            final Address address = (Address) popBundleKey(args, "initial.center.location.address");

            MADMarker imported = new MADMarker(MarkerType.IMPORTED, initialPosition);

            if (address != null) {
                imported.setAddress(
                    locationLabel == null ? address.getStandardAddressForSearchResult()
                                          : address.getStandardAddressForSearchResultWithName(locationLabel));
            }

            imported.setFavoriteName(locationLabel);

            mMarkersInteractor.removeMarkers(imported.getInitialType());

            updateAndSelectMarker(imported);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadMarkers(final Bundle args) {
        final List<MarkerBundle> markersBundles =
            (List<MarkerBundle>) popBundleKey(args, "GP-MARKER-KEY");
        if (markersBundles != null) {
            for (MarkerBundle bundle : markersBundles) {
                try {
                    MADMarker madMarker = bundle.toMADMarker();
                    mMarkersInteractor.removeMarkerByType(madMarker.getInitialType());
                    addMarker(madMarker);
                } catch (Exception ex) {
                    // Markers that cannot be restored are skipped.
                }
            }
        }
    }

    /**
     * Builds the marker for a search hit. The icon comes from the POI category, or from the
     * address for plain addresses. The type is IMPORTED when an imported-location bundle came
     * along, otherwise SEARCH_RESULT.
     */
    private MADMarker getSearchResultPointMarker(final SearchResultItem result,
                                                 final ImportedLocationBundle importedLocation) {
        final Position resultPosition = result.getPosition();
        final MADCoordinates coordinates =
            new MADCoordinates(resultPosition.getLatitude(), resultPosition.getLongitude());
        final com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address address = result.getAddress();
        final int categoryIcon = result.isPOI() ? result.getPoi().getIcon() : address.getIcon();
        final Drawable icon = MADMarker.obtainFinalIcon(mViewActions.getContext(), categoryIcon);
        final MarkerType markerType =
            importedLocation == null ? MarkerType.SEARCH_RESULT : MarkerType.IMPORTED;
        final MADMarker marker = new MADMarker(markerType, coordinates, icon);

        String name;
        String routeAddress;
        String displayAddress;
        if (result.isPOI()) {
            name = result.getPoi().getName();
            routeAddress = address.getStandardAddressForSearchResultWithName(name);
            displayAddress = address.getPlainAddressForSearchResultWithName(name);
        } else {
            name = result.getAddress().getName();
            routeAddress = address.getStandardAddressForSearchResult();
            displayAddress = address.getPlainAddressForSearchResult();
            // Example: an address with an empty name takes its formatted address as the display
            // name.
            if (TextUtils.isEmpty(name)) {
                name = address.getFormattedAddress();
            }
        }
        // An imported location's label overrides the name.
        if (importedLocation != null && importedLocation.mLabel.isPresent()) {
            routeAddress = address.getStandardAddressForSearchResultWithName(importedLocation.mLabel.get());
            displayAddress = address.getPlainAddressForSearchResultWithName(importedLocation.mLabel.get());
            name = importedLocation.mLabel.get();
        }
        LocationInfo locationInfo =
            new LocationInfo(name,
                displayAddress,
                result.isPOI(),
                coordinates);
        marker.setLocationInfo(locationInfo);
        marker.setAddress(routeAddress);
        marker.setPlainAddress(displayAddress);

        // Any earlier marker of the same type is removed first, so there is at most one search or
        // imported result of that type.
        mMarkersInteractor.removeMarkerByType(marker.getInitialType());

        final MADMarker addedMarker = mMarkersInteractor.addMarker(marker).getCurrentMarker();
        return addedMarker;
    }

    /**
     * Hides home or work markers whose coordinates equal any coordinate in the list, unless the
     * marker already plays a route start, stop or end role.
     */
    private void hideStartEndHomeWorkMarkers(ArrayList<GorCoordinates> coordinatesList) {
        MarkerType[] markerTypes = {MarkerType.HOME, MarkerType.WORK};
        for (MarkerType markerType : markerTypes) {
            if (mMarkersInteractor.getMarker(markerType) != null) {
                MADMarker marker = mMarkersInteractor.getMarker(markerType);
                MADCoordinates coordinate = marker.getCoordinates();
                GorCoordinates gorCoordinate =
                    new GorCoordinates(coordinate.getLatitude(), coordinate.getLongitude());
                for (int i = 0; i < coordinatesList.size(); i++) {
                    if (!marker.getTypes().contains(MarkerType.ROUTE_START) &&
                        !marker.getTypes().contains(MarkerType.ROUTE_STOP) &&
                        !marker.getTypes().contains(MarkerType.ROUTE_END) &&
                        gorCoordinate.equals(coordinatesList.get(i))) {
                        marker.setVisible(false);
                    }
                }
            }
        }
    }

    private void showStartEndHomeWorkMarkers() {
        if (mMarkersInteractor.getMarker(MarkerType.HOME) != null) {
            mMarkersInteractor.getMarker(MarkerType.HOME).setVisible(true);
        }
        if (mMarkersInteractor.getMarker(MarkerType.WORK) != null) {
            mMarkersInteractor.getMarker(MarkerType.WORK).setVisible(true);
        }
    }

    /**
     * Reads and removes the key, so each argument is handled once even if the same bundle is
     * passed again. A null bundle or a missing key gives null.
     */
    private Object popBundleKey(Bundle bundle, String key) {
        Object result = null;
        if (bundle != null && bundle.containsKey(key)) {
            result = bundle.get(key);
            bundle.remove(key);
        }
        return result;
    }

    /**
     * Picks the map center in priority order: current location, then home, then the center of
     * whatever exists among work, cloud destination, route end and imported marker.
     */
    private MADCoordinates determineInitialCenterLocation() {
        MADCoordinates currentLocation = mMapViewModel.getCurrentLocation();
        if (currentLocation != null) {
            return currentLocation;
        }

        FavoriteWrapper favorite = mMapViewModel.getSynchronizationManager().getHomeFavorite();
        if (favorite != null) {
            return favorite.getCoordinates();
        }

        List<MADCoordinates> interestingItems = new LinkedList<>();

        FavoriteWrapper workFavorite = mMapViewModel.getSynchronizationManager().getWorkFavorite();
        if (workFavorite != null) {
            interestingItems.add(workFavorite.getCoordinates());
        }

        addMarkerToInterestingItems(interestingItems, MarkerType.NAV_CLOUD_DESTINATION);
        addMarkerToInterestingItems(interestingItems, MarkerType.ROUTE_END);
        addMarkerToInterestingItems(interestingItems, MarkerType.IMPORTED);

        return CoordinatesUtils.getCenterCoordinates(interestingItems);
    }

    /**
     * Collects every point the first view should fit: location, cloud destination, work, home,
     * route end and imported marker. The view then frames them around the given center.
     */
    private void setInitialCenterLocationAndZoomLevel(MADCoordinates centerLocation) {
        List<MADCoordinates> interestingItems = new LinkedList<>();

        // We should add current location for setting initial map state.
        MADCoordinates currentLocation = mMapViewModel.getCurrentLocation();
        if (currentLocation != null) {
            interestingItems.add(currentLocation);
        }

        addMarkerToInterestingItems(interestingItems, MarkerType.NAV_CLOUD_DESTINATION);

        // Only Home and Work are taken into consideration from the favorites.
        FavoriteWrapper workFavorite = mMapViewModel.getSynchronizationManager().getWorkFavorite();
        if (workFavorite != null) {
            interestingItems.add(workFavorite.getCoordinates());
        }

        FavoriteWrapper homeFavorite = mMapViewModel.getSynchronizationManager().getHomeFavorite();
        if (homeFavorite != null) {
            interestingItems.add(homeFavorite.getCoordinates());
        }

        addMarkerToInterestingItems(interestingItems, MarkerType.ROUTE_END);
        addMarkerToInterestingItems(interestingItems, MarkerType.IMPORTED);

        mViewActions.setViewForCoordinatesAndCenterLocation(interestingItems, centerLocation);
    }

    private void addMarkerToInterestingItems(List<MADCoordinates> items, MarkerType markerType) {
        MADMarker marker = mMarkersInteractor.getMarker(markerType);
        if (marker != null) {
            items.add(marker.getCoordinates());
        }
    }

    /**
     * Rebuilds favorite, home, work and car markers from the full set rather than diffing. The
     * parking button is shown only if the set holds a car favorite. Finding a car may trigger the
     * last-mile check.
     */
    private void updateFavoritesModel(Set<FavoriteWrapper> favorites) {
        if (mViewActions == null) {
            return;
        }

        // Remove old favorite markers
        final List<MADMarker> oldFavoriteMarkers = mMarkersInteractor.removeMarkers(MarkerType.FAVORITE);
        if (oldFavoriteMarkers != null) {
            for (MADMarker marker : oldFavoriteMarkers) {
                mViewActions.removeMarkerFromMap(marker);
            }
        }

        final MADMarker oldHomeMarker = mMarkersInteractor.removeMarkerByType(MarkerType.HOME);
        if (oldHomeMarker != null) {
            mViewActions.removeMarkerFromMap(oldHomeMarker);
        }

        final MADMarker oldWorkMarker = mMarkersInteractor.removeMarkerByType(MarkerType.WORK);
        if (oldWorkMarker != null) {
            mViewActions.removeMarkerFromMap(oldWorkMarker);
        }

        final MADMarker oldLKCPPointMarker =
            mMarkersInteractor.removeMarkerByType(MarkerType.LAST_KNOWN_CAR_POSITION);
        if (oldLKCPPointMarker != null) {
            mViewActions.removeMarkerFromMap(oldLKCPPointMarker);
        }

        // Add new favorite markers
        boolean carFound = false;
        for (FavoriteWrapper favoriteWrapper : favorites) {
            final MADMarker favoritePointMarker = createFavoriteMarker(favoriteWrapper);
            mViewActions.addMarkerToMap(favoritePointMarker);
            if (favoritePointMarker.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
                carFound = true;
                mViewActions.showParkingLocationMapButton(true);
                if (didEventsArrivedForLastMilePopup() && shouldShowLastMilePopupNextTime()) {
                    checkConditionsForLastMilePopup();
                }
            }
        }
        if (!carFound) {
            mViewActions.showParkingLocationMapButton(false);
        }
    }

    /**
     * False unless some other code has stored true, so the last-mile check is skipped by default.
     */
    private boolean shouldShowLastMilePopupNextTime() {
        return mMyDriveServices.getSharedPreferences()
            .getBoolean(PREFERENCE_SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN, false);
    }

    /**
     * Precedence is home, work, car, then plain favorite. Home and work are read from the inner
     * favorite, while car is read from the wrapper. The car marker is named with a fixed string
     * resource.
     */
    private MADMarker createFavoriteMarker(final FavoriteWrapper favoriteWrapper) {
        final MADMarker favoritePointMarker;
        if (favoriteWrapper.getFavorite().isHome()) {
            favoritePointMarker = new MADMarker(MarkerType.HOME, favoriteWrapper.getCoordinates());
        } else if (favoriteWrapper.getFavorite().isWork()) {
            favoritePointMarker = new MADMarker(MarkerType.WORK, favoriteWrapper.getCoordinates());
        } else if (favoriteWrapper.isCar()) {
            favoritePointMarker =
                new MADMarker(MarkerType.LAST_KNOWN_CAR_POSITION, favoriteWrapper.getCoordinates());
            favoritePointMarker
                .setFavoriteName(mViewActions.getContext().getString(R.string.tt_favorite_car));
        } else {
            favoritePointMarker = new MADMarker(MarkerType.FAVORITE, favoriteWrapper.getCoordinates());
        }
        favoritePointMarker.setAddressesBasedOn(favoriteWrapper);
        return mMarkersInteractor.addMarker(favoritePointMarker).getCurrentMarker();
    }

    /**
     * Uses the same type precedence as createFavoriteMarker to find an existing marker at the
     * favorite's coordinates. It logs and returns null when favorites have not been drawn yet.
     */
    private MADMarker getFavoritePointMarker(final FavoriteWrapper favoriteWrapper) {
        final MarkerType markerType;
        if (favoriteWrapper.isHome()) {
            markerType = MarkerType.HOME;
        } else if (favoriteWrapper.isWork()) {
            markerType = MarkerType.WORK;
        } else if (favoriteWrapper.isCar()) {
            markerType = MarkerType.LAST_KNOWN_CAR_POSITION;
        } else {
            markerType = MarkerType.FAVORITE;
        }
        final MADMarker marker = mMarkersInteractor.getMarker(markerType, favoriteWrapper.getCoordinates());
        if (marker != null) {
            marker.setAddressesBasedOn(favoriteWrapper);
            return marker;
        } else {
            Logger.e("Favorite point marker could not be found, type: " + markerType);
            return null;
        }
    }

    /**
     * Both conditions must hold: more than PEDESTRIAN_NAVIGATION_UPDATE_FREQUENCY ms since the
     * last refresh, and either no previous refresh position or more than 10 m moved. Example: 3500
     * ms and 8 m returns false; 3500 ms and 12 m returns true.
     */
    private boolean shouldUpdatePedestrianNavigationRoute(Location location) {
        long now = System.currentTimeMillis();
        if (now - mLastUpdatedPedestrianRoute > PEDESTRIAN_NAVIGATION_UPDATE_FREQUENCY &&
            (mLastPositionPedestrianRouteUpdate == null ||
                location.distanceTo(mLastPositionPedestrianRouteUpdate) > 10.0F)) {
            return true;
        }
        return false;
    }

    @Override
    public void startPedestrianNavigationToActiveDestination() {
        // The car flag is set first because every error branch below reports through
        // pedestrianRouteCallbacks.onError, which reads it.
        MADMarker destinationMarker = mMarkersInteractor.getMarker(MarkerType.NAV_CLOUD_DESTINATION);
        lastAttemptedPedestrianNavigationWasCar = destinationMarker != null &&
            destinationMarker.getInitialType() == MarkerType.LAST_KNOWN_CAR_POSITION;
        // On success, walking mode is entered before planning, so taps are ignored while the route
        // is computed.
        if (destinationMarker != null && isPedestrianNavigationPossibleToMarker(destinationMarker)) {
            mPedestrianNavigation = true;
            mPedestrianRoutesInteractor
                .planPedestrianRoute(mMapViewModel.getCurrentLocation(), destinationMarker.getCoordinates());
            if (mAnalyticsManager != null) {
                mAnalyticsManager.sendEventHit("Map", "ROUTE", "PLANNED", "last_mile_dest_auto");
            }
        } else if (destinationMarker == null) {
            // No active destination.
            pedestrianRouteCallbacks.onError(-5);
        } else if (mMapViewModel.getCurrentLocation() == null) {
            // Error checks follow the order of the error codes: no location (-3), too close (-1),
            // too far (-2), then disabled location service (-3 again).
            pedestrianRouteCallbacks.onError(-3);
        } else if (isMyDestinationTooClose(destinationMarker)) {
            pedestrianRouteCallbacks.onError(-1);
        } else if (isMyDestinationTooFar(destinationMarker)) {
            pedestrianRouteCallbacks.onError(-2);
        } else if (!mLocationManager.isLocationServiceEnabled()) {
            pedestrianRouteCallbacks.onError(-3);
        }
    }

    @Override
    public boolean onLongPress(MADCoordinates coordinates) {
        // A long press while a route is shown fullscreen first passes through the map's single-tap
        // handling.
        if (getRoutePlannerState().hasActiveRoute() && mViewActions.isFullscreen()) {
            mViewActions.singleTapOnTheMap();
        }
        if (mViewActions.isPreviewMode() || mPedestrianNavigation) {
            return false;
        }

        MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
        if (selected == null) {
            selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
        }
        if (selected != null) {
            selected.unSelect();
            if (selected.shouldConsumeBackEvent()) {
                mViewActions.removeMarkerFromMap(selected);
                mMarkersInteractor.removeMarker(selected);
            }
        }

        // The dropped pin is an IMPORTED marker tagged SELECTED. It goes through
        // addSelectedMarker, so its actions open at once. Returning true tells the view the press
        // was used.
        MADMarker dropped = new MADMarker(MarkerType.IMPORTED, coordinates);
        dropped.addTypes(MarkerType.SELECTED);
        addSelectedMarker(dropped);

        mAnalyticsManager.sendEventHit("Map", "MAP_MARKER", "TAPPED", "dropped_pin");

        return true;
    }

    /**
     * Only a SELECTED marker is cleared here, not a chevron. The new chevron is added as the
     * selection at the tapped coordinates.
     */
    @Override
    public void onMyLocationClicked(MADCoordinates coordinates) {
        if (mViewActions.isPreviewMode() || mPedestrianNavigation) {
            return;
        }

        checkAndCloseTrafficView();

        MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
        if (selected != null) {
            selected.unSelect();

            if (selected.shouldConsumeBackEvent()) {
                mViewActions.removeMarkerFromMap(selected);
                mMarkersInteractor.removeMarker(selected);
            }
        }

        MADMarker myLocation = new MADMarker(MarkerType.CHEVRON, coordinates);
        addSelectedMarker(myLocation);
    }

    /**
     * A tap closes the traffic view. It then dismisses the current selection and restores the
     * route panel if a route is active. Otherwise, if the route line was tapped, the view handles
     * it; only a tap on empty map reaches singleTapOnTheMap.
     */
    @Override
    public void onSingleTap(MADCoordinates coordinates) {
        checkAndCloseTrafficView();

        MADMarker selected = mMarkersInteractor.getMarker(MarkerType.SELECTED);
        if (selected == null) {
            selected = mMarkersInteractor.getMarker(MarkerType.CHEVRON);
        }
        if (selected != null) {
            selected.unSelect();
            if (selected.shouldConsumeBackEvent()) {
                removeMarker(selected);
            } else {
                mViewActions.closeMarkerActionsView();
            }

            if (getRoutePlannerState().hasActiveRoute()) {
                showRouteViewPanel();
            }

            return;
        }

        if (mViewActions.isRouteTapped(coordinates)) {
            return;
        }

        mViewActions.singleTapOnTheMap();
    }

    @Override
    public void initialPannedAndZoomed() {
        // The center button stays visible when location services are off, since the map could not
        // be centered on the user then.
        mViewActions.showCenterMapButton(!mLocationManager.isLocationServiceEnabled());
    }

    @Override
    public void showRouteTooLongErrorDialog(DialogInterface.OnClickListener onClickListener) {
        showErrorDialog(R.string.tt_route_planner_routing_error_exceeds_maximum_thrilling_length_popup,
            R.string.tt_mobile_alert_dialog_button_ok, onClickListener);
    }

    @Override
    public void showMotorwayRouteLimitationErrorMessage(DialogInterface.OnClickListener onClickListener) {
        showErrorDialog(R.string.tt_route_planner_routing_error_exceeds_maximum_avoid_motorways_length_popup,
            R.string.tt_mobile_alert_dialog_button_ok, onClickListener);
    }

    /**
     * The message is formatted with the allowed route length and the locale's distance units, and
     * the button uses the caller's listener, which may be null.
     */
    private void showErrorDialog(int popupResourceId, int buttonResourceId,
                                 DialogInterface.OnClickListener onClickListener) {
        String units = UnitFormatHelper.getDistanceUnitsForLocale(mViewActions.getContext());
        String distance = getRouteDistance();
        AlertDialog.Builder builder = new AlertDialog.Builder(mViewActions.getContext());
        builder.setMessage(
            mViewActions.getContext().getString(popupResourceId, distance, units))
            .setPositiveButton(buttonResourceId, onClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Picks the kilometre or mile text for the allowed route length by comparing the locale's unit
     * with the kilometre unit.
     */
    private String getRouteDistance() {
        String units = UnitFormatHelper.getDistanceUnitsForLocale(mViewActions.getContext());
        if (units.equals(UnitFormatHelper.getKilometerUnit())) {
            return mViewActions.getContext().getString(R.string.max_thrill_route_length_allowed_in_km);
        }
        return mViewActions.getContext().getString(R.string.max_thrill_route_length_allowed_in_mi);
    }

    @Override
    public void showRouteViewPanel() {
        if (mViewActions != null) {
            mViewActions.showRouteViewPanel();
        }
    }

    /**
     * Saves at most one IMPORTED and one CONTACT marker under the same key loadMarkers reads, so
     * they come back through updateArguments. Nothing is written when neither exists, and any
     * failure skips saving altogether.
     */
    @SuppressWarnings("all")
    @Override
    public void persistMarkers(final Bundle outState) {
        try {
            final MarkerType[] markerTypes = new MarkerType[] {MarkerType.IMPORTED, MarkerType.CONTACT,};
            final ArrayList<Parcelable> markers = new ArrayList<>(markerTypes.length);
            for (final MarkerType markerType : markerTypes) {
                final MADMarker marker = mMarkersInteractor.getMarker(markerType);
                if (marker != null) {
                    markers.add(marker.asBundle().getParcelable());
                }
            }
            if (!markers.isEmpty()) {
                outState.putParcelableArrayList("GP-MARKER-KEY", markers);
            }
        } catch (Exception ex) {
            // Markers that cannot be persisted are not saved.
        }
    }

    // Marker methods
    private void addSelectedMarker(MADMarker marker) {
        // The marker is added first so the action view and animation use the interactor's current
        // instance. Then the route panel yields to the marker actions.
        MADMarker addedMarker = addMarker(marker);
        updateActionViewsForMarker(addedMarker);
        mViewActions.animateToMarker(addedMarker);
        mViewActions.closeRouteViewPanel();
        mViewActions.showMarkerActionsView();
    }

    /**
     * The interactor may report an older marker it replaced; that one is removed from the map
     * before the current one is drawn.
     */
    private MADMarker addMarker(MADMarker newMarker) {
        final AddMarkerResult result = mMarkersInteractor.addMarker(newMarker);
        if (result.getOldMarker() != null) {
            mViewActions.removeMarkerFromMap(result.getOldMarker());
        }

        mViewActions.addMarkerToMap(result.getCurrentMarker());

        return result.getCurrentMarker();
    }

    /**
     * Ignored for null or while unbound. After removal the route panel comes back if driving
     * planner mode is active.
     */
    private void removeMarker(final MADMarker selected) {
        if (selected != null && mViewActions != null) {
            mViewActions.closeMarkerActionsView();
            mViewActions.removeMarkerFromMap(selected);
            mMarkersInteractor.removeMarker(selected);
            if (mRoutesInteractor.getRoutePlannerState().isRoutePlannerModeActive()) {
                mViewActions.showRouteViewPanel();
            }
        }
    }

    /**
     * Route markers are removed by type, and non-temporary ones, such as a favorite that was a
     * route stop, are re-added as they are. The view then drops its route overlays and resyncs
     * with the interactor's full marker set.
     */
    @Override
    public void clearRouteMarkers() {
        removeMarkers(mMarkersInteractor.removeMarkers(MarkerType.ROUTE_START));
        removeMarkers(mMarkersInteractor.removeMarkers(MarkerType.ROUTE_STOP));
        removeMarkers(mMarkersInteractor.removeMarkers(MarkerType.ROUTE_END));

        if (mViewActions != null) {
            mViewActions.removeRouteMarkers();
            mViewActions.synchronizeMarkersWithMap(mMarkersInteractor.getAll());
        }
    }

    /**
     * Each marker is taken off the map; those that are not temporary go back through addMarker, so
     * they are redrawn without being lost.
     */
    private void removeMarkers(final List<MADMarker> removedMarkers) {
        if (removedMarkers == null || removedMarkers.isEmpty() || mViewActions == null) {
            return;
        }

        for (MADMarker marker : removedMarkers) {
            mViewActions.closeMarkerActionsView();
            mViewActions.removeMarkerFromMap(marker);

            if (!marker.shouldConsumeBackEvent()) {
                addMarker(marker);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setRouteMarkers(List<GorWayPoint> wayPoints) {
        // Start and end get their own icons. Stops in between use numbered shields only when more
        // than three waypoints are hard.
        MADMarker marker;
        int stopMarkerIndex = 1;
        int hardWPCount = 0;

        // The start and end points count toward the hard total.
        for (GorWayPoint gorWayPoint : wayPoints) {
            if (gorWayPoint.isHard()) {
                hardWPCount++;
            }
        }

        for (int i = 0; i < wayPoints.size(); i++) {
            GorWayPoint wayPoint = wayPoints.get(i);
            MarkerType type;
            Drawable image;
            String maneuver = null;

            if (i == 0) {
                type = MarkerType.ROUTE_START;
                image = MADMarker.getMarkerDrawable(mViewActions.getContext(), type.getResourceId());
            } else if (i == wayPoints.size() - 1) {
                type = MarkerType.ROUTE_END;
                image = MADMarker.getMarkerDrawable(mViewActions.getContext(), type.getResourceId());
            } else {
                type = MarkerType.ROUTE_STOP;
                // Example: [hard S, hard A, soft B, hard C, hard E] has four hard points, so A
                // gets shield "1", B the soft icon with an empty label, and C shield "2". With
                // [hard S, hard A, hard E] the count is 3, so A gets the plain stop icon and no
                // label.
                if (hardWPCount > 3) {
                    if (wayPoint.isHard()) {
                        maneuver = String.valueOf(stopMarkerIndex);
                        image = MADMarker.getMarkerDrawable(mViewActions.getContext(), R.drawable.ic_map_shield);
                        stopMarkerIndex++;
                    } else {
                        image = MADMarker.getMarkerDrawable(mViewActions.getContext(), R.drawable.soft_waypoint);
                        maneuver = "";
                    }
                } else {
                    if (!wayPoint.isHard()) {
                        image = MADMarker.getMarkerDrawable(mViewActions.getContext(), R.drawable.soft_waypoint);
                        maneuver = "";
                    } else {
                        image = MADMarker.getMarkerDrawable(mViewActions.getContext(), type.getResourceId());
                    }
                }
            }

            // In case of a round trip no end marker is added, as the end point is the start point.
            if (!type.equals(MarkerType.ROUTE_END) || !mRoutesInteractor.isRoundTrip()) {
                marker = new MADMarker(type, wayPoint.getCoordinates(), image, maneuver);
                marker.setSoftWayPoint(wayPoint.isSoft());
                addMarker(marker);
            }
        }

        // in case of roundtrip route last way point should no be added to waypoints list since
        // same point is already added as start point
        if (mRoutesInteractor.isRoundTrip() && !wayPoints.isEmpty()) {
            // The list passed in is modified here, so callers see it without its last element.
            wayPoints.remove(wayPoints.size() - 1);
        }

        // Preview mode draws the markers but does not store the waypoints in the interactor.
        if (!mViewActions.isPreviewMode()) {
            mRoutesInteractor.setWayPoints(wayPoints);
            mRoutesInteractor.setLastWayPoints(Lists.newArrayList(wayPoints));
        }
        mViewActions.synchronizeMarkersWithMap(mMarkersInteractor.getAll());
    }

    @Override
    public void setPedestrianRouteMarkers(List<GorWayPoint> wayPoints) {
        // Markers and stored waypoints are set only for two or more waypoints. With fewer, only
        // the map sync and the center-button hiding run.
        if (wayPoints.size() >= 2) {
            MADMarker marker;
            // Only the destination gets a marker; the start point is the user location.
            GorWayPoint lastWaypoint = wayPoints.get(wayPoints.size() - 1);
            MarkerType type = MarkerType.ROUTE_END;
            // The start needs no marker because the walk begins at the user's location, shown by
            // the location indicator.
            Drawable image = MADMarker.getMarkerDrawable(mViewActions.getContext(), type.getResourceId());
            marker = new MADMarker(type, lastWaypoint.getCoordinates(), image, null);
            marker.setSoftWayPoint(lastWaypoint.isSoft());
            addMarker(marker);

            if (!mViewActions.isPreviewMode()) {
                mPedestrianRoutesInteractor.setWayPoints(wayPoints);
                mPedestrianRoutesInteractor.setLastWayPoints(Lists.newArrayList(wayPoints));
            }
        }
        mViewActions.synchronizeMarkersWithMap(mMarkersInteractor.getAll());

        // The center button is hidden for every walking route, including lists too short to get a
        // marker.
        mViewActions.showCenterMapButton(false);
    }

    /**
     * Chevron (my-location) markers send no marker analytics.
     */
    private void sendEventHitToAnalytics(final String actionAnalytics, final String labelParam) {
        if (!"chevron".equals(labelParam)) {
            mAnalyticsManager.sendEventHit("Map", "MAP_MARKER", actionAnalytics, labelParam);
        }
    }

    /**
     * With no cloud destination, this returns true so the prompt stays blocked. Otherwise the
     * destination's key is compared with the stored one, which defaults to an empty string and
     * matches no real key.
     */
    private boolean hasPedestrianNavigationBeenShownForCurrentActiveDestination() {
        MADMarker marker = mMarkersInteractor.getMarker(MarkerType.NAV_CLOUD_DESTINATION);
        if (marker == null) {
            return true;
        } else {
            final String activeDestinationMarker = getPedestrianNavigationPromptHistoryKey(marker);
            final String lastPromptKey = mMyDriveServices.getSharedPreferences()
                .getString(PREFERENCE_LAST_PEDESTRIAN_NAVIGATION_PROMPT, "");
            return activeDestinationMarker.equals(lastPromptKey);
        }
    }

    /**
     * The key is the coordinates' latitude and longitude joined by a space. Storing and comparing
     * must both build it here so the strings match.
     */
    private String getPedestrianNavigationPromptHistoryKey(MADMarker marker) {
        // Example: latitude 52.37 and longitude 4.89 give the key "52.37 4.89".
        return marker.getCoordinates().getLatitude() + " " + marker.getCoordinates().getLongitude();
    }

    private void checkConditionsForLastMilePopup() {
        // The preference is turned off before the async check, so this check runs once until
        // something enables it again.
        mMyDriveServices.getSharedPreferences().edit()
            .putBoolean(PREFERENCE_SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN, false).apply();
        compositeDisposable.add(getSynchronizationManager().getDestination()
            .subscribeOn(Schedulers.computation()).subscribe(route -> {
                MADMarker destinationMarker = mMarkersInteractor.getMarker(MarkerType.NAV_CLOUD_DESTINATION);
                MADMarker carMarker = mMarkersInteractor.getMarker(MarkerType.LAST_KNOWN_CAR_POSITION);
                com.obsatro.navcloud.client.domain.Location destinationLocation;
                // Prefers the destination inside the route data, otherwise the latest known one.
                // When either exists, a fresh marker is built from the E6 fields; for example
                // latitudeE6 52370000 becomes 52.37.
                if (CloudSynchronizationManager.hasDestinationData(route)) {
                    destinationLocation = route.getRouteData().getDestination();
                } else {
                    destinationLocation = getSynchronizationManager().getLatestDestination();
                }
                if (destinationLocation != null) {
                    String address = FavoriteAddress.parseAddressFromJson(destinationLocation.getAddress());
                    MADCoordinates coordinates =
                        new MADCoordinates(destinationLocation.getLatitudeE6() / 1e6,
                            destinationLocation.getLongitudeE6() / 1e6);
                    destinationMarker = new MADMarker(MarkerType.NAV_CLOUD_DESTINATION, coordinates);
                    destinationMarker.setAddress(address);
                }
                checkConditionsForLastMileWithDestinationSet(destinationMarker, carMarker);
            }, e -> {
            }));
    }

    private void checkConditionsForLastMileWithDestinationSet(MADMarker destinationMarker, MADMarker carMarker) {
        // Every condition must hold: a destination and a car marker exist, walking mode is off,
        // the prompt has not been shown, and walking is possible.
        if (destinationMarker != null && carMarker != null && !mPedestrianNavigation &&
            !mPedestrianNavigationPopupShown && isPedestrianNavigationPossibleToMarker(destinationMarker)) {
            showPedestrianNavigationPopup();
        }
    }

    private void showPedestrianNavigationPopup() {
        // The shown flag and the stored key are set before the view is told, so repeat checks
        // while the popup is open stop at the shown check. The key comes from the interactor's
        // cloud marker.
        mPedestrianNavigationPopupShown = true;

        final String activeDestinationMarker =
            getPedestrianNavigationPromptHistoryKey(mMarkersInteractor.getMarker(MarkerType.NAV_CLOUD_DESTINATION));
        mMyDriveServices.getSharedPreferences().edit()
            .putString(PREFERENCE_LAST_PEDESTRIAN_NAVIGATION_PROMPT, activeDestinationMarker).apply();
        mViewActions.onPedestrianNavigationAvailable();
    }

    /**
     * Requires a current location, enabled location services, and a distance within both bounds.
     */
    private boolean isPedestrianRoutingPossible(MADMarker destinationMarker) {
        return mMapViewModel.getCurrentLocation() != null && mLocationManager.isLocationServiceEnabled() &&
            !isMyDestinationTooClose(destinationMarker) && !isMyDestinationTooFar(destinationMarker);
    }

    private boolean isPedestrianNavigationPossibleToMarker(MADMarker destinationMarker) {
        return isPedestrianRoutingPossible(destinationMarker) &&
            mMarkersInteractor.getMarker(MarkerType.LAST_KNOWN_CAR_POSITION) != null;
    }

    /**
     * Strictly greater than the limit; exactly 2000 m in a metric locale is still allowed.
     */
    private boolean isMyDestinationTooFar(MADMarker destinationMarker) {
        int maxDistanceAllowed = UnitFormatHelper.isMetricUnitsForLocale(mViewActions.getContext())
                                 ? PEDESTRIAN_NAVIGATION_MAX_DISTANCE_METRIC
                                 : PEDESTRIAN_NAVIGATION_MAX_DISTANCE_IMPERIAL;
        return getDistance(mMapViewModel.getCurrentLocation(), destinationMarker.getCoordinates()) >
            maxDistanceAllowed;
    }

    /**
     * Strictly less than the limit; exactly 250 m in a metric locale is allowed.
     */
    private boolean isMyDestinationTooClose(MADMarker destinationMarker) {
        int minDistanceAllowed = UnitFormatHelper.isMetricUnitsForLocale(mViewActions.getContext())
                                 ? PEDESTRIAN_NAVIGATION_MIN_DISTANCE_METRIC
                                 : PEDESTRIAN_NAVIGATION_MIN_DISTANCE_IMPERIAL;
        return getDistance(mMapViewModel.getCurrentLocation(), destinationMarker.getCoordinates()) <
            minDistanceAllowed;
    }

    /**
     * Location.distanceBetween writes the metre distance into element 0 of the array.
     */
    private float getDistance(MADCoordinates from, MADCoordinates to) {
        float[] distance = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(),
            distance);
        return distance[0];
    }

    // Error codes: -1 too close, -2 too far, -3 user location unknown, 400 no walking route.
    private int getErrorCodeForCarConditions(MADMarker targetMarker) {
        boolean isUserLocationKnown = mMapViewModel.getCurrentLocation() != null
            && mLocationManager.isLocationServiceEnabled();
        // Location is checked first because the distance checks read the current location.
        if (!isUserLocationKnown) {
            return -3;
        }
        boolean tooClose = isMyDestinationTooClose(targetMarker);
        if (tooClose) {
            return -1;
        }
        boolean tooFar = isMyDestinationTooFar(targetMarker);
        if (tooFar) {
            return -2;
        }
        // Reached when every local check passes, so the failure is taken to be the lack of a
        // walking route.
        return 400;
    }

    private int getErrorCodeForNavCloudConditions(MADMarker targetMarker) {
        // First check if there is a car to navigate to.
        boolean isCarPresent = mMarkersInteractor.getMarker(MarkerType.LAST_KNOWN_CAR_POSITION) != null;
        if (!isCarPresent) {
            return -5;
        }
        boolean isUserLocationKnown = mMapViewModel.getCurrentLocation() != null
            && mLocationManager.isLocationServiceEnabled();
        if (!isUserLocationKnown) {
            return -3;
        }
        boolean tooClose = isMyDestinationTooClose(targetMarker);
        if (tooClose) {
            return -1;
        }
        boolean tooFar = isMyDestinationTooFar(targetMarker);
        if (tooFar) {
            return -2;
        }
        return 400;
    }

    private @StringRes
    int getErrorMessageForCarConditions(int errorCode) {
        // Example: -1 gives the car "too close" string; any unlisted code, such as -5, gives the
        // generic error string.
        switch (errorCode) {
            case -1:
                return R.string.tt_mobile_last_mile_walk_here_too_close_car;
            case -2:
                return R.string.tt_mobile_last_mile_walk_here_car_too_far_car;
            case -3:
                return R.string.tt_mobile_last_mile_walk_here_user_location_unknown_car;
            case 400:
                return R.string.tt_mobile_last_mile_walk_here_no_walking_route_available_car;
            default:
                return R.string.tt_widget_other_error;
        }
    }

    private @StringRes
    int getErrorMessageForNavCloudConditions(int errorCode) {
        // Same codes as the car mapping, but with active-destination wording.
        switch (errorCode) {
            case -1:
                return R.string.tt_mobile_last_mile_walk_here_too_close_active_destination;
            case -2:
                return R.string.tt_mobile_last_mile_walk_here_too_far_active_destination;
            case -3:
                return R.string.tt_mobile_last_mile_walk_here_user_location_unknown_active_destination;
            case 400:
                return R.string.tt_mobile_last_mile_walk_here_no_walking_route_available_active_destination;
            default:
                return R.string.tt_widget_other_error;
        }
    }

    @Override
    public void onBound() {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

}
