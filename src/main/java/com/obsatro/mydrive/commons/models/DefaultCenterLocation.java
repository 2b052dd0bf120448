package com.obsatro.mydrive.commons.models;

/**
 * Class which provides a default center location to be used when the latest known location of the
 * device is not available.
 */
public class DefaultCenterLocation
{

    /**
     * Fallback used whenever no center has been set.
     */
    private static final MADCoordinates DEFAULT_CENTER_LOCATION =
            new MADCoordinates(40.71, -74.00);

    /**
     * Stays null until initCenterLocation is called, and passing null restores the default.
     */
    private static MADCoordinates sCenterLocation = null;

    public static MADCoordinates getCenterLocation()
    {
        return sCenterLocation == null ? DEFAULT_CENTER_LOCATION : sCenterLocation;
    }

    public static void initCenterLocation(MADCoordinates center)
    {
        sCenterLocation = center;
    }

}
