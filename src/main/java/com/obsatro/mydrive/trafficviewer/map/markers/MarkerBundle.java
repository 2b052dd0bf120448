/*
 * Contract for a marker snapshot that can be stored as a Parcelable under BUNDLE_KEY and turned
 * back into a MADMarker.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import android.os.Parcelable;

import com.obsatro.mydrive.trafficviewer.model.MADMarker;

public interface MarkerBundle {
    String BUNDLE_KEY = "GP-MARKER-KEY";

    Parcelable getParcelable();

    MADMarker toMADMarker();
}
