package com.obsatro.lbs.sdk;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKUtils;

/**
 * TTMapListener may be used to register to interactions on the {@link TTMapView}.
 */
public interface TTMapListener {
    
    /**
     * onScroll notifies when the map is scrolled.
     */
    void onScroll();
    
    /**
     * OnLocationChanged notifies when a new location update is detected.
     *
     * @param latitude
     *            latitude of the new location
     * @param longitude
     *            longitude of the new location
     * @param precision
     *            Float telling the precision
     */
    void onLocationChanged(double latitude, double longitude, float precision);
    
    /**
     * onMapTouched notifies when the map is touched with some sort of gesture.
     *
     * @param evt
     *            Motion Event that is assigned to the map
     * @param position
     *            Point current position on the map
     * @return boolean event to report further handling or not
     */
    boolean onMapTouched(MotionEvent evt, Point position);
    
    /**
     * onMapMove notifies when the user is moving the map.
     * @return boolean event to report further handling or not
     */
    boolean onMapMove();
    
    /**
     * onMapZoom notifies when the user is zooming.
     * @return boolean event to report further handling or not
     */
    boolean onMapZoom();

    /**
     * onLongPress notifications when the user does a long press on a location on the map.
     * 
     * @param point GeoLocation that has been pressed on the map.
     */
    void onLongPress(final Coordinates point);

    /**
     * onDoubleTap notifications when the user does a double tap on a location on the map.
     * @param point
     *            Point set where the user had double tapped
     */
    void onDoubleTap(final Coordinates point);

    /**
     * onSingleTap notification when the user taps on the map.
     * @param point
     *            Point set where the user had tapped
     */
    void onSingleTap(final Coordinates point);
    
    /**
     * Called to retrieve the Drawable to represent a traffic incident.
     * 
     * @param item Traffic POI from which the icon is requested.
     * @return Drawable in which the traffic icon is located
     */
    Drawable trafficIconCallBack(TrafficPoi item);
    
    /**
     * Called to return a view to use as a balloon for a traffic incident.
     * 
     * @param item
     *            Traffic POI from which the balloon is requested
     * @param iconAnchor
     *            Anchor position of the icon
     * @return View View which will be shown in the balloon
     */
    View trafficBalloonCallback(TrafficPoi item, SDKUtils.PointDouble iconAnchor);
    
    /**
     * Called when the user taps the icon for a traffic incident.
     * 
     * @param item
     *            Tapped traffic POI
     */
    void trafficIncidentTap(TrafficPoi item);

    /**
     * Called when the user taps the balloon of a traffic incident.
     * 
     * @param item Incident linked to the tap
     */
    void trafficBalloonTap(TrafficPoi item);
    
    /**
     * trafficZoomLevelReached is a callback for when a certain zoomLevel is reached.
     * @param zoomLevel current zoomlevel
     */
    void trafficZoomLevelReached(int zoomLevel);

}
