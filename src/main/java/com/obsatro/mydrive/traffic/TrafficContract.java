package com.obsatro.mydrive.traffic;

import android.net.Uri;

/**
 * Shared URIs. Appending an id to CONTENT_URI, as in ".../alerts/alarms/12", gives the per-alarm
 * URI used as intent data and in change notices.
 */
public final class TrafficContract {

    /**
     * The authority of the Alerts and Alarms is a handle to the content provider.
     *
     * @see android.content.ContentProvider
     */
    public static final String AUTHORITY = "com.obsatro.mydrive.traffic";

    /**
     * The URI for the top-level Alerts and Alarms authority
     */
    public static final Uri AUTHORITY_URI = Uri.parse("mydrive://" + AUTHORITY);

    /**
     * Contract for alerts and alarms.
     */
    public static class AlertsAlarms {

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "alerts/alarms");

        // Action for traffic alerts notification to show the route.
        public static final String ACTION_TRAFFIC_ALERT_SHOW_ROUTE = "com.obsatro.mydrive.traffic.alert.action.SHOW_ROUTE";
    }
}
