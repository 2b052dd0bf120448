/*
 * Holds the summary figures of a route or leg read from a routing reply, with a getter for each
 * field and a toString that lists them all.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

/**
 * Length, times and delay of a route or of one of its legs; times are ISO 8601 text.
 */
public class Summary {
    /**
     * Whole meters and seconds; a field missing from the reply reads as 0.
     */
    @Expose
    private int lengthInMeters;
    @Expose
    private int travelTimeInSeconds;
    @Expose
    private int trafficDelayInSeconds;
    /**
     * Departure and arrival times are kept as received and never parsed here; a missing one is
     * null.
     */
    @Expose
    private String departureTime;
    @Expose
    private String arrivalTime;

    public int getLengthInMeters() {
        return lengthInMeters;
    }

    public int getTravelTimeInSeconds() {
        return travelTimeInSeconds;
    }

    public int getTrafficDelayInSeconds() {
        return trafficDelayInSeconds;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    @Override
    public String toString() {
        return "Summary{lengthInMeters=" + lengthInMeters + ", travelTimeInSeconds=" + travelTimeInSeconds
                + ", trafficDelayInSeconds=" + trafficDelayInSeconds + ", departureTime=" + departureTime
                + ", arrivalTime=" + arrivalTime + '}';
    }
}
