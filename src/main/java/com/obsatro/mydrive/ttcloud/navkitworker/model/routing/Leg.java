/*
 * Holds one route leg as Gson reads and writes it: a Summary plus an ordered list of NKWPoint,
 * both marked @Expose so they take part in serialization.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Leg {

    @Expose
    private Summary summary;

    /**
     * Starts as an empty list, so the getter returns a list rather than null until a setter
     * replaces it; the getter hands out this same list, not a copy.
     */
    @Expose
    private List<NKWPoint> points = new ArrayList<>();

    public Summary getSummary() {
        return summary;
    }

    public void setSummary( final Summary summary ) {
        this.summary = summary;
    }

    public List<NKWPoint> getNKWPoints() {
        return points;
    }

    public void setNKWPoints( final List<NKWPoint> points ) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "Leg{"
                + "summary=" + summary
                + ", points=" + points
                + '}';
    }

}
