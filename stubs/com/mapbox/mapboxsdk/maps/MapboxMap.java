/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. The map's model: its style (sources and layers), projection,
 * camera (moves reported to the camera listeners), padding, markers, location component, and the
 * click, long-click and marker-click events its MapView passes on. Nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
    /** A tap this close to a marker (in pixels) hits it. */
    private static final float MARKER_HIT_PX = 24;

    private final MapView view;
    private final Style style = new Style();
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Map<Long, Marker> markers = new LinkedHashMap<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private double maxZoom = 25.5;
    private int[] padding = new int[4];
    private long nextMarkerId;

    public MapboxMap() {
        this(null);
    }

    MapboxMap(MapView view) {
        this.view = view;
    }

    public Style getStyle() {
        return style;
    }

    /** The style is the map's own model; the URL's tiles are not fetched. */
    public void setStyle(String styleUrl, Style.OnStyleLoaded loaded) {
        // The callback runs before setStyle returns and gets the same Style every time, so sources
        // and layers from an earlier call stay; the SDK calls back only once loading finishes, and
        // each load brings a fresh Style.
        loaded.onStyleLoaded(style);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public float getWidth() {
        return view != null ? view.getWidth() : 0;
    }

    public float getHeight() {
        return view != null ? view.getHeight() : 0;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        double zoom = position.zoom >= 0 ? Math.min(position.zoom, maxZoom) : cameraPosition.zoom;
        cameraPosition = new CameraPosition(target, zoom);
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
    }

    /** Nothing is drawn, so the move lands at once. */
    public void animateCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    /**
     * The duration is ignored in this stub.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public int[] getPadding() {
        return padding.clone();
    }

    /** Padding is left, top, right, bottom. */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        return projection.cameraForBounds(bounds, padding[0], padding[1], padding[2], padding[3]);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(nextMarkerId++, options);
        markers.put(marker.getId(), marker);
        return marker;
    }

    public Marker getAnnotation(long id) {
        return markers.get(id);
    }

    public void removeAnnotation(long id) {
        markers.remove(id);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers.values());
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnMoveListener(OnMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker (the nearest within reach) goes to the marker listener alone, else it is a click on the map. */
    void onTap(PointF point) {
        Marker hit = null;
        double best = MARKER_HIT_PX;
        // Hits here are a 24 px circle around each marker's position, while the SDK tests the tap
        // against the marker icon's bounds.
        for (Marker marker : markers.values()) {
            PointF at = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(at.x - point.x, at.y - point.y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        if (hit != null) {
            // The listener's return value is ignored here; in the SDK a false return lets the
            // marker be selected and its info window shown.
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
            return;
        }
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(latLng)) {
                return;
            }
        }
    }

    void onLongPress(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners)) {
            if (listener.onMapLongClick(latLng)) {
                return;
            }
        }
    }

    /** A drag moves the camera by the dragged pixels. */
    void scrollBy(float dx, float dy) {
        // Drags only move the camera: listeners added with addOnMoveListener are never called
        // here, while the SDK calls onMoveBegin, onMove and onMoveEnd.
        PointF center = projection.toScreenLocation(cameraPosition.target);
        setCameraPosition(new CameraPosition(projection.fromScreenLocation(new PointF(center.x + dx, center.y + dy)), cameraPosition.zoom));
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }
}
