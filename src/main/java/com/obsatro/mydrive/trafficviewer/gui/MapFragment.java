/*
 * Hosts the traffic map screen: it builds the map view, the driving and pedestrian route panels
 * and the marker action sheet, and is the view that a MapFragmentPresenter drives. Map gestures
 * arrive through mMapListener and go to the presenter, which calls back into the view methods here
 * to draw markers and routes or to open other screens through navigator. The camera position is
 * captured on stop or view teardown and restored on the next resume, while the presenter is bound
 * in onResume and unbound in onPause. Pedestrian routes are trimmed from the path point nearest
 * the user.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeListener;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.SDKContext;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.components.OnBackEventListener;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment;
import com.obsatro.mydrive.gui.utils.ItineraryUtils;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.trafficviewer.MapViewModel;
import com.obsatro.mydrive.trafficviewer.gui.traffic.TTTrafficResourceProvider;
import com.obsatro.mydrive.trafficviewer.gui.traffic.TrafficResourceProvider;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.trafficviewer.model.DataMapper;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.presenters.MapFragmentContract;
import com.obsatro.mydrive.trafficviewer.presenters.MapFragmentPresenter;
import com.obsatro.mydrive.trafficviewer.presenters.PedestrianRoutePanelContract;
import com.obsatro.mydrive.trafficviewer.presenters.PedestrianRoutePanelPresenter;
import com.obsatro.mydrive.trafficviewer.presenters.RouteInformationContract;
import com.obsatro.mydrive.trafficviewer.presenters.RouteInformationPresenter;
import com.obsatro.mydrive.trafficviewer.presenters.RoutePanelContract;
import com.obsatro.mydrive.trafficviewer.presenters.RoutePanelPresenter;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import dagger.android.support.DaggerFragment;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

@Log(tag = "MapFragment")
public class MapFragment extends DaggerFragment implements OnBackEventListener, MapFragmentContract.ViewActions, MapFragmentContract.RouteViewActions,
        RouteInformationPresenter.RouteSavingListener, MarkerActionView.MarkerActionViewListener {

    public static final int ORIGIN_INDEX = 0;
    public static final String MOVE_STOP_IN_ROUTE = "com.obsatro.mydrive.trafficviewer.gui.MOVE_STOP_IN_ROUTE";
    public static final String ADD_STOP_TO_ROUTE = "com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE";
    public static final String REMOVE_STOP_FROM_ROUTE = "com.obsatro.mydrive.trafficviewer.gui.REMOVE_STOP_FROM_ROUTE";
    public static final String UPDATE_ROUTE_OPTIONS_MODEL = "com.obsatro.mydrive.trafficviewer.gui.UPDATE_ROUTE_OPTIONS_MODEL";
    public static final String SWAP_ROUTE = "com.obsatro.mydrive.trafficviewer.gui.SWAP_ROUTE";
    private static final double PEDESTRIAN_NAVIGATION_MAX_DISTANCE_FROM_ROUTE = 30;
    /**
     * Receives gestures and icon requests from the map view. It is attached in onResume and
     * detached in onPause, so these callbacks only run while the fragment is resumed.
     */
    private final MADMapListener mMapListener = new MADMapListener() {

        @Override
        public Drawable trafficIconCallBack(final TrafficPoi trafficPoi) {
            // A view without a handler is not attached to a window. Returning null here, or below
            // zoom 10, leaves the incident without an icon.
            if (mMapView == null || mMapView.getView().getHandler() == null) {
                return null;
            }
            if (mMapView.getZoom() < 10) {
                return null;
            }
            return MADMarker.getMarkerDrawable(getContext(), mResourceProvider.getDrawableForIncident(trafficPoi));
        }

        @Override
        public void onMoveBegin() {
            mActionBarController.onMapTouched();
            mMapFragmentPresenter.onMapTouched();

        }

        @Override
        public void onLongPress(final MADCoordinates madCoordinates) {
            // Remembers whether the presenter placed a temporary marker for this long press.
            mWasTemporaryMarkerAdded = mMapFragmentPresenter.onLongPress(madCoordinates);
        }

        @Override
        public void onMarkerClicked(final MADMarker madMarker) {
            mMapFragmentPresenter.onMarkerTapped(madMarker);
        }

        @Override
        public void onTrafficIncidentClicked(final TrafficPoi trafficPoi) {
            if (mMapView == null) {
                return;
            }
            // Taps on incidents are ignored below the same zoom 10 at which trafficIconCallBack
            // stops drawing their icons.
            if (mMapView.getZoom() < 10) {
                return;
            }
            mMapFragmentPresenter.onTrafficMarkerTapped(mResourceProvider.createTrafficView(trafficPoi));

        }

        @Override
        public void onMyLocationClicked(final MADCoordinates coordinates) {
            mMapFragmentPresenter.onMyLocationClicked(coordinates);
        }

        @Override
        public void onSingleTap(final MADCoordinates coordinates) {
            mMapFragmentPresenter.onSingleTap(coordinates);
        }

        @Override
        public void initialPannedAndZoomed() {
            mMapFragmentPresenter.initialPannedAndZoomed();
        }
    };
    /**
     * Camera position saved in onStop or onDestroyView. In onResume a null value means there is
     * nothing to restore, so the presenter binds with its own initial positioning; otherwise the
     * position is applied and then cleared, so it is used only once.
     */
    protected CameraPosition mCameraPosition;
    protected MADMapView mMapView;
    protected View mTrafficViewerGroup;
    /**
     * Set from the presenter's answer to a long press.
     */
    boolean mWasTemporaryMarkerAdded;
    /**
     * One click observable per route information card, rebuilt in fillRoutePanel and merged in
     * subscribeToRouteInformationPanelClicks.
     */
    private final List<Observable<RouteInformationContract.UserActions>> mRouteInfoPanelClickEvents = new ArrayList<>();
    @Inject
    Navigator navigator;
    private View mCenterMapButton;
    private View mLastKnownCarButton;
    private LinearLayout mRoutePanelLayout;
    private RoutePanelContract.UserActions mRoutePanelUserActions;
    private MapFragmentContract.UserActions mMapFragmentPresenter;
    private RoutePanelContract.ViewActions mRoutePanelView;
    private TrafficResourceProvider mResourceProvider;
    private ViewGroup mMapPlaceHolder;
    private ActionBarController mActionBarController;
    private Disposable mRouteInfoPanelClickEventsSubscription;
    /**
     * Itinerary being edited, set by planRoute and cleared by clearEditingRoute. When it is
     * non-null, onRouteShouldBeSaved copies its identity and metadata onto the newly planned route
     * instead of deriving a name.
     */
    private Itinerary mEditingItinerary;
    private MarkerActionView mMarkerActionsView;
    private SyncCloudToast mCloudToast;
    private ConstraintLayout mPedestrianRoutePanelLayout;
    private PedestrianRoutePanelContract.UserActions mPedestrianRoutePanelPresenter;

    @SuppressWarnings("unused")
    public MapFragment() {
        // Ensures getArguments() is never null, so updateArguments and onPause can remove keys
        // from it and persist markers into it without a null check.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK keys come from string resources and are set on SDKContext before any map or
        // presenter object is created in this fragment.
        final String devKey = getString(R.string.tt_mapkit_key);
        final String trafficKey = getString(R.string.tt_traffic_incidents_key);
        final String onlineMapsKey = getString(R.string.tt_online_maps_key);
        final String l2Key = getResources().getString(R.string.tt_online_search_key);
        SDKContext.setTrafficIncidentKey(trafficKey);
        SDKContext.setDeveloperKey(devKey);
        SDKContext.setOnlineMapsKey(onlineMapsKey);
        SDKContext.setL2Key(l2Key);
        mResourceProvider = new TTTrafficResourceProvider(getContext());
        // The presenter is created here, before onCreateView, because onCreateView already asks it
        // for the synchronization manager.
        mMapFragmentPresenter = new MapFragmentPresenter(new MyDriveServices(getActivity()), new MapViewModel(getContext()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.d("MapFragment.onCreateView()");
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        mTrafficViewerGroup = view.findViewById(R.id.vg_traffic_viewer_group);
        mCenterMapButton = view.findViewById(R.id.iv_center_map);
        // Both buttons only forward the tap; the presenter decides what to show.
        mCenterMapButton.setOnClickListener(tap -> mMapFragmentPresenter.clickOnLocateMeButton());
        mLastKnownCarButton = view.findViewById(R.id.iv_last_known_car_position);
        mLastKnownCarButton.setOnClickListener(tap -> mMapFragmentPresenter.onLKCPButtonClicked());

        mMapPlaceHolder = view.findViewById(R.id.vg_traffic_viewer_placeholder);
        // Clears any map view left in the placeholder, so each onCreateView holds exactly one map
        // view.
        mMapPlaceHolder.removeAllViewsInLayout();

        mRoutePanelLayout = view.findViewById(R.id.tt_route_panel);
        mRoutePanelView = new RoutePanelView(view.findViewById(R.id.rl_route_panel));
        mRoutePanelUserActions = new RoutePanelPresenter(mRoutePanelView, this);
        // Keeps the map's bottom padding equal to the route panel's height after every layout
        // change. It does nothing while the map view is null, for example after onDestroyView.
        mRoutePanelLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mMapView != null) {
                mMapView.setBottomPadding(v.getHeight());
            }
        });

        mPedestrianRoutePanelLayout = view.findViewById(R.id.tt_pedestrian_route_panel);
        PedestrianRoutePanelView pedestrianRoutePanel = new PedestrianRoutePanelView(view.findViewById(R.id.rl_pedestrian_route_panel));
        mPedestrianRoutePanelPresenter = new PedestrianRoutePanelPresenter(pedestrianRoutePanel);
        // Same padding rule for the pedestrian panel. Whichever panel lays out last sets the
        // padding.
        mPedestrianRoutePanelLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mMapView != null) {
                mMapView.setBottomPadding(v.getHeight());
            }
        });
        mMarkerActionsView = view.findViewById(R.id.rl_marker_actions_view);
        mMarkerActionsView.setSynchronizationManager(mMapFragmentPresenter.getSynchronizationManager());
        mMarkerActionsView.setListener(this);
        // The map implementation is fixed to the MAP_BOX type; the factory also receives the
        // toolbar size in pixels.
        final MADMapViewFactory.MapViewType mapViewType = MADMapViewFactory.MapViewType.MAP_BOX;
        mMapView = new MADMapViewFactory().getMapView(mapViewType,
                                                      getContext(),
                                                      getResources().getDimensionPixelSize(R.dimen.toolbar_size));
        mMapView.onCreate(savedInstanceState);
        if (mMapView != null) {
            mMapPlaceHolder.addView(mMapView.getView());
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();

        try {
            // The host activity must implement ActionBarController; otherwise the
            // ClassCastException is rethrown with a message naming the activity.
            mActionBarController = (ActionBarController) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("MapFragment: onResume");

        if (mMapView != null) {
            mMapView.onResume();
            // The listener is set after the map view resumes and removed in onPause, so gesture
            // callbacks never reach an unbound presenter.
            mMapView.setListener(mMapListener);
        }
        // True asks the presenter for its initial camera handling; false is used when a saved
        // camera position is restored right after binding.
        if (mCameraPosition == null) {
            mMapFragmentPresenter.bindToMap(this, true);
        } else {
            mMapFragmentPresenter.bindToMap(this, false);
            mMapView.setCameraPosition(mCameraPosition);
            mCameraPosition = null;
        }

        // Applies the fragment's own arguments on every resume, including those set while it was
        // paused.
        updateArguments(getArguments());
    }

    @Override
    public void updateArguments(final Bundle arguments) {
        // Rebinds the presenter if it is bound to no view or to another one. This method can also
        // be called from outside while the fragment is resumed.
        if (mMapFragmentPresenter.getView() == null || !mMapFragmentPresenter.getView().equals(this)) {
            mMapFragmentPresenter.bind(this);
        }
        mMapFragmentPresenter.updateArguments(arguments);
        // The resume call receives the current full-screen state from the host activity.
        mMapFragmentPresenter.resume(mActionBarController.isMapInFullScreen());
        if (mRoutePanelUserActions != null) {
            mRoutePanelUserActions.resume();
        }

        // Adds a new merged subscription for the current route cards. It is disposed in onPause
        // and fillRoutePanel, and only created when there is at least one card.
        subscribeToRouteInformationPanelClicks();

        // These two keys are removed after being handed to the presenter, so an address or
        // favorite passed in is processed only once and not again on the next resume.
        getArguments().remove("ADDRESS_KEY");
        getArguments().remove("FAVORITE_KEY");
    }

    public void subscribeToRouteInformationPanelClicks() {
        if (!mRouteInfoPanelClickEvents.isEmpty()) {
            // A click on any route card has the same effect: the host activity is told the panel
            // was clicked. Errors are logged and end the subscription.
            mRouteInfoPanelClickEventsSubscription = Observable.merge(mRouteInfoPanelClickEvents)
                    .subscribe(userActions -> mActionBarController.onRouteInformationPanelCLicked(),
                               e -> Logger.d(e, "MapFragment->subscribeToRouteInformationPanelClicks->mRouteInfoPanelClickEventsSubscription"));
        }
    }

    @Override
    public void onPause() {
        Logger.d("MapFragment: onPause");

        // Markers are persisted into the arguments unless the top back stack entry is
        // SearchResultsFragment. With an empty back stack they are always persisted.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(SearchResultsFragment.class.getName())) {
                mMapFragmentPresenter.persistMarkers(getArguments());
            }
        } else {
            mMapFragmentPresenter.persistMarkers(getArguments());
        }

        if (mMapView != null) {
            mMapView.onPause();
            mMapView.setListener(null);
        }
        // The presenter is unbound after the map listener is removed, so no late gesture reaches
        // it while unbound.
        mMapFragmentPresenter.unBind();
        if (mRoutePanelUserActions != null) {
            mRoutePanelUserActions.pause();
        }

        if (mRouteInfoPanelClickEventsSubscription != null) {
            mRouteInfoPanelClickEventsSubscription.dispose();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMapView != null) {
            // Camera position is captured before the map stops, for restoring in onResume.
            mCameraPosition = mMapView.getCameraPosition();
            mMapView.onStop();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        if (mMapFragmentPresenter != null) {
            mMapFragmentPresenter.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            // Captures the camera before the map is destroyed; the field is then nulled, which is
            // why almost every method here checks mMapView for null.
            mCameraPosition = mMapView.getCameraPosition();
            mMapView.clearListeners();
            mMapView.onDestroy();
            mMapView = null;
        }
        // Removes the destroyed map's view, so the next onCreateView starts from an empty
        // placeholder.
        mMapPlaceHolder.removeAllViewsInLayout();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter lives from onCreate to onDestroy, longer than any one map view.
        mMapFragmentPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public boolean isPreviewMode() {
        return mActionBarController.isPreviewMode();
    }

    public void setRoutePlannerMode(boolean active) {
        mMapFragmentPresenter.setRoutePlannerMode(active);
    }

    public void setPedestrianRouteMode(boolean active) {
        mMapFragmentPresenter.setPedestrianRouteMode(active);
    }

    public void setTopMapPadding(int padding) {
        if (mMapView != null) {
            mMapView.setTopPadding(padding);
        }
    }

    @Override
    public void removeMarkersFromMap(final List<MADMarker> markers) {
        if (mMapView != null) {
            mMapView.removeMarkers(markers);
        }
    }

    @Override
    public void showRoutePlanningProgress() {
        mRoutePanelUserActions.showPlanningProgress();
    }

    @Override
    public void closeRoutePlanningProgress() {
        mRoutePanelUserActions.closePlanningProgress();
    }

    @Override
    public void onRoutePlanningStopped() {
        mRoutePanelUserActions.onRoutePlanningStopped();
    }

    @Override
    public void planRoute(final Itinerary editingItinerary, final RouteOptionsModel routeOptionsModel) {
        // Kept so a later save of the planned route keeps this itinerary's id, name and metadata.
        mEditingItinerary = editingItinerary;
        mMapFragmentPresenter.planRoute(ItineraryUtils.Companion.getWayPoints(editingItinerary), routeOptionsModel);
    }

    @Override
    public void showPreviewRoute(final Itinerary itinerary) {
        // Preview drawing: clears the current route and panel, draws the navigation layer, fits
        // the route without animation and places waypoint markers. No route cards are created for
        // a preview.
        final RoutePlan routePlan = DataMapper.convertToDomainModel(itinerary);
        if (mMapView != null && mMapView.getLayerManager() != null) {
            clearRoute();
            mMapView.getLayerManager().setNavigationLayer(routePlan);
            adjustMapToCoordinates(itinerary, false);
            mMapFragmentPresenter.setRouteMarkers(ItineraryUtils.Companion.getWayPoints(itinerary));
        }
    }

    @Override
    public void clearPreviewRoute() {
        if (mMapView != null && mMapView.getLayerManager() != null) {
            clearRoute();
            mMapView.getLayerManager().clearNavigationLayers();
            mMapFragmentPresenter.clearRouteMarkers();
        }
    }

    @Override
    public void showRoute(GorRouteResponse model) {
        // The action bar controller is told about the route even when the map view or its layer
        // manager is missing; the layer, panel and camera fit need both.
        clearRoute();
        RoutePlan routePlan = DataMapper.convertToDomainModel(model);
        mActionBarController.onRouteShown(routePlan);
        if (mMapView != null && mMapView.getLayerManager() != null) {
            mMapView.getLayerManager().setNavigationLayer(routePlan);
            fillRoutePanel(routePlan);
            adjustMapToCoordinates(model);
        }
    }

    @Override
    public void showPedestrianRoute(final GorRouteResponse model) {
        clearPedestrianRoute();
        final RoutePlan routePlan = DataMapper.convertToDomainModel(model);
        if (mMapView != null && mMapView.getLayerManager() != null) {
            // Index 0 draws the pedestrian route from its first path point.
            // updateAndCenterPedestrianRoute later redraws from the point nearest the user.
            mMapView.getLayerManager().setPedestrianNavigationLayer(routePlan, 0);
            mPedestrianRoutePanelPresenter.setRoutePlan(routePlan);

            adjustMapToCoordinates(model);
        }
        // The pedestrian route is marked only by its first and last path points, both typed HARD.
        // An empty path gives an empty list, so no end markers are set.
        if (routePlan.getNumberOfRoutes() > 0) {
            ArrayList<GorWayPoint> waypoints = new ArrayList<>();
            ArrayList<GorCoordinates> routeCoordinates = routePlan.getRoute(0).getRoutePath();
            if (routeCoordinates.size() > 0) {
                final GorWayPoint start = new GorWayPoint();
                start.setPointLatLon(new double[]{routeCoordinates.get(0).getLatitude(), routeCoordinates.get(0).getLongitude()});
                start.setType("HARD");
                waypoints.add(start);
                final GorWayPoint finish = new GorWayPoint();
                finish.setPointLatLon(new double[]{routeCoordinates.get(routeCoordinates.size() - 1).getLatitude(),
                                                   routeCoordinates.get(routeCoordinates.size() - 1).getLongitude()});
                finish.setType("HARD");
                waypoints.add(finish);
            }
            mMapFragmentPresenter.setPedestrianRouteMarkers(waypoints);
        }

    }

    public Itinerary getCurrentItinerary() {
        // Null when there is no route panel presenter.
        return mRoutePanelUserActions != null ? mRoutePanelUserActions.getCurrentItinerary() : null;
    }

    public RoutePlan getPedestrianRoutePlan() {
        return mPedestrianRoutePanelPresenter != null ? mPedestrianRoutePanelPresenter.getRoutePlan() : null;
    }

    void fillRoutePanel(final RoutePlan routePlan) {
        // Rebuilds the panel from scratch: old cards are removed, the old subscription is disposed
        // before its observables are dropped, one route_information card is inflated per route,
        // and the merged subscription is made again at the end. Skipping the dispose would leave
        // the previous cards' clicks still connected.
        removeRoutePanel();
        mRoutePanelUserActions.setRoutePlan(routePlan);
        if (mRouteInfoPanelClickEventsSubscription != null) {
            mRouteInfoPanelClickEventsSubscription.dispose();
        }
        mRouteInfoPanelClickEvents.clear();
        for (int i = 0; i < routePlan.getNumberOfRoutes(); i++) {
            final Itinerary itinerary = routePlan.getRoute(i);
            // Inflated with the panel as parent for layout params but not attached, then added
            // explicitly.
            final LinearLayout routeInformation = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.route_information, mRoutePanelLayout, false);
            mRoutePanelLayout.addView(routeInformation);
            final RouteInformationView routeInformationView = new RouteInformationView(routeInformation);
            final RouteInformationPresenter routeInformationUserActions =
                    new RouteInformationPresenter(routeInformationView, itinerary, this, getContext());
            routeInformationView.setUserActions(routeInformationUserActions);
            mRouteInfoPanelClickEvents.add(routeInformationUserActions.getClickedObservable());
            mRoutePanelUserActions.addRouteInformation(routeInformationUserActions);
        }
        subscribeToRouteInformationPanelClicks();
    }

    void removeRoutePanel() {
        if (mRoutePanelUserActions != null) {
            mRoutePanelUserActions.clearRoutes();
        }
        mRoutePanelLayout.removeAllViewsInLayout();
    }

    @Override
    public boolean isRouteTapped(final MADCoordinates coordinates) {
        // The layer manager decides whether the tap hit a drawn route. False when there is no map
        // view.
        return mMapView != null && mMapView.getLayerManager().processClick(coordinates);
    }

    @Override
    public void singleTapOnTheMap() {
        mActionBarController.onSingleTapOnMap();
    }

    @Override
    public void clearRoute() {
        // Removes the route cards and then all navigation layers, which also removes a pedestrian
        // route layer drawn by the same layer manager.
        removeRoutePanel();
        if ((mMapView != null) && (mMapView.getLayerManager() != null)) {
            mMapView.getLayerManager().clearNavigationLayers();
        }
    }

    @Override
    public void clearPedestrianRoute() {
        // Uses the same clearNavigationLayers call as clearRoute but leaves the route panel as it
        // is.
        if ((mMapView != null) && (mMapView.getLayerManager() != null)) {
            mMapView.getLayerManager().clearNavigationLayers();
        }
    }

    public void clearEditingRoute() {
        mEditingItinerary = null;
    }

    @Override
    public void animateToCurrentLocation() {
        // The center button is hidden first because the map is about to follow the current
        // location.
        showCenterMapButton(false);
        if (mMapView != null) {
            mMapView.animateToCurrentLocation();
        }
    }

    @Override
    public void showLocationServicesDialog() {
        // The dialog is only shown while the fragment is attached to an activity.
        if (getActivity() != null) {
            new LocationServicesFragment()
                    .show(getActivity()
                                  .getSupportFragmentManager(), null);
        }
    }

    @Override
    public void requestLocationPermissions() {
        if (mActionBarController != null) {
            mActionBarController.requestLocationPermissions();
        }
    }

    @Override
    public void onRouteCalculationError(int stringId) {
        mActionBarController.onRouteCalculationError(stringId);
    }

    @Override
    public void setViewForCoordinatesAndCenterLocation(List<MADCoordinates> coordinates, MADCoordinates pivotCoordinates) {
        if (mMapView != null) {
            mMapView.setViewForCoordinatesAndCenterLocation(coordinates, pivotCoordinates);
        }
    }

    @Override
    public void updateAndCenterPedestrianRoute(MADCoordinates currentCoordinates) {
        // Redraws the pedestrian route from the path point nearest the user and fits the camera to
        // the rest of the route. Nothing happens without a route plan, a selected route with a
        // path, or a map view, and nothing happens when findIndexOfClosestCoordinateToLocation
        // returns -1.
        RoutePlan routePlan = getPedestrianRoutePlan();
        if (routePlan != null && mMapView != null) {
            Itinerary route = routePlan.getCurrentlySelectedRoute();
            if (route == null || route.getRoutePath() == null) {
                return;
            }

            ArrayList<MADCoordinates> pedestrianRouteCoordinates = convertToMADCoordinates(route.getRoutePath());

            int closestCoordinateIndex = findIndexOfClosestCoordinateToLocation(currentCoordinates, pedestrianRouteCoordinates);
            if (closestCoordinateIndex >= 0) {
                mMapView.getLayerManager().setPedestrianNavigationLayer(routePlan, closestCoordinateIndex);
                ArrayList<MADCoordinates> filteredCoordinates = new ArrayList<>();
                // Copies the remaining path from the nearest index to the end. For a five-point
                // path and index 3 this keeps points 3 and 4.
                for(int i = closestCoordinateIndex; i < pedestrianRouteCoordinates.size(); i++) {
                    filteredCoordinates.add(pedestrianRouteCoordinates.get(i));
                }
                // The user's position is placed first, so the fitted camera shows both the user
                // and the rest of the route.
                filteredCoordinates.add(0, currentCoordinates);

                mMapView.centerMapToCoordinates(filteredCoordinates);
            }
        }
    }

    private ArrayList<MADCoordinates> convertToMADCoordinates(ArrayList<GorCoordinates> routeCoordinates) {
        ArrayList<MADCoordinates> madRouteCoordinates = new ArrayList<>();
        for (GorCoordinates coordinate : routeCoordinates) {
            madRouteCoordinates.add(new MADCoordinates(coordinate.getLatitude(), coordinate.getLongitude()));
        }
        return madRouteCoordinates;
    }

    /**
     * Returns the start index of the path segment nearest to currentCoordinates, or -1. Each i
     * checks the segment from i-1 to i; for i 0 the segment collapses to point 0. With points A,
     * B, C and C closest to segment B–C, i is 2 and the result is 1. The strict comparison keeps
     * the earlier segment on ties. An empty list leaves minDistance at Double.MAX_VALUE and gives
     * -1, as does any nearest distance of at least PEDESTRIAN_NAVIGATION_MAX_DISTANCE_FROM_ROUTE,
     * compared in the units getDistanceFromSegment returns.
     */
    public int findIndexOfClosestCoordinateToLocation(MADCoordinates currentCoordinates, ArrayList<MADCoordinates> pedestrianRouteCoordinates) {
        int index = 0;
        double minDistance = Double.MAX_VALUE;
        for (int i = 0; i < pedestrianRouteCoordinates.size(); i++) {
            double distance = getDistanceFromSegment(currentCoordinates,
                                                     pedestrianRouteCoordinates.get(Math.max(0, i - 1)),
                                                     pedestrianRouteCoordinates.get(i));
            if (minDistance > distance) {
                minDistance = distance;
                index = Math.max(0, i - 1);
            }
        }
        if (minDistance < PEDESTRIAN_NAVIGATION_MAX_DISTANCE_FROM_ROUTE) {
            return index;
        }
        return -1;
    }

    /**
     * Planar distance from point p to segment v–w, computed directly on longitude and latitude
     * differences. Example with (lon, lat): v (0,0), w (2,0), p (1,1). pv is (1,1) and vw is
     * (2,0), so the projection is 2/4 = 0.5. The nearest point is (1,0) and the distance is 1.
     */
    private double getDistanceFromSegment(final MADCoordinates p, final MADCoordinates v, final MADCoordinates w) {
        double distance;
        final MADCoordinates pv = new MADCoordinates();
        pv.setLongitude(p.getLongitude() - v.getLongitude());
        pv.setLatitude(p.getLatitude() - v.getLatitude());
        final MADCoordinates vw = new MADCoordinates();
        vw.setLongitude(w.getLongitude() - v.getLongitude());
        vw.setLatitude(w.getLatitude() - v.getLatitude());

        // Calculate scalar projection
        double projection = (pv.getLongitude() * vw.getLongitude() + pv.getLatitude() * vw.getLatitude());
        // The projection is normalised by the squared segment length, so 0 means v and 1 means w.
        // A zero-length segment gives 0/0, which is NaN.
        projection /= (vw.getLongitude() * vw.getLongitude() + vw.getLatitude() * vw.getLatitude());

        final MADCoordinates projectionPoint = new MADCoordinates();
        // Covers both a projection before v and a zero-length segment; NaN fails every comparison,
        // so only the explicit equality check can send that case to v.
        if ((projection < 0.0) || (v.getLongitude() == w.getLongitude() && v.getLatitude() == w.getLatitude())) {
            projectionPoint.setLongitude(v.getLongitude());
            projectionPoint.setLatitude(v.getLatitude());
        } else if (projection > 1.0) {
            projectionPoint.setLongitude(w.getLongitude());
            projectionPoint.setLatitude(w.getLatitude());
        } else {
            projectionPoint.setLongitude(v.getLongitude() + projection * vw.getLongitude());
            projectionPoint.setLatitude(v.getLatitude() + projection * vw.getLatitude());
        }

        final double pxLong = (p.getLongitude() - projectionPoint.getLongitude());
        final double pxLat = (p.getLatitude() - projectionPoint.getLatitude());

        distance = Math.sqrt(pxLong * pxLong + pxLat * pxLat);

        return distance;
    }

    private void adjustMapToCoordinates(final GorRouteResponse routeModel) {
        if (mMapView != null) {
            // The bounding box's first entry is used as the south-west corner and its last as the
            // north-east corner. The fit is always animated.
            final GorCoordinates[] plainRoutePath = routeModel.calculateBoundingBox();
            final MADCoordinates sw = new MADCoordinates(plainRoutePath[0].getLatitude(), plainRoutePath[0].getLongitude());
            final MADCoordinates ne = new MADCoordinates(plainRoutePath[plainRoutePath.length - 1].getLatitude(),
                                                         plainRoutePath[plainRoutePath.length - 1].getLongitude());
            mMapView.adjustMapZoomToCoordinates(sw, ne);
        }
    }

    /**
     * Same corner rule as the route-response overload; animate chooses between the animated and
     * the immediate zoom.
     */
    public void adjustMapToCoordinates(final Itinerary itinerary, boolean animate) {
        if (mMapView != null) {
            final GorCoordinates[] plainRoutePath = itinerary.calculateBoundingBox();
            final MADCoordinates sw = new MADCoordinates(plainRoutePath[0].getLatitude(), plainRoutePath[0].getLongitude());
            final MADCoordinates ne = new MADCoordinates(plainRoutePath[plainRoutePath.length - 1].getLatitude(),
                                                         plainRoutePath[plainRoutePath.length - 1].getLongitude());
            if (animate) {
                mMapView.adjustMapZoomToCoordinates(sw, ne);
            } else {
                mMapView.adjustMapZoomToCoordinatesWithoutAnimation(sw, ne);
            }
        }
    }

    @Override
    public void setMapVisibility(boolean visible) {
        if (visible) {
            mTrafficViewerGroup.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the group's layout space, unlike GONE.
            mTrafficViewerGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showNoNetworkErrorFragment() {
        // navigator is injected, so a null value means injection did not happen. Then only a
        // warning is logged.
        if (navigator != null) {
            Logger.d("replacing fragment as loadNoNetworkError has been called...");
            navigator.showNoNetwork();
        } else {
            Logger.w("Error callback received, but cannot load error fragment because activity == NULL");
        }
    }

    @Override
    public void startAddFavoriteFragment(final MADCoordinates coordinates, final String address) {
        final AddFavoriteFragment fragment = AddFavoriteFragment.newInstance(AddFavoriteFragment.FlowType.ADD_FAVORITE_FROM_MAP,
                                                                             AddFavoriteFragment.FavoriteType.REGULAR,
                                                                             address,
                                                                             coordinates);
        navigator.replaceFragment(fragment);
    }

    @Override
    public void startEditFavoriteFragment(final MADMarker marker) {
        final AddFavoriteFragment fragment = AddFavoriteFragment.newInstance(AddFavoriteFragment.FlowType.ADD_FAVORITE_FROM_MAP,
                                                                             AddFavoriteFragment.FavoriteType.EDIT,
                                                                             marker.getAddress(),
                                                                             marker.getPlainAddress(),
                                                                             marker.getFavoriteName(),
                                                                             marker.getCoordinates());
        navigator.replaceFragment(fragment);
    }

    @Override
    public void closeBalloons() {
        closeMarkerActionsView();
    }

    @Override
    public void animateToMarker(final MADMarker marker) {
        if (mMapView != null && marker != null) {
            mMapView.animateToCoordinates(marker.getCoordinates());
        }
    }

    @Override
    public void animateToMarkerAndZoom(final MADMarker marker) {
        if (mMapView != null && marker != null) {
            mMapView.animateToCoordinatesAndZoom(marker.getCoordinates());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling order: first the preview in preview_holder may consume the event, then a
        // child back stack entry is popped, and only then does the presenter decide.
        Fragment preview = getChildFragmentManager().findFragmentById(R.id.preview_holder);
        if (preview instanceof OnBackEventListener) {
            if (((OnBackEventListener) preview).onBackPressed()) {
                return true;
            }
        }
        // A screen stacked in the child back stack is popped together with the parent's top entry.
        if (getChildFragmentManager().popBackStackImmediate()) {
            // An entry popped from the child back stack also pops the parent's top entry.
            getParentFragmentManager().popBackStackImmediate();
            return true;
        }
        return mMapFragmentPresenter.onActionBarBackPressed();
    }

    public void clearRouteMarkers() {
        mMapFragmentPresenter.clearRouteMarkers();
    }

    @Override
    public void showCenterMapButton(boolean show) {
        if (mCenterMapButton != null) {
            // isShown also checks the ancestors, so the visibility is only written when the shown
            // state needs to change. Hidden uses GONE.
            if (show && !mCenterMapButton.isShown()) {
                mCenterMapButton.setVisibility(View.VISIBLE);
            } else if (!show && mCenterMapButton.isShown()) {
                mCenterMapButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showParkingLocationMapButton(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        mLastKnownCarButton.setVisibility(visibility);
    }

    @Override
    public void notifyDataSetChanged() {
        mActionBarController.notifyDataSearchItemsSetChanged();
    }

    @Override
    public void clearSearchBoxText() {
        mActionBarController.clearSearchBoxText();
    }

    @Override
    public void onRouteShouldBeSaved() {
        // Stored route options are applied to the itinerary in every path below just before the
        // save screen opens.
        final RouteOptionsModel routeOptionsModel = RouteOptionsModel.getStoredRouteOptionsModel(getActivity());
        final Itinerary itinerary = getCurrentItinerary();

        // Editing an existing route: its id, name, visibility, sync flag, timing, metadata and
        // content are copied onto the newly planned itinerary, so the save targets the same route.
        if (mEditingItinerary != null) {
            itinerary.setInitialJson(mEditingItinerary.getInitialJson());
            itinerary.setId(mEditingItinerary.getId());
            itinerary.setName(mEditingItinerary.getName());
            itinerary.setVisibility(mEditingItinerary.getVisibility());
            itinerary.setSynchronizeNavCloud(mEditingItinerary.isSynchronizeNavCloud());
            itinerary.setBasedOnId(mEditingItinerary.getBasedOnId());
            itinerary.setActualDepartureTime(mEditingItinerary.getActualDepartureTime());
            itinerary.setActualArrivalTime(mEditingItinerary.getActualArrivalTime());
            itinerary.setAlreadyTravelled(mEditingItinerary.getAlreadyTravelled());
            itinerary.setMetadata(mEditingItinerary.getMetadata());
            itinerary.setDescription(mEditingItinerary.getDescription());
            itinerary.setContentItems(mEditingItinerary.getContentItems());
            itinerary.setCoverMedia(mEditingItinerary.getCoverMedia());
            itinerary.setTags(mEditingItinerary.getTags());
            routeOptionsModel.applyToItinerary(itinerary);

            navigator.openSaveRoute(itinerary);
        } else {
            // New route: the start is the first waypoint of the first segment and the end is the
            // last round-trip waypoint of the last segment. Both are reverse geocoded in turn to
            // build a name while planning progress is shown.
            final int numberOfSegments = itinerary.getSegments().size();
            final int endSegmentWayPointSize = itinerary.getSegments().get(numberOfSegments - 1).getWayPointsRoundTrip().size();

            final GorWayPoint start = itinerary.getSegments().get(0).getWayPoints().get(0);
            final GorWayPoint end = itinerary.getSegments().get(numberOfSegments - 1).getWayPointsRoundTrip().get(endSegmentWayPointSize - 1);
            showRoutePlanningProgress();
            ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(new MADCoordinates(start.getLatitude(), start.getLongitude())),
                                           null,
                                           new ReverseGeocodeListener() {
                                               ReverseGeocodeData startPoint;
                                               ReverseGeocodeData endPoint;

                                               @Override
                                               public void handleReverseGeocode(final Vector<ReverseGeocodeData> reverseGeocodeDataVector, final Object o) {
                                                   // Each lookup reads only the first result. With no
                                                   // result the save screen opens without a derived name.
                                                   if (reverseGeocodeDataVector == null || reverseGeocodeDataVector.isEmpty()) {
                                                       closeRoutePlanningProgress();
                                                       routeOptionsModel.applyToItinerary(itinerary);
                                                       navigator.openSaveRoute(itinerary);
                                                       return;
                                                   }
                                                   // The last argument of reverseGeocode marks the
                                                   // lookup: false for the start, true for the end,
                                                   // read back here from o. The start result is kept in
                                                   // the listener until the end lookup finishes.
                                                   if ((boolean) o == Boolean.TRUE) {
                                                       endPoint = reverseGeocodeDataVector.get(0);
                                                       itinerary.setName(ItineraryUtils.Companion.getItineraryTitleFromReverseGeocodeData(itinerary, startPoint, endPoint));
                                                       closeRoutePlanningProgress();

                                                       routeOptionsModel.applyToItinerary(itinerary);
                                                       navigator.openSaveRoute(itinerary);
                                                   } else {
                                                       startPoint = reverseGeocodeDataVector.get(0);
                                                       // The same listener instance is passed again, so
                                                       // startPoint is still set when the end result
                                                       // arrives.
                                                       ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(
                                                               new MADCoordinates(end.getLatitude(), end.getLongitude())),
                                                                                      null,
                                                                                      this,
                                                                                      true);
                                                   }
                                               }
                                           },
                                           false);
        }
    }

    public void hideRouteInformationPanel() {
        // The panel is only toggled when its current state differs.
        if (mRoutePanelView != null && mRoutePanelView.isShown()) {
            mRoutePanelView.hide();
        }
    }

    public void showRouteInformationPanel() {
        if (mRoutePanelView != null && !mRoutePanelView.isShown()) {
            mRoutePanelView.show();
        }
    }

    @Override
    public void addMarkerToMap(final MADMarker marker) {
        if (mMapView != null) {
            mMapView.addMarker(marker);
        }
    }

    @Override
    public void removeMarkerFromMap(final MADMarker marker) {
        if (mMapView != null && marker != null) {
            mMapView.removeMarker(marker);
        }
    }

    @Override
    public void removeRouteMarkers() {
        if (mMapView != null) {
            mMapView.removeRouteMarkers();
        }
    }

    @Override
    public void updateMarkerActionsViewModel(final MADMarker selectedMarker) {
        // The marker sheet shows actions for the current route planner state held by the
        // presenter.
        mMarkerActionsView.updateMarkerActionsView(selectedMarker, mMapFragmentPresenter.getRoutePlannerState());
    }

    @Override
    public void updateMarkerActionsViewModelWhenRoutingNotPossible(final MADMarker markerToAdd,
                                                                   final boolean markerAddingOn,
                                                                   final int messageResId) {
        String message = getContext().getString(messageResId);
        mMarkerActionsView.updateMarkerActionsViewWhenRoutingNotPossible(markerToAdd,
                                                                         mMapFragmentPresenter.getRoutePlannerState(),
                                                                         markerAddingOn,
                                                                         message);
    }

    @Override
    public void showSyncCloudToast() {
        mActionBarController.showSyncCloudToast();
    }

    @Override
    public void showToast(SyncCloudToast.Type type) {
        // A toast is only shown for a logged-in user and only when no earlier one is still
        // showing.
        if (mMapFragmentPresenter.isUserLoggedIn()) {
            if ((mCloudToast == null) || !mCloudToast.isShowing()) {
                mCloudToast = SyncCloudToast.create(getActivity(), type);
                // The toast's top margin is the top of the grandparent of this fragment's root
                // view.
                mCloudToast.setTopMargin(((ViewGroup) getView().getParent().getParent()).getTop());
                mCloudToast.show();
            } else {
                Logger.d("Skip toast since we display one already");
            }

        } else {
            Logger.d("Skip toast since we are not login");
        }
    }

    @Override
    public void synchronizeMarkersWithMap(final List<MADMarker> adapterMarkers) {
        if (mMapView != null) {
            mMapView.synchronizeMarkersWithMap(adapterMarkers);
        }
    }

    @Override
    public void setShowGPSLocation(boolean show) {
        if (mMapView != null) {
            mMapView.setShowGPSLocation(show);
        }
    }

    @Override
    public void onPedestrianNavigationAvailable() {
        mActionBarController.showLastMilePopup();
    }

    @Override
    public void onPedestrianRouteCalculationError(int stringId) {
        UIUtils.showErrorDialog(getActivity(), getString(stringId));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean isFullscreen() {
        return mActionBarController.isMapInFullScreen();
    }

    @Override
    public void showMarkerActionsView() {
        if (!mMarkerActionsView.isShown()) {
            // Showing and closing are posted to the view's queue, so they run after the current UI
            // work finishes instead of inside it.
            mMarkerActionsView.post(() -> mMarkerActionsView.showView());
        }
    }

    @Override
    public void showTrafficView(View view) {
        mMarkerActionsView.showTrafficView(view);
    }

    @Override
    public void closeMarkerActionsView() {
        if (mMarkerActionsView.isShown()) {
            mMarkerActionsView.post(() -> mMarkerActionsView.closeView());
        }
    }

    @Override
    public void showRouteViewPanel() {
        showRouteInformationPanel();
    }

    @Override
    public void closeRouteViewPanel() {
        hideRouteInformationPanel();
    }

    @Override
    public void showPedestrianRouteViewPanel() {
        mPedestrianRoutePanelPresenter.showView();
    }

    @Override
    public void closePedestrianRouteViewPanel() {
        mPedestrianRoutePanelPresenter.hideView();
    }

    @Override
    public void onMarkerActionClicked(BalloonAction model, MADMarker marker) {
        mMapFragmentPresenter.onMarkerActionClicked(model, marker);
    }

    private void prepareEspressoView(View view) {
        // Makes the zoom, map touch and chevron controls visible and wires them straight to the
        // map view and presenter with fixed inputs.
        view.findViewById(R.id.iv_zoom_in).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_zoom_in).setOnClickListener((v) -> {
            if (mMapView != null) {
                mMapView.zoomIn(false);
            }
        });
        view.findViewById(R.id.iv_zoom_out).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_zoom_out).setOnClickListener((v) -> {
            if (mMapView != null) {
                mMapView.zoomOut(false);
            }
        });
        view.findViewById(R.id.bt_map_touch).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bt_map_touch).setOnClickListener(v -> {
            // A map touch is simulated with a single tap at (0.0, 0.0).
            mMapFragmentPresenter.onSingleTap(new MADCoordinates(0.0, 0.0));
        });
        view.findViewById(R.id.iv_chevron).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_chevron).setOnClickListener(v -> {
            mMapFragmentPresenter.onMyLocationClicked(new MADCoordinates(52.37173, 4.90207));
        });
    }

    public void startPedestrianNavigationToActiveDestination() {
        mMapFragmentPresenter.startPedestrianNavigationToActiveDestination();
    }

    public void showPreview(String itineraryId) {
        RoutePreviewFragment previewFragment = RoutePreviewFragment.Companion.getInstance(itineraryId);
        // The preview replaces whatever is in preview_holder and is put on the child back stack,
        // which onBackPressed and clearBackStack pop. commitAllowingStateLoss lets the commit
        // proceed after the state is saved, in which case the transaction can be lost on restore.
        getChildFragmentManager().beginTransaction()
                .addToBackStack(RoutePreviewFragment.class.getSimpleName())
                .replace(R.id.preview_holder, previewFragment, RoutePreviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public void clearBackStack() {
        // Skipped while the activity is finishing or being recreated. A null name with
        // POP_BACK_STACK_INCLUSIVE pops every child entry, and an IllegalStateException from the
        // pop is logged instead of thrown.
        if (!getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
            try {
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ex) {
                Logger.e("Failed to popBackStackImmediate - " + ex);
            }
        }
    }
}
