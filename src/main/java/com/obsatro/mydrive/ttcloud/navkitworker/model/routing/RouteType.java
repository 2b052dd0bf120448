/*
 * Route cost types. valueOf(int) indexes values() directly, so an out-of-range ordinal throws.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

public enum RouteType {
    FASTEST, SHORTEST, ECO, THRILLING, EXACT;

    public static RouteType valueOf(int ordinal) {
        return RouteType.values()[ordinal];
    }

    public String nameToLowerCase() {
        return super.toString().toLowerCase();
    }
}
