package com.obsatro.lbs.sdk;

import android.view.View;

/**
 * Reacts to taps on a TTMarker and its balloon, and makes the balloon view shown above it (null: no balloon).
 */
public interface TTMarkerListener {
    void markerTapEvent(TTMarker marker);

    View onCreateBalloonView(TTMarker marker);

    void balloonTapEvent(TTMarker marker);
}
