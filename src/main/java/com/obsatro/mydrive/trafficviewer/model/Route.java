/*
 * Immutable pair of a route summary and its path. The path list is stored and returned as the same
 * reference, so changes made through it are shared with the caller.
 */
package com.obsatro.mydrive.trafficviewer.model;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.Summary;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class Route {

    private final Summary mSummary;
    private final ArrayList<MADCoordinates> mRoutePath;

    public Route(final Summary summary, final ArrayList<MADCoordinates> routePath) {
        this.mSummary = summary;
        this.mRoutePath = routePath;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public ArrayList<MADCoordinates> getRoutePath() {
        return mRoutePath;
    }

}
