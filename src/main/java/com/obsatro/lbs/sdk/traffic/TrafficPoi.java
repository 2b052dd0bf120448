/*
 * Public mutable fields describing one traffic incident or a cluster of them; isCluster is its
 * only logic.
 */
package com.obsatro.lbs.sdk.traffic;

import com.obsatro.lbs.sdk.util.Coordinates;

/**
 * One traffic incident, or a cluster of incidents, as the traffic service reports it.
 */
public class TrafficPoi {
    public Coordinates poiPosition;
    public int iconCategory;
    public int trafficType;
    public Coordinates clusterBottomLeftPosition;
    public Coordinates clusterTopRightPosition;
    public int clusterSize;
    public TrafficShape trafficShape;
    public String incidentDescription;
    public String incidentCause;
    public String incidentFromName;
    public String incidentToName;
    public int incidentLength;
    public int incidentDelay;
    public String incidentRoadNumber;
    public String incidentCountryCode;
    public TrafficPoi[] clusterPoi;

    /**
     * A cluster is either a clusterSize above 1 or at least one member in clusterPoi. For example,
     * clusterSize 1 with a null array is a single incident, while clusterSize 0 with two members
     * is a cluster.
     */
    public boolean isCluster() {
        return clusterSize > 1 || (clusterPoi != null && clusterPoi.length > 0);
    }
}
