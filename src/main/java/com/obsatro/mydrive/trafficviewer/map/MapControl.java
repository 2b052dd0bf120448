package com.obsatro.mydrive.trafficviewer.map;

import android.os.Bundle;

import com.obsatro.mydrive.trafficviewer.model.MADMarker;

/**
 * Map operations on a MADMarker; resetMarker takes a saved-state Bundle to restore from.
 */
public interface MapControl {
    /**
     * Animate the map to the marker.
     * @param marker target marker
     */
    void animateTo(MADMarker marker);

    /**
     * Reset the marker.
     * @param icicle use it to restore state
     */
    void resetMarker(Bundle icicle);

    /**
     * Remove marker.
     *
     * @param marker remove this one
     */
    void removeMarker(MADMarker marker);
}
