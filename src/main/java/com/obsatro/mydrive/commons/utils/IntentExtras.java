/*
 * Holds the string keys that screens use to put and read values in Intent extras, so sender and
 * receiver agree on each name. All keys but one are the package prefix plus the constant's name.
 * EXTRA_UPDATED_ROUTE is the bare name, so code reading it must use that exact unprefixed string.
 */
package com.obsatro.mydrive.commons.utils;

public abstract class IntentExtras {
    private static final String BASE_EXTRA = "com.obsatro.mydrive.";
    public static final String EXTRA_COORDINATES = BASE_EXTRA + "EXTRA_COORDINATES";
    public static final String EXTRA_POSITION_FROM = BASE_EXTRA + "EXTRA_POSITION_FROM";
    public static final String EXTRA_POSITION_TO = BASE_EXTRA + "EXTRA_POSITION_TO";
    public static final String EXTRA_POSITION = BASE_EXTRA + "EXTRA_POSITION";
    public static final String EXTRA_TITLE = BASE_EXTRA + "EXTRA_TITLE";
    public static final String EXTRA_WAY_POINT = BASE_EXTRA + "EXTRA_WAY_POINT";
    public static final String EXTRA_ITINERARY = BASE_EXTRA + "EXTRA_ITINERARY";
    public static final String EXTRA_CENTER_LOCATION = BASE_EXTRA + "EXTRA_CENTER_LOCATION";
    public static final String EXTRA_IMAGE_URL = BASE_EXTRA + "EXTRA_IMAGE_URL";
    public static final String EXTRA_IS_NEW = BASE_EXTRA + "EXTRA_IS_NEW";
    public static final String EXTRA_ITINERARY_ID = BASE_EXTRA + "EXTRA_ITINERARY_ID";
    public static final String EXTRA_UPDATED_ROUTE = "EXTRA_UPDATED_ROUTE";
}
