package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One planned route: its summary and its legs between the stops.
 */
public class Route {
    @Expose
    private Summary summary;
    @Expose
    private List<Leg> legs = new ArrayList<>();

    public Summary getSummary() {
        return summary;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    @Override
    public String toString() {
        return "Route{summary=" + summary + ", legs=" + legs + '}';
    }
}
