package com.obsatro.lbs.sdk;

import android.graphics.drawable.Drawable;

import com.obsatro.lbs.sdk.route.RouteInstruction;

/**
 * A marker listener for a route layer that also gives the icon of each instruction marker
 * (null: the default route icon).
 */
public interface TTRouteDrawingListener extends TTMarkerListener {
    Drawable routeIconCallback(RouteInstruction instruction);
}
