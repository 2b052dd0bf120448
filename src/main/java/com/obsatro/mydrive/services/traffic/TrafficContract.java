package com.obsatro.mydrive.services.traffic;

import android.net.Uri;

/**
 * A class defining URIs and labels used to fill-in the Traffic database.
 */
public final class TrafficContract {

    /**
     * Provider authority.
     */
    public static final String AUTHORITY = "com.obsatro.mydrive.traffic";

    /**
     * Provider authority URI.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("mydrive://com.obsatro.mydrive.traffic");

    /***********************************************************************************************
     * AlertsAlarms table
     **********************************************************************************************/
    public static class AlertsAlarms {

        /**
         * The alerts URI AlertsAlarms table content.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "alerts/alarms");

        /**
         * Intent action to launch show route from a traffic alert alarm
         */
        public static final String ACTION_TRAFFIC_ALERT_SHOW_ROUTE = "com.obsatro.mydrive.traffic.alert.action.SHOW_ROUTE";
    }

}
