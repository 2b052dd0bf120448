/*
 * Anchor points for marker icons as fractions of icon width and height: (0.5, 1) is the bottom
 * center and (0.5, 0.5) the middle.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import com.obsatro.lbs.sdk.util.SDKUtils;

public enum  MarkerOffset {
    MARKER_OFFSET_CENTER_BOTTOM(0.5, 1),
    MARKER_OFFSET_CENTER(0.5, 0.5);

    private final SDKUtils.PointDouble mPoint;

    MarkerOffset(double x, double y) {
        // Each constant builds its point once, and getValue returns that same instance.
        mPoint = new SDKUtils.PointDouble(x, y);
    }

    public SDKUtils.PointDouble getValue() {
        return mPoint;
    }
}
