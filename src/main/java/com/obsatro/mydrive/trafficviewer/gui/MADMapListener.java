/*
 * Callbacks a map view reports to its owner: gestures, location and marker taps, and the start of
 * camera movement. The view also calls back to obtain the drawable for each traffic point it
 * draws.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.graphics.drawable.Drawable;

import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

public interface MADMapListener {
    Drawable trafficIconCallBack(TrafficPoi trafficPoi);

    void onMyLocationClicked(MADCoordinates coord);

    void onSingleTap(MADCoordinates coord);

    void onLongPress(MADCoordinates coord);

    void onTrafficIncidentClicked(TrafficPoi trafficPoi);

    void onMarkerClicked(MADMarker madMarker);

    void onMoveBegin();

    void initialPannedAndZoomed();

}
