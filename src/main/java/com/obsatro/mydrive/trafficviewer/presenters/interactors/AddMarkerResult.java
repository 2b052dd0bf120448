/*
 * Reports how a marker was stored (added, replacing another, or merged into an existing one) and
 * which marker now represents that location.
 */
package com.obsatro.mydrive.trafficviewer.presenters.interactors;

import com.obsatro.mydrive.trafficviewer.model.MADMarker;

public class AddMarkerResult {

    public final AddType type;

    private final MADMarker mOldMarker;

    private final MADMarker mNewMarker;

    public AddMarkerResult(AddType type, MADMarker newMarker, MADMarker oldMarker) {
        this.type = type;
        this.mNewMarker = newMarker;
        this.mOldMarker = oldMarker;
    }

    /**
     * For MERGE, the existing marker absorbed the new one's data, so the existing marker is
     * returned. For ADD and REPLACE, the new marker is returned.
     */
    public MADMarker getCurrentMarker() {
        if (type == AddType.MERGE) {
            return mOldMarker;
        }
        return mNewMarker;
    }

    public MADMarker getOldMarker() {
        return mOldMarker;
    }

    public enum AddType {
        ADD,
        REPLACE,
        MERGE
    }
}
