/*
 * Lists each kind of map marker with its drawable, a priority number and an icon anchor. The
 * chevron, traffic dot and the three route markers are anchored at their center, and every other
 * type at its bottom center. Priorities are grouped: 0 and 1 for the chevron and traffic, 10 for
 * contacts, search results and imported places, 20 to 22 for route points, 30 for the cloud
 * destination, 50 to 53 for home, work, favorites and the car, and 101 for the selected marker.
 * 101 is the largest value listed. Several types share the default map flag drawable.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import com.obsatro.lbs.sdk.util.SDKUtils;
import com.obsatro.mydrive.R;

public enum MarkerType {
    CHEVRON(R.drawable.ic_map_chevron, 0, MarkerOffset.MARKER_OFFSET_CENTER),
    TRAFFIC(R.drawable.graphic_map_traffic_dot, 1, MarkerOffset.MARKER_OFFSET_CENTER),
    CONTACT(R.drawable.ic_search_mapflag_default, 10, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    SEARCH_RESULT(R.drawable.ic_map_marker_poi, 10, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    IMPORTED(R.drawable.ic_search_mapflag_default, 10, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    ROUTE_START(R.drawable.ic_map_route_start, 20, MarkerOffset.MARKER_OFFSET_CENTER),
    ROUTE_STOP(R.drawable.ic_map_route_waypoint, 21, MarkerOffset.MARKER_OFFSET_CENTER),
    ROUTE_END(R.drawable.ic_map_route_destination, 22, MarkerOffset.MARKER_OFFSET_CENTER),
    NAV_CLOUD_DESTINATION(R.drawable.ic_active_destination, 30, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    HOME(R.drawable.ic_map_home_default, 50, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    WORK(R.drawable.ic_map_work_default, 51, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    FAVORITE(R.drawable.ic_map_fav_default, 52, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    LAST_KNOWN_CAR_POSITION(R.drawable.ic_map_my_car_default, 53, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM),
    SELECTED(R.drawable.ic_search_mapflag_default, 101, MarkerOffset.MARKER_OFFSET_CENTER_BOTTOM);

    private final int mResourceId;
    private final int mPriority;
    private final SDKUtils.PointDouble offset;

    MarkerType(int resourceId, int priority, MarkerOffset markerOffset) {
        mPriority = priority;
        mResourceId = resourceId;
        // Only the point is kept, so every type with the same MarkerOffset shares one PointDouble
        // instance.
        offset = markerOffset.getValue();
    }

    public int getResourceId() {
        return mResourceId;
    }

    public int getPriority() {
        return mPriority;
    }

    public SDKUtils.PointDouble getOffset() {
        return offset;
    }
}
