/*
 * Travel modes whose declaration order matters, because valueOf(int) indexes values() by ordinal.
 */
package com.obsatro.mydrive.commons.models;

import java.util.Locale;

public enum TravelMode
{
    CAR, PEDESTRIAN, TRUCK, TAXI, BUS, VAN, CAMPER, CAMPER_HEAVY, CAR_WITH_CARAVAN, MOTORCYCLE,
    BICYCLE, OTHER;

    public static TravelMode valueOf(int ordinal)
    {
        // An out-of-range ordinal such as 12 or -1 throws ArrayIndexOutOfBoundsException, and
        // reordering the constants changes what stored ordinals mean.
        return TravelMode.values()[ordinal];
    }

    public String nameLowerCase()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
