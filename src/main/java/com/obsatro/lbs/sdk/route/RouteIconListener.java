package com.obsatro.lbs.sdk.route;

import android.graphics.Bitmap;

/**
 * Receives an instruction icon with the caller's user data.
 */
public interface RouteIconListener {
    void handleRouteIcon(Bitmap icon, Object userObject);
}
