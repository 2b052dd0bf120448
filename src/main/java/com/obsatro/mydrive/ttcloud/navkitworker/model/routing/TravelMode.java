/*
 * Travel modes with lookup by ordinal and lowercase names.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

public enum TravelMode {
    CAR,
    PEDESTRIAN,
    TRUCK,
    TAXI,
    BUS,
    VAN,
    CAMPER,
    CAMPER_HEAVY,
    CAR_WITH_CARAVAN,
    MOTORCYCLE,
    BICYCLE,
    OTHER;

    public static TravelMode valueOf(int i) {
        // Index follows declaration order (CAR 0, OTHER 11); any other value throws
        // ArrayIndexOutOfBoundsException.
        return TravelMode.values()[i];
    }

    public String nameLowerCase() {
        return name().toLowerCase();
    }
}
