/*
 * Reports a route with too many waypoints and keeps the NavCloud error code and HTTP status. One
 * constructor builds the message from the limit; the other takes the message as given.
 */
package com.obsatro.navcloud.client;

/**
 * The route has more waypoints than the server accepts.
 */
public class MaximumWaypointsExceededException extends NavCloudCommunicationException {

    public MaximumWaypointsExceededException(int maxWaypoints, int errorCode, int httpResponseCode) {
        super("Maximum number of waypoints exceeded: " + maxWaypoints, errorCode, httpResponseCode);
    }

    public MaximumWaypointsExceededException(String message, int errorCode, int httpResponseCode) {
        super(message, errorCode, httpResponseCode);
    }
}
