package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

/**
 * Where a waypoint given at providedIndex stands in the optimised order.
 */
public class OptimizedWaypoint {
    @Expose
    private int providedIndex;
    @Expose
    private int optimizedIndex;

    public int getProvidedIndex() {
        return providedIndex;
    }

    public int getOptimizedIndex() {
        return optimizedIndex;
    }

    @Override
    public String toString() {
        return "OptimizedWaypoint{" + providedIndex + "->" + optimizedIndex + '}';
    }
}
