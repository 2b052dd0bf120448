package com.obsatro.mydrive.trafficviewer.presenters.interactors;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

import java.util.List;

/**
 * Used as internal DB of all the markers that are displayed on the map.
 * Holds markers map to the MADCoordinates as a key so we add only one marker on the map for a the same coordinates.
 * But each marker can hold multiple types, so anyone using the DB can decide what needs to be done.
 */

public interface MarkersInteractor {

    /**
     * Markers at the same or nearly the same coordinates are not stored twice. The result says
     * whether the marker was added, replaced an existing one, or merged into it.
     */
    AddMarkerResult addMarker(MADMarker marker);

    @Deprecated
    MADMarker removeMarker(MarkerType type);

    MADMarker removeMarkerByType(MarkerType type);

    void removeMarker(MADMarker marker);

    @Deprecated
    List<MADMarker> removeMarkers(MarkerType type);

    List<MADMarker> removeMarkersByType(MarkerType type);

    void selectMarker(MADMarker marker);

    /**
     * Expects at most one marker to hold the type. The implementation throws if several do and
     * returns null if none does.
     */
    MADMarker getMarker(MarkerType type);

    MADMarker getMarker(MarkerType type, MADCoordinates coordinates);

    List<MADMarker> getMarkersByType(MarkerType type);

    List<MADMarker> getAll();
}
