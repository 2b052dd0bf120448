/*
 * Hides a concrete map widget behind one interface for hosting screens. The lifecycle methods take
 * the same names and Bundle arguments as the host's lifecycle callbacks, so the host forwards each
 * one from its matching callback. One MADMapListener is stored with setListener and read back with
 * getListener. Camera state uses Mapbox's CameraPosition. Markers are MADMarker objects, and
 * traffic markers are paired with their TrafficPoi.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.map.layer.LayersManager;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

import java.util.List;

public interface MADMapView {

    void onCreate(Bundle savedInstanceState);

    View getView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /**
     * Receives the host's outState bundle. It is the counterpart of the savedInstanceState passed
     * to onCreate.
     */
    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onLowMemory();

    void clearListeners();

    CameraPosition getCameraPosition();

    void centerMapToCoordinates(final List<MADCoordinates> coordinates);

    void setShowGPSLocation(boolean showGPS);

    Context getContext();

    void setListener(MADMapListener listener);

    Handler getHandler();

    LayersManager getLayerManager();

    void updatePadding();

    MADMapListener getListener();

    void setCameraPosition(CameraPosition position);

    /**
     * The flag chooses between an animated and an immediate zoom step. zoomOut takes the same
     * flag.
     */
    void zoomIn(boolean animation);

    void zoomOut(boolean animation);

    void animateToCoordinatesAndZoom(MADCoordinates coordinate);

    void animateToCoordinates(MADCoordinates coordinate);

    CoordinatesBox getMapCoordinateBox();

    void setViewForCoordinatesAndCenterLocation(
            List<MADCoordinates> coordinates, MADCoordinates location);

    void animateToCurrentLocation();

    void addMarker(MADMarker marker);

    void addTrafficMarker(MADMarker marker, TrafficPoi trafficPoi);

    void removeRouteMarkers();

    void clearTrafficsIncidents();

    int getZoom();

    void setTopPadding(int p);

    void setBottomPadding(int p);

    void setPaddings(int horizontalPadding, int topPadding,
                     int horizontalPaddingSide, int bottomPadding);

    void setPreviewPadding(int padding);

    void invalidate();

    void removeMarker(MADMarker marker);

    void removeMarkers(List<MADMarker> markersToRemove);

    void synchronizeMarkersWithMap(List<MADMarker> markersToSync);

    /**
     * Takes two corner coordinates. The version without animation below takes the same pair.
     */
    void adjustMapZoomToCoordinates(MADCoordinates coord1, MADCoordinates coord2);

    void adjustMapZoomToCoordinatesWithoutAnimation(MADCoordinates coord1, MADCoordinates coord2);
}
