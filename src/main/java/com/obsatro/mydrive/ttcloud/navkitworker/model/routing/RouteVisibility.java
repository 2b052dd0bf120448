/*
 * Sharing levels, restorable from a Parcel ordinal by indexing values() directly.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

public enum RouteVisibility {
    PUBLIC, FRIENDS, PRIVATE;

    public static RouteVisibility valueOf(int ordinal) {
        return RouteVisibility.values()[ordinal];
    }
}
