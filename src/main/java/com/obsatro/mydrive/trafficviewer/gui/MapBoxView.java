/*
 * Wraps a Mapbox MapView in a RelativeLayout and adapts it to the app's map interface. Lifecycle
 * calls go straight to the inner MapView, and onCreate obtains the MapboxMap asynchronously, then
 * sets its UI options, style and listeners. Until that map exists, camera updates wait in
 * cameraUpdatesQueue, a single position waits in mCameraPosition, and marker operations wait as
 * Runnables in mapOperationQueue; the map-ready callback replays them. Markers and traffic
 * incidents are tracked by their Mapbox annotation id, so marker clicks can be routed back to the
 * listener. Every camera move restarts a delayed traffic fetch whose result replaces all traffic
 * markers, and LocationEngine results create or move a chevron marker.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.common.collect.Lists;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.obsatro.lbs.sdk.TTMapView;
import com.obsatro.lbs.sdk.traffic.TrafficData;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.trafficviewer.gui.traffic.TrafficUpdaterTask;
import com.obsatro.mydrive.trafficviewer.map.layer.LayersManager;
import com.obsatro.mydrive.trafficviewer.map.layer.MapBoxLayoutManager;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.MADMarkersMapper;
import com.obsatro.mydrive.trafficviewer.presenters.MapBoxContract;
import com.obsatro.mydrive.util.logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Implements the map, gesture and location callback interfaces itself, so the same instance is
 * registered with the MapboxMap in onCreate and with the LocationEngine in initLocationEngine.
 */
public class MapBoxView extends RelativeLayout implements MADMapView, MapBoxContract.ViewActions, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener, MapboxMap.OnMarkerClickListener, MapboxMap.OnCameraMoveListener, LocationEngineCallback<LocationEngineResult>, MapboxMap.OnMoveListener {
    /**
     * Duration of animated camera moves in milliseconds.
     */
    private static final int DEFAULT_ZOOM_PERIOD = 500;
    public static final String MAP_BOX_ACCESS_TOKEN = "pk.temporaryKey";
    private static final String TAG = "MapBoxView";
    /**
     * Passed to setMaxZoomPreference in onCreate, so no camera update can zoom in past 18.
     */
    private static final int MAX_ZOOM_LEVEL = 18;
    /**
     * Zoom used by animateToLocation when its zoom flag is true, for example from
     * animateToCurrentLocation.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 16;
    /**
     * Zoom used whenever a single location is centered, in centerToLocation and
     * setViewForCoordinatesAndCenterLocation.
     */
    private static final int ZOOM_LEVEL_NEAR = 11;
    private static final int ZOOM_LEVEL_FAR = 7;
    /**
     * Each camera move restarts this delay, so a fetch runs only once the camera has been still
     * for 750 ms.
     */
    private static final long TRAFFIC_DRAWING_DELAY = 750L;
    private MapView mMapBoxView;
    private MapboxMap mMap;
    private LayersManager mLayersManager;
    private Marker mChevronMarker;
    private LocationEngine mLocationEngine;
    /**
     * Keyed by the annotation id that mMap.addMarker returns, which addMarker also writes back
     * into the MADMarker so removeMarker can find the annotation.
     */
    private Map<Long, MADMarker> mMarkers = new HashMap<>();
    /**
     * Traffic POIs keyed by annotation id, read by onMarkerClick and emptied as a whole by
     * clearTrafficsIncidents.
     */
    private final Map<Long, TrafficPoi> mTrafficIncidents = new HashMap<>();
    /**
     * Camera updates requested before mMap was set; the map-ready callback in onCreate drains it.
     */
    private final Queue<CameraUpdate> cameraUpdatesQueue = new LinkedList<>();
    /**
     * Marker operations deferred until the map is ready, then run in the order they were
     * requested.
     */
    private final Queue<Runnable> mapOperationQueue = new LinkedList<>();
    /**
     * The traffic request in flight; it is disposed whenever traffic drawing is rescheduled or
     * disabled, so only the result for the latest viewport is drawn.
     */
    private Disposable trafficSubscription;
    private MADMapListener mMapListener;
    private EnableDrawingTrafficRunnable mEnableDrawingTrafficRunnable;
    /**
     * Holds the position from setCameraPosition while the map is not ready; a later call
     * overwrites an earlier one.
     */
    private CameraPosition mCameraPosition;
    /**
     * True when a camera update or position was requested before the map was ready.
     */
    private boolean mInitialCameraRequested;
    /**
     * The last camera Runnable posted to mHandler, shared by animateCameraTo and
     * adjustMapZoomToCoordinatesWithoutAnimation so that posting a new move cancels a pending one
     * from either method.
     */
    private Runnable mRunnable;
    /**
     * Maps each marker to its test button; it is created only when isTestingBuild is true.
     */
    private Map<MADMarker, View> testViews;
    private LinearLayout testContainer;
    /**
     * Last value given to setPreviewPadding, used to detect a change from zero to a non-zero
     * padding.
     */
    private float mPreviewPadding;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * this view.
     */
    private Handler mHandler = new Handler();

    public MapBoxView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initMapbox(context);
    }

    public MapBoxView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initMapbox(context);
    }

    public MapBoxView(final Context context) {
        super(context);
        initMapbox(context);
    }

    public MapBoxView(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initMapbox(context);
    }

    /**
     * Every constructor ends here. The MapView is created in code and added as the only child at
     * this point, but the MapboxMap itself is available only after onCreate.
     */
    private void initMapbox(final Context context) {
        mMapBoxView = new MapView(context);
        addView(mMapBoxView);
        // A single runnable instance is reused, so removeCallbacks in setDrawingTrafficEnabled can
        // cancel a fetch that is still pending.
        mEnableDrawingTrafficRunnable = new EnableDrawingTrafficRunnable(this);
        if (isTestingBuild()) {
            testViews = new HashMap<>();
        }
    }

    @Override
    public void hideUserPositionMarker() {
        // Needs mMap to be set. The early return happens only when both fine and coarse location
        // are denied; if either one is granted, the component is disabled.
        LocationComponent locationComponent = mMap.getLocationComponent();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationComponent.setLocationComponentEnabled(false);
    }

    @Override
    public void showUserPositionMarker() {
        // Needs mMap to be set, and returns early only when neither fine nor coarse location is
        // granted.
        LocationComponent locationComponent = mMap.getLocationComponent();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationComponent.setLocationComponentEnabled(true);

    }

    @Override
    public void setListener(final MADMapListener listener) {
        // May be null. Most callbacks check for that, but onMoveBegin and the test buttons call
        // the listener directly.
        this.mMapListener = listener;
    }

    @Override
    public void clearListeners() {
        // Listeners are registered only in the map-ready callback, so before that there is nothing
        // to remove.
        if (mMap != null) {
            mMap.removeOnMoveListener(this);
            mMap.removeOnMapClickListener(this);
            mMap.removeOnMapLongClickListener(this);
            mMap.removeOnCameraMoveListener(this);
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        // Returns null before the map is ready, even when a position is waiting in
        // mCameraPosition.
        if (mMap != null) {
            return mMap.getCameraPosition();
        }
        return null;
    }

    @Override
    public void setCameraPosition(final CameraPosition position) {
        // Before the map is ready, the position is stored. The map-ready callback applies it only
        // when no camera updates were queued, because the queue takes precedence there.
        if (mMap != null) {
            mMap.setCameraPosition(position);
        } else {
            mCameraPosition = position;
        }
    }

    /* Lifecycle methods */

    @Override
    public void onCreate(final Bundle bundle) {
        // The MapView must receive onCreate before getMapAsync. The lambda runs later, once the
        // MapboxMap is ready.
        mMapBoxView.onCreate(bundle);
        mMapBoxView.getMapAsync((mapboxMap -> {
            this.mMap = mapboxMap;
            // Requires both fine and coarse permission. The value is computed once here and
            // captured by the style callback below.
            boolean isLocationPermissionGranted = MyDriveUtils.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && MyDriveUtils.checkPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            mMap.setMaxZoomPreference(MAX_ZOOM_LEVEL);
            mMap.getUiSettings().setLogoEnabled(false);
            mMap.getUiSettings().setAttributionEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setCompassEnabled(true);
            // The location component needs a loaded Style, so it is enabled inside the
            // style-loaded callback rather than right away.
            mMap.setStyle(getContext().getString(R.string.tt_map_style_url), style -> {
                if (isLocationPermissionGranted) {
                    enableLocationComponent(style);
                }
            });
            mMap.addOnMapClickListener(this);
            mMap.addOnMapLongClickListener(this);
            mMap.addOnCameraMoveListener(this);
            mMap.addOnMoveListener(this);
            mMap.setOnMarkerClickListener(this);
            // The layers manager is created only here, so getLayerManager returns null until the
            // map is ready.
            mLayersManager = new MapBoxLayoutManager(mMap, getContext());

            // Recorded before the queues are drained, so that onSuccess does not auto-center on
            // the first GPS fix when a caller already asked for a camera position.
            mInitialCameraRequested = !cameraUpdatesQueue.isEmpty() || mCameraPosition != null;
            if (!cameraUpdatesQueue.isEmpty()) {
                while (!cameraUpdatesQueue.isEmpty()) {
                    synchronized (cameraUpdatesQueue) {
                        // mMap is now set, so each call posts instead of re-queueing. Each post
                        // cancels the previous mRunnable, so with three queued updates the first
                        // two are removed before they run and only the third animates, over 50 ms,
                        // with initialPannedAndZoomed reported.
                        animateCameraTo(cameraUpdatesQueue.poll(), 50, true);
                    }
                }
            } else if (mCameraPosition != null) {
                // The stored position is applied at once without animation, then cleared.
                mMap.setCameraPosition(mCameraPosition);
                this.mCameraPosition = null;
            }
            if (!mapOperationQueue.isEmpty()) {
                synchronized (mapOperationQueue) {
                    while (!mapOperationQueue.isEmpty()) {
                        // Each deferred marker operation now finds mMap set, so the methods it
                        // calls run directly and do not schedule again.
                        mapOperationQueue.poll().run();
                    }
                }
                mapOperationQueue.clear();
            }
            // Schedules the first traffic fetch 750 ms after the map becomes ready.
            setDrawingTrafficEnabled(true);
        }));
    }

    @Override
    public void onResume() {
        mMapBoxView.onResume();
        // isTestingBuild returns false, so this only removes an existing test container.
        setTestSupportEnabled(isTestingBuild());
    }

    @Override
    public void onPause() {
        mMapBoxView.onPause();
    }

    @Override
    public void onStart() {
        mMapBoxView.onStart();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        mMapBoxView.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        mMapBoxView.onStop();
    }

    @Override
    public void onLowMemory() {
        mMapBoxView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        if (isTestingBuild()) {
            if (testContainer != null) {
                testContainer.removeAllViews();
                removeView(testContainer);
                testContainer = null;
            }
            testViews.clear();
        }
        // Cancels a pending fetch and disposes the active one, so handleTraffic does not run after
        // destruction.
        setDrawingTrafficEnabled(false);
        if (mLocationEngine != null) {
            // Unregisters this callback from the engine before the MapView is destroyed.
            mLocationEngine.removeLocationUpdates(this);
        }
        mMapBoxView.onDestroy();
    }

    @Override
    public void onSuccess(final LocationEngineResult result) {
        // Called both for the one-shot getLastLocation request and for each periodic update. A
        // result without a location is ignored.
        Location location = result.getLastLocation();
        if (location != null) {
            // The first fix creates the chevron marker; later fixes only move it.
            if (mChevronMarker != null) {
                mChevronMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                MADMarker chevronMarker = new MADMarker(MarkerType.CHEVRON, new MADCoordinates(location.getLatitude(), location.getLongitude()));
                // mMap is set here, because the engine is created only in enableLocationComponent,
                // which runs after the map exists.
                mChevronMarker = mMap.addMarker(MADMarkersMapper.toMapBoxMarker(getContext(), chevronMarker));
                // Auto-centers on the first fix only if no camera was requested before the map was
                // ready and none is queued or stored.
                if (!mInitialCameraRequested && cameraUpdatesQueue.isEmpty() && mCameraPosition == null) {
                    animateToCurrentLocation();
                }
            }
        }
    }

    @Override
    public void onFailure(@NonNull final Exception exception) {
        //Not implemented
    }

    @SuppressWarnings("Range")
    @SuppressLint({"MissingPermission", "ResourceAsColor"})
    private void enableLocationComponent(Style style) {
        // Does nothing without a map or a style, for example when setShowGPSLocation passes the
        // style of a map whose style has not loaded.
        if (mMap != null && style != null) {
            if (PermissionsManager.areLocationPermissionsGranted(getContext())) {
                // Replaces any previous engine, and initLocationEngine first removes this callback
                // from the old one.
                mLocationEngine = initLocationEngine();
                LocationComponent locationComponent = mMap.getLocationComponent();
                //noinspection deprecation
                LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(getContext()).foregroundDrawable(R.drawable.ic_chevron_accurate).enableStaleState(false).build();
                // Supplies this class's own engine instead of the default one, so the same engine
                // feeds both the location component and onSuccess.
                LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions.builder(getContext(), style).useDefaultLocationEngine(false).locationEngine(mLocationEngine).locationComponentOptions(locationComponentOptions).build();
                locationComponent.activateLocationComponent(locationComponentActivationOptions);
                locationComponent.setLocationComponentEnabled(true);
                // CameraMode.NONE keeps the camera from following the user, so the camera moves
                // only through explicit calls.
                locationComponent.setCameraMode(CameraMode.NONE);
                locationComponent.setRenderMode(RenderMode.NORMAL);
                // Asks for an immediate last location, so the chevron can appear without waiting
                // for the first periodic update.
                mLocationEngine.getLastLocation(this);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private LocationEngine initLocationEngine() {
        // Unregisters this callback from a previous engine, so updates are not delivered twice.
        if (mLocationEngine != null) {
            mLocationEngine.removeLocationUpdates(this);
        }
        mLocationEngine = LocationEngineProvider.getBestLocationEngine(getContext());
        // Requests an update interval of 1000 ms at balanced power accuracy and allows results to
        // be delayed by up to 10000 ms.
        LocationEngineRequest request = new LocationEngineRequest.Builder(1000L).setPriority(LocationEngineRequest.PRIORITY_BALANCED_POWER_ACCURACY).setMaxWaitTime(10000).build();
        // Updates are delivered on the main looper, so onSuccess can change the map and its
        // markers directly.
        mLocationEngine.requestLocationUpdates(request, this, Looper.getMainLooper());
        return mLocationEngine;
    }

    @Override
    public boolean onMapClick(@NonNull final LatLng point) {
        // Returns true only when a listener consumed the tap; without a listener it returns false
        // and the click is left to Mapbox.
        if (mMapListener != null) {
            MADCoordinates coordinates = new MADCoordinates(point.getLatitude(), point.getLongitude());
            mMapListener.onSingleTap(coordinates);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMapLongClick(@NonNull final LatLng point) {
        if (mMapListener != null) {
            MADCoordinates coordinates = new MADCoordinates(point.getLatitude(), point.getLongitude());
            mMapListener.onLongPress(coordinates);
            return true;
        }
        return false;
    }

    @Override
    public void onCameraMove() {
        // Called on each camera movement frame, and each call pushes the traffic fetch back by
        // another 750 ms.
        refreshTraffic();
    }

    @SuppressWarnings("Range")
    @Override
    public boolean onMarkerClick(@NonNull final Marker marker) {
        if (mMapListener != null) {
            // A click on the chevron reports its current position. Returning false, as every path
            // here does, leaves the click to Mapbox's default marker handling.
            if (mChevronMarker != null && marker.getId() == mChevronMarker.getId()) {
                MADCoordinates coordinates = new MADCoordinates(mChevronMarker.getPosition().getLatitude(), mChevronMarker.getPosition().getLongitude());
                mMapListener.onMyLocationClicked(coordinates);
                return false;
            }
            // Route and user markers are checked first, then traffic incidents; an id found in
            // neither map is ignored.
            MADMarker madMarker = mMarkers.get(marker.getId());
            if (madMarker != null) {
                mMapListener.onMarkerClicked(madMarker);
            } else {
                TrafficPoi trafficPoi = mTrafficIncidents.get(marker.getId());
                if (trafficPoi != null) {
                    mMapListener.onTrafficIncidentClicked(trafficPoi);
                }
            }
        }
        return false;
    }

    @Override
    public void setShowGPSLocation(final boolean show) {
        // Does nothing before the map is ready. In the test branch the location component is
        // switched off if activated; otherwise show true enables it, and show false changes
        // nothing.
        if (mMap != null) {
            if (isTestingBuild()) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (mMap.getLocationComponent().isLocationComponentActivated()) {
                    mMap.getLocationComponent().setLocationComponentEnabled(false);
                }
            } else {
                if (show) {
                    enableLocationComponent(mMap.getStyle());
                }
            }
        }
    }

    @Override
    public LayersManager getLayerManager() {
        return mLayersManager;
    }

    @Override
    public void removeMarkers(final List<MADMarker> markers) {
        // A null list is ignored. Before the map is ready the whole loop is deferred as one
        // operation.
        if (markers != null) {
            Runnable runnable = () -> {
                for (MADMarker marker : markers) {
                    removeMarker(marker);
                }
            };
            if (mMap != null) {
                runnable.run();
            } else {
                scheduleMapOperation(runnable);
            }
        }
    }

    @Override
    public void addMarker(final MADMarker marker) {
        Runnable runnable = () -> {
            // If already exists
            if (marker.getId() >= 0 && mMarkers.get(marker.getId()) != null) {
                removeMarker(marker);
            }
            Marker aMarker = mMap.addMarker(MADMarkersMapper.toMapBoxMarker(getContext(), marker));
            long markerId = aMarker.getId();
            // Writes the annotation id back, so removeMarker and onMarkerClick can match this
            // MADMarker to the Mapbox marker.
            marker.setId(markerId);
            mMarkers.put(markerId, marker);
            if (isTestingBuild()) {
                View testView = createTestView(marker);
                testViews.put(marker, testView);
                testContainer.addView(testView);
                testContainer.invalidate();
            }
        };
        if (mMap != null) {
            runnable.run();
        } else {
            scheduleMapOperation(runnable);
        }
    }

    @Override
    public void addTrafficMarker(final MADMarker marker, final TrafficPoi trafficPoi) {
        Runnable runnable = () -> {
            // Traffic markers are stored only in mTrafficIncidents, so removeMarker,
            // removeRouteMarkers and synchronizeMarkersWithMap never touch them;
            // clearTrafficsIncidents removes them.
            Marker aMarker = mMap.addMarker(MADMarkersMapper.toMapBoxTrafficMarker(getContext(), marker));
            long markerId = aMarker.getId();
            mTrafficIncidents.put(markerId, trafficPoi);
        };
        if (mMap != null) {
            runnable.run();
        } else {
            scheduleMapOperation(runnable);
        }
    }

    @Override
    public void removeMarker(final MADMarker marker) {
        Runnable runnable = () -> {
            // The bookkeeping entry is dropped even when the annotation is no longer on the map.
            long markerId = marker.getId();
            mMarkers.remove(markerId);
            if (mMap.getAnnotation(markerId) != null) {
                mMap.removeAnnotation(markerId);
                if (isTestingBuild()) {
                    View testView = testViews.remove(marker);
                    testContainer.removeView(testView);
                    testContainer.invalidate();
                }
            }
        };
        // Runs immediately when the map is ready; otherwise the removal is deferred to the
        // operation queue.
        if (mMap != null) {
            runnable.run();
        } else {
            scheduleMapOperation(runnable);
        }
    }

    @Override
    public void removeRouteMarkers() {
        Runnable runnable = () -> {
            // Uses an explicit iterator, so entries can be removed with iter.remove() while
            // iterating without a ConcurrentModificationException.
            for (Iterator<MADMarker> iter = mMarkers.values().iterator(); iter.hasNext();) {
                MADMarker marker = iter.next();
                if (marker.isPartOfTheRoute()) {
                    mMap.removeAnnotation(marker.getId());
                    iter.remove();
                    if (isTestingBuild()) {
                        View testView = testViews.remove(marker);
                        testContainer.removeView(testView);
                        testContainer.invalidate();
                    }
                }
            }
        };
        if (mMap != null) {
            runnable.run();
        } else {
            scheduleMapOperation(runnable);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public CoordinatesBox getMapCoordinateBox() {
        if (mMap != null) {
            // Reorders the visible bounds into the CoordinatesBox argument order: west, north,
            // east, south.
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            return new CoordinatesBox(bounds.getLonWest(), bounds.getLatNorth(), bounds.getLonEast(), bounds.getLatSouth());
        }
        // Before the map is ready, a box with all four values at zero is returned.
        return new CoordinatesBox(0.0D, 0.0D, 0.0D, 0.0D);
    }

    @Override
    public void setPaddings(final int padTop, final int padRight, final int padBottom, final int padLeft) {
        // The interface takes top, right, bottom, left, while Mapbox's setPadding takes left, top,
        // right, bottom, so the arguments are reordered. mMap must be non-null here.
        mMap.setPadding(padLeft, padTop, padRight, padBottom);
    }

    /**
     * Set the given location as the center of the map's view and set the
     * displayed area of the map by covering all the coordinates passed in the parameter
     *
     * @param coordinates coordinates to cover
     * @param location    location to center on
     */
    @Override
    public void setViewForCoordinatesAndCenterLocation(List<MADCoordinates> coordinates, MADCoordinates location) {
        if (coordinates != null && location != null) {
            if (coordinates.isEmpty()) {
                animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(ZOOM_LEVEL_NEAR).build()), DEFAULT_ZOOM_PERIOD, true);
            } else if (coordinates.size() == 1) {
                animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(ZOOM_LEVEL_NEAR).build()), DEFAULT_ZOOM_PERIOD, true);
            } else {
                // Builds a box symmetric around location. Example: location (50, 10) with points
                // (51, 9.5) and (49.5, 12) gives diffLat 1 and diffLon 2, so the corners are (51,
                // 8) and (49, 12), and location stays at the box centre after the fit.
                double diffLon = 0.;
                double diffLat = 0.;
                double temp;
                for (MADCoordinates point : coordinates) {
                    temp = Math.abs(point.getLongitude() - location.getLongitude());
                    if (Math.abs(point.getLatitude() - location.getLatitude()) > diffLat) {
                        diffLat = Math.abs(point.getLatitude() - location.getLatitude());
                    }
                    if (temp > diffLon) {
                        diffLon = temp;
                    }
                }
                MADCoordinates highLeftCorner = new MADCoordinates(location.getLatitude() + diffLat, location.getLongitude() - diffLon);
                MADCoordinates lowerRightCorner = new MADCoordinates(location.getLatitude() - diffLat, location.getLongitude() + diffLon);
                adjustMapZoomToCoordinates(highLeftCorner, lowerRightCorner);
            }
        } else if (location != null) {
            // A null coordinate list with a location falls back to centering on the location at
            // ZOOM_LEVEL_NEAR.
            animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(ZOOM_LEVEL_NEAR).build()), DEFAULT_ZOOM_PERIOD, true);
        }
    }

    /**
     * Center the map on the given coordinates: a single point is centered,
     * several points are fitted into the displayed area.
     */
    @Override
    public void centerMapToCoordinates(List<MADCoordinates> coordinates) {
        if (coordinates != null && !coordinates.isEmpty()) {
            if (coordinates.size() == 1) {
                centerToLocation(coordinates.get(0));
            } else {
                /* Calculate the bounding box to envelop coordinates */
                BoundingBox bounds = calculateBoundingBox(coordinates);
                /* Adjust the map's zoom level to fit the bounding box */
                adjustMapZoomToCoordinates(bounds.getLowerCorner(), bounds.getUpperCorner());
            }
        }
    }

    /**
     * Returns the smallest and largest latitude and longitude as two corners, so
     * BoundingBox.lowerCorner is the south-west corner. Example: (52, 4) and (51, 5) give lower
     * (51, 4) and upper (52, 5).
     */
    private BoundingBox calculateBoundingBox(List<MADCoordinates> coordinates) {
        // Starts from the opposite extremes so the first coordinate sets all four values;
        // -Double.MAX_VALUE is the most negative double, unlike Double.MIN_VALUE, which is
        // positive.
        double maxLatitude = -Double.MAX_VALUE;
        double maxLongitude = -Double.MAX_VALUE;
        double minLatitude = Double.MAX_VALUE;
        double minLongitude = Double.MAX_VALUE;

        for (MADCoordinates coords : coordinates) {
            double currentLon = coords.getLongitude();
            double currentLat = coords.getLatitude();
            if (currentLat > maxLatitude) {
                maxLatitude = currentLat;
            }
            if (currentLon > maxLongitude) {
                maxLongitude = currentLon;
            }
            if (currentLat < minLatitude) {
                minLatitude = currentLat;
            }
            if (currentLon < minLongitude) {
                minLongitude = currentLon;
            }
        }
        MADCoordinates lowerCorner = new MADCoordinates(minLatitude, minLongitude);
        MADCoordinates upperCorner = new MADCoordinates(maxLatitude, maxLongitude);
        return new BoundingBox(lowerCorner, upperCorner);
    }

    /**
     * Set the given location at the center of the map's view.
     *
     * @param location to use
     */
    private void centerToLocation(MADCoordinates location) {
        // Passes isInitialZoom true, so each centering reports initialPannedAndZoomed to the
        // listener when the move runs.
        animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(ZOOM_LEVEL_NEAR).build()), DEFAULT_ZOOM_PERIOD, true);
    }

    @Override
    public void animateToCoordinates(MADCoordinates coordinates) {
        animateToLocation(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()), false);
    }

    @Override
    public void animateToCoordinatesAndZoom(MADCoordinates coordinates) {
        animateToLocation(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()), true);
    }

    /**
     * Set the last known location of the device at the center of the map's view.
     */
    @Override
    public void animateToCurrentLocation() {
        // Uses the location component's last fix. Nothing happens if the component is not
        // activated or has no fix yet.
        if (mMap != null && mMap.getLocationComponent().isLocationComponentActivated() && mMap.getLocationComponent().getLastKnownLocation() != null) {
            Location location = mMap.getLocationComponent().getLastKnownLocation();
            animateToLocation(new LatLng(location.getLatitude(), location.getLongitude()), true);
        }
    }

    @Override
    public void setBottomPadding(int padding) {
        if (mMap != null) {
            // Keeps the first three entries of the current padding and replaces the fourth, the
            // bottom value in setPadding's order.
            int[] paddings = mMap.getPadding();
            mMap.setPadding(paddings[0], paddings[1], paddings[2], padding);
        }
    }

    @Override
    public void setPreviewPadding(int padding) {
        if (mMap != null) {
            // Acts only when the padding changes from zero to non-zero. The camera target is moved
            // padding pixels down on screen and converted back, so with padding 300 the old target
            // ends up 300 px above the centre. Later non-zero values, or a reset to zero, only
            // update mPreviewPadding.
            if (mPreviewPadding == 0.0f && padding != 0) {
                PointF screenPoint = mMap.getProjection().toScreenLocation(mMap.getCameraPosition().target);
                screenPoint.y += padding;
                LatLng marker = mMap.getProjection().fromScreenLocation(screenPoint);
                animateCameraTo(CameraUpdateFactory.newLatLng(marker), 0, false);
            }
            mPreviewPadding = padding;
        }
    }

    @Override
    public void setTopPadding(int padding) {
        if (mMap != null) {
            int[] paddings = mMap.getPadding();
            mMap.setPadding(paddings[0], padding, paddings[2], paddings[3]);
        }
    }

    @Override
    public void adjustMapZoomToCoordinates(MADCoordinates topLeftCorner, MADCoordinates lowerRightCorner) {
        // Identical corners are skipped with no camera change. The LatLngBounds builder takes the
        // extent of both points, so it does not matter which corner is which; 200 px of padding is
        // kept on every side.
        if (!topLeftCorner.equals(lowerRightCorner)) {
            List<LatLng> locationList = new ArrayList<>(2);
            locationList.add(new LatLng(topLeftCorner.getLatitude(), topLeftCorner.getLongitude()));
            locationList.add(new LatLng(lowerRightCorner.getLatitude(), lowerRightCorner.getLongitude()));
            LatLngBounds latLngBounds = new LatLngBounds.Builder().includes(locationList).build();
            animateCameraTo(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200), DEFAULT_ZOOM_PERIOD, false);
        }
    }

    @Override
    public void adjustMapZoomToCoordinatesWithoutAnimation(MADCoordinates topLeftCorner, MADCoordinates lowerRightCorner) {
        if (!topLeftCorner.equals(lowerRightCorner)) {
            final List<LatLng> list = new ArrayList<>(2);
            list.add(new LatLng(topLeftCorner.getLatitude(), topLeftCorner.getLongitude()));
            list.add(new LatLng(lowerRightCorner.getLatitude(), lowerRightCorner.getLongitude()));
            // Sets the map's top padding to 100 at once. The posted move then fits the bounds with
            // padding left 100, top 40, right 100 and bottom half the map height plus 100, so a
            // 1200 px map gets 700 px at the bottom and the fit sits in the upper part.
            final int extraSpace = 100;
            int topPadding = 100;
            setTopPadding(topPadding);
            // Post the camera move to the handler, replacing any pending one
            if (mRunnable != null) {
                // Shares mRunnable with animateCameraTo, so this cancels a pending move from
                // either method.
                mHandler.removeCallbacks(mRunnable);
            }
            mRunnable = () -> {
                if (mMap != null) {
                    int extraBottomSpace = 40;
                    int bottomPadding = (int) (mMap.getHeight() / 2f) + extraSpace;
                    LatLngBounds latLngBounds = new LatLngBounds.Builder().includes(list).build();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, extraSpace, extraBottomSpace, extraSpace, bottomPadding));
                }
            };
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void clearTrafficsIncidents() {
        // mTrafficIncidents is final and initialized, so it is never null. Its entries are added
        // only while mMap is set, so mMap is available for removeAnnotation whenever the map is
        // not empty.
        if (mTrafficIncidents != null && !mTrafficIncidents.isEmpty()) {
            synchronized (mTrafficIncidents) {
                for (long trafficMarkerId : mTrafficIncidents.keySet()) {
                    mMap.removeAnnotation(trafficMarkerId);
                }
                mTrafficIncidents.clear();
            }
        }
    }

    @Override
    public void updatePadding() {
        if (mMap != null) {
            // Animates to the current target without changing zoom, so new padding values take
            // effect.
            animateToLocation(mMap.getCameraPosition().target, false);
        }
    }

    @Override
    public int getZoom() {
        // Truncates the fractional zoom: 14.7 becomes 14, so zoomIn then targets 15, not 15.7.
        return (int) mMap.getCameraPosition().zoom;
    }

    @Override
    public void zoomIn(boolean usePanAndZoom) {
        // With usePanAndZoom false the duration is 1 ms, so the change is practically immediate.
        animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(getZoom() + 1).build()), usePanAndZoom ? DEFAULT_ZOOM_PERIOD : 1, false);
    }

    @Override
    public void zoomOut(boolean usePanAndZoom) {
        animateCameraTo(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(getZoom() - 1).build()), usePanAndZoom ? DEFAULT_ZOOM_PERIOD : 1, false);
    }

    @Override
    public void synchronizeMarkersWithMap(List<MADMarker> markersToAdd) {
        if (markersToAdd == null || markersToAdd.isEmpty()) {
            // A null or empty list removes every tracked marker. It passes a copy of the values
            // because removeMarker changes mMarkers while the loop runs.
            removeMarkers(Lists.newArrayList(mMarkers.values()));
        } else {
            // Entries whose marker is not in markersToAdd, compared with MADMarker.equals, are
            // dropped from mMarkers through the iterator; nothing is added here.
            for (Iterator<Map.Entry<Long, MADMarker>> iter = mMarkers.entrySet().iterator(); iter.hasNext();)
                if (!markersToAdd.contains(iter.next().getValue())) iter.remove();
        }
    }

    /* Private Methods */

    private void animateToLocation(LatLng location, boolean zoom) {
        CameraUpdate update;
        if (zoom) {
            // Zooming uses DEFAULT_ZOOM_LEVEL 16; the other branch keeps the current zoom and only
            // moves the target.
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location).zoom(DEFAULT_ZOOM_LEVEL).build());
        } else {
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location).build());
        }
        animateCameraTo(update, DEFAULT_ZOOM_PERIOD, false);
    }

    @Override
    public MADMapListener getListener() {
        return mMapListener;
    }

    private void refreshTraffic() {
        setDrawingTrafficEnabled(true);
    }

    private void setDrawingTrafficEnabled(final boolean enabled) {
        // Cancels any pending fetch and disposes the active one before scheduling again. Camera
        // moves at 0, 300 and 600 ms therefore lead to a single fetch at 1350 ms.
        removeCallbacks(mEnableDrawingTrafficRunnable);
        if (trafficSubscription != null && !trafficSubscription.isDisposed()) {
            trafficSubscription.dispose();
        }
        if (enabled) {
            postDelayed(mEnableDrawingTrafficRunnable, TRAFFIC_DRAWING_DELAY);
        }
    }

    void handleTraffic(final TrafficData trafficData) {
        if (trafficData == null) {
            return;
        }
        // A non-null trafficId is parsed as a long; a null one sets -1.
        if (trafficData.trafficId != null) {
            TTMapView.setCurrentTMI(Long.parseLong(trafficData.trafficId));
        } else {
            TTMapView.setCurrentTMI(-1L);
        }

        /* Clear previous traffic data on the map */
        clearTrafficsIncidents();

        /* Draw new traffic data */
        Enumeration<TrafficPoi> poiEnumeration = trafficData.poiList.elements();
        while (poiEnumeration.hasMoreElements()) {
            TrafficPoi nextPoi = poiEnumeration.nextElement();
            //noinspection deprecation
            Drawable trafficIconDrawable = getTrafficIconFromAssets(getContext(), nextPoi);

            /* Use custom traffic icon from the listener */
            if (trafficIconDrawable == null && getListener() != null) {
                trafficIconDrawable = getListener().trafficIconCallBack(nextPoi);
            }

            /* Fall back to the default traffic icon */
            if (trafficIconDrawable == null) {
                trafficIconDrawable = getDefaultTrafficIcon();
            }

            // The POI position is converted to MADCoordinates and the marker is added with the
            // chosen icon; addTrafficMarker records the POI under the new annotation id.
            addTrafficMarker(new MADMarker(MarkerType.TRAFFIC, MADCoordinatesMapper.fromLBSCoordinates(nextPoi.poiPosition), trafficIconDrawable), nextPoi);
        }
    }

    private Drawable getTrafficIconFromAssets(final Context context, final TrafficPoi poi) {
        // Builds the asset name from the POI. Category 5, type 3 and a cluster give
        // trafficicons/traffic_05_3__stack.png; category 12, type 3 and no cluster give
        // trafficicons/traffic_12_3.png.
        String iconPrefix = "trafficicons/traffic_";
        if (poi.iconCategory < 10) {
            iconPrefix += "0";
        }
        String clusterIcon = "";
        if (poi.isCluster()) {
            clusterIcon = "__stack";
        }
        String iconName = iconPrefix + poi.iconCategory + "_" + poi.trafficType + clusterIcon + ".png";

        Drawable d = null;
        // Any failure, such as a missing asset, is logged and returns null, so handleTraffic moves
        // on to the next fallback.
        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.getAssets().open(iconName);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            d = new BitmapDrawable(resources, bmp);
            Log.d(TAG, "Succeeded to load asset for trafficicon " + iconName);
        } catch (final Exception e) {
            Log.e(TAG, "Failed to load asset for trafficicon " + iconName);
        }
        return d;
    }

    private Drawable getDefaultTrafficIcon() {
        Log.d(TAG, "Default succeeded to load bitmap for trafficicon ");
        // A transparent 30 by 30 rounded rectangle, so the fallback marker draws nothing visible.
        PaintDrawable pdr = new PaintDrawable(Color.TRANSPARENT);
        pdr.setCornerRadius(5);
        pdr.setBounds(0, 0, 30, 30);
        return pdr;
    }

    @Override
    public void onMoveBegin(@NonNull final MoveGestureDetector detector) {
        // mMapListener is called without a null check, so setListener must run before the first
        // pan gesture.
        mMapListener.onMoveBegin();
    }

    @Override
    public void onMove(@NonNull final MoveGestureDetector detector) {
        //Not implemented
    }

    @Override
    public void onMoveEnd(@NonNull final MoveGestureDetector detector) {
        //Not implemented
    }

    private View createTestView(final MADMarker marker) {
        Button view = (Button) LayoutInflater.from(getContext()).inflate(R.layout.test_button_template, null);
        // Set the label
        if (marker.hasType(MarkerType.FAVORITE) || marker.hasType(MarkerType.HOME) || marker.hasType(MarkerType.WORK) || marker.hasType(MarkerType.LAST_KNOWN_CAR_POSITION)) {
            view.setText("FAVORITE" + marker.getTestName());
        } else {
            view.setText(marker.getTestName());
        }
        // If this marker was selected to be a destination
        if (marker.hasType(MarkerType.NAV_CLOUD_DESTINATION)) {
            view.setText("Active Destination");
        }

        view.setOnClickListener(clickedView -> mMapListener.onMarkerClicked(marker));
        return view;
    }

    private void setTestSupportEnabled(final boolean enabled) {
        if (enabled) {
            // The container is created once, vertically centred against the left edge, and
            // entering test mode also calls setShowGPSLocation(false).
            if (testContainer == null) {
                testContainer = new LinearLayout(getContext());
                testContainer.setOrientation(LinearLayout.VERTICAL);
                testContainer.setPadding(15, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                testContainer.setLayoutParams(layoutParams);
                addView(testContainer);
            }
            setShowGPSLocation(false);
        } else {
            if (testContainer != null) {
                removeView(testContainer);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private synchronized void animateCameraTo(final CameraUpdate update, final int duration, final boolean isInitialZoom) {
        if (mMap != null) {
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            /* Post the camera move to the handler, replacing any pending one */
            mRunnable = () -> {
                mMap.animateCamera(update, duration);
                if (isInitialZoom && mMapListener != null) {
                    mMapListener.initialPannedAndZoomed();
                }
            };
            // Posting instead of running directly means that several calls made in one pass on the
            // handler's thread reduce to the last one, because each call removes the previous
            // pending Runnable.
            mHandler.post(mRunnable);
        } else {
            synchronized (cameraUpdatesQueue) {
                cameraUpdatesQueue.add(update);
            }
        }
    }

    private void scheduleMapOperation(final Runnable operation) {
        // Not locked here; the map-ready callback in onCreate drains this queue under its lock.
        mapOperationQueue.add(operation);
    }

    /**
     * Returns false, so every branch guarded by this check is skipped.
     */
    private static boolean isTestingBuild() {
        return false;
    }

    /**
     * Runs the traffic fetch for the current visible box and truncated zoom. Work is done on the
     * computation scheduler and results arrive on the main thread, where handleTraffic draws them;
     * errors are only logged.
     */
    private class EnableDrawingTrafficRunnable implements Runnable {
        final WeakReference<MapBoxView> mMapViewWeakReference;

        EnableDrawingTrafficRunnable(final MapBoxView mapView) {
            mMapViewWeakReference = new WeakReference<>(mapView);
        }

        @Override
        public void run() {
            final MapBoxView mapView = mMapViewWeakReference.get();
            if (mapView != null) {
                // Stored in trafficSubscription, so the next setDrawingTrafficEnabled call can
                // dispose a fetch that is still running.
                trafficSubscription = TrafficUpdaterTask.getTraffic(getContext(), getMapCoordinateBox(), getZoom()).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mapView::handleTraffic, error -> Logger.e("Error while retrieving traffic", error));
                mapView.invalidate();
            }
        }
    }

    /**
     * lowerCorner holds the minimum latitude and longitude and upperCorner the maximum.
     */
    private static class BoundingBox {
        private final MADCoordinates lowerCorner;
        private final MADCoordinates upperCorner;

        BoundingBox(MADCoordinates lowerCorner, MADCoordinates upperCorner) {
            this.lowerCorner = lowerCorner;
            this.upperCorner = upperCorner;
        }

        public MADCoordinates getLowerCorner() {
            return lowerCorner;
        }

        public MADCoordinates getUpperCorner() {
            return upperCorner;
        }
    }
}
