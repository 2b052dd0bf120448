package com.obsatro.mydrive.trafficviewer.gui.traffic;

import android.view.View;

import com.obsatro.lbs.sdk.traffic.TrafficPoi;

/**
 * Interface that can be used to connect to get the traffic drawables to show an incident on the map.
 */
public interface TrafficResourceProvider {
    /**
     * Returns the drawable based on the given traffic incident.
     *
     * @param trafficPoi traffic incident
     * @return returns the drawable id
     */
    int getDrawableForIncident(TrafficPoi trafficPoi);

    /**
     * Builds the view that presents the given incident's icon and details on the map.
     */
    View createTrafficView(TrafficPoi trafficPoi);

}
