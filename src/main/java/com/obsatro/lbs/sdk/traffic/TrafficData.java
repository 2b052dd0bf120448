package com.obsatro.lbs.sdk.traffic;

import java.util.Vector;

/**
 * The incidents of one traffic response, with the traffic model id it was made from.
 */
public class TrafficData {
    public String trafficId;
    public Vector<TrafficPoi> poiList = new Vector<>();

    public void addTrafficPoi(TrafficPoi poi) {
        poiList.add(poi);
    }
}
