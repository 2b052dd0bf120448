package com.obsatro.lbs.sdk.route;

/**
 * Receives a planned route with the caller's user data.
 */
public interface RouteListener {
    void handleRoute(RouteData route, Object userObject);
}
