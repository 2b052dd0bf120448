/*
 * Keeps the map's markers keyed by coordinates, so that one marker stands for each location, where
 * locations within a small tolerance count as the same. addMarker decides whether a new marker is
 * added, replaces the one at that spot, or is merged into it. Each marker carries a set of types,
 * and removal by type drops a marker only once no type (or only SELECTED) remains. Lookups scan
 * all stored markers, and the unique-type lookups throw when more than one marker matches.
 */
package com.obsatro.mydrive.trafficviewer.presenters.interactors;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkersInteractorIml implements MarkersInteractor {

    /**
     * Compared separately against the absolute latitude and longitude differences, so the match
     * area is a box, not a circle.
     */
    private static final double COORDINATE_DIFF_EPSILON = 0.0003;

    /**
     * removeMarker finds entries by marker value, not by key.
     */
    private final HashMap<MADCoordinates, MADMarker> mCoordinate2Marker = Maps.newHashMap();

    @Override
    public AddMarkerResult addMarker(MADMarker marker) {
        MarkerType markerType = marker.getInitialType();
        MADCoordinates coordinates = marker.getCoordinates();
        String favoriteName = marker.getFavoriteName();

        // Example: an existing marker at (51.5000, -0.1000) and a new one at (51.5002, -0.1001)
        // differ by 0.0002 and 0.0001, both under the tolerance, so they count as one location.
        MADMarker existingMarker = getExistingMarkerForLocation(coordinates);
        if (existingMarker != null) {
            MarkerType existingMarkerType = existingMarker.getInitialType();

            //if this marker was a cloud one and existing one is contact,
            //we need to throw the existing one
            if (markerType.equals(MarkerType.NAV_CLOUD_DESTINATION) && existingMarkerType.equals(MarkerType.CONTACT) ||
                    markerType.equals(MarkerType.CONTACT) ||
                    //If other marker is temporary than ignore it
                    existingMarker.isTemporary()) {
                // The new marker takes over the existing marker's types plus its own initial type.
                // The old entry is removed and the new marker is stored under the new coordinates.
                marker.addTypes(existingMarker.getTypes());
                marker.addTypes(markerType);
                removeMarker(existingMarker);
                mCoordinate2Marker.put(coordinates, marker);
                return new AddMarkerResult(AddMarkerResult.AddType.REPLACE, marker ,existingMarker);
            } else if (markerType.equals(MarkerType.ROUTE_END) && existingMarkerType.equals(MarkerType.CONTACT)) {
                // The contact marker is neither removed nor given the new types here. The put
                // overwrites it only when both keys are equal.
                mCoordinate2Marker.put(coordinates, marker);
                marker.addTypes(markerType);
                return new AddMarkerResult(AddMarkerResult.AddType.REPLACE, marker, existingMarker);
            } else {
                // Merge: the existing marker keeps its map entry. It takes the new favorite name
                // if one is given, the new coordinates unless it is part of the route, the new
                // type, the new drawable (always) and the new text if it is non-null.
                if (!TextUtils.isEmpty(favoriteName)) {
                    existingMarker.setFavoriteName(favoriteName);
                }

                if (!existingMarker.isPartOfTheRoute()) {
                    existingMarker.setCoordinates(coordinates);
                }

                existingMarker.addTypes(markerType);
                String markerText = marker.getMarkerText();
                existingMarker.setMarkerDrawable(marker.getMarkerDrawable());
                if (markerText != null) {
                    existingMarker.setMarkerText(markerText);
                }

                return new AddMarkerResult(AddMarkerResult.AddType.MERGE, marker, existingMarker);
            }
        } else {
            // A marker's own initial type is added to its type set only when it is stored.
            mCoordinate2Marker.put(coordinates, marker);
            marker.addTypes(markerType);
            return new AddMarkerResult(AddMarkerResult.AddType.ADD, marker, null);
        }
    }

    @Override
    @Deprecated
    public MADMarker removeMarker(MarkerType type) {
        // Removes the type and drops the marker only when it has no types left. It returns the
        // dropped marker, or null if none was found or the marker was kept. It throws if the type
        // is on more than one marker.
        MADMarker marker = getMarkerByUniqueType(type);
        if (marker != null) {
            marker.removeTypes(type);
            if (marker.getTypeCount() == 0) {
                removeMarker(marker);
                return marker;
            }
        }
        return null;
    }

    @Override
    public MADMarker removeMarkerByType(MarkerType type) {
        MADMarker marker = getMarkerByUniqueType(type);

        if (marker != null) {
            marker.removeTypes(type);
            // Also drops a marker left with only SELECTED. Example: {ROUTE_END, SELECTED} minus
            // ROUTE_END leaves {SELECTED}, so the marker is removed.
            if (marker.getTypeCount() == 0 ||
                    (marker.getTypeCount() == 1 && marker.getTypes().contains(MarkerType.SELECTED))) {
                removeMarker(marker);
                return marker;
            }
        }
        return null;
    }

    @Override
    public void removeMarker(MADMarker targetMarker) {
        for (Map.Entry<MADCoordinates, MADMarker> entry: mCoordinate2Marker.entrySet()) {
            if (targetMarker.equals(entry.getValue())) {
                mCoordinate2Marker.remove(entry.getKey());
                // The break also ends iteration right after the map is changed, since continuing
                // over a HashMap's entry set after remove throws ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    @Deprecated
    public List<MADMarker> removeMarkers(MarkerType type) {


        // Markers that keep other types stay in the map and are not returned. Only the dropped
        // markers are returned.
        List<MADMarker> markersToCheck = getMarkersByType(type);

        List<MADMarker> markersToRemove = new ArrayList<>();

        for (MADMarker madMarker : markersToCheck) {
            madMarker.removeTypes(type);

            if (madMarker.getTypeCount() == 0) {
                markersToRemove.add(madMarker);
            }
        }

        for (MADMarker markerToRemove : markersToRemove) {
            removeMarker(markerToRemove);
        }

        return markersToRemove;
    }

    @Override
    public List<MADMarker> removeMarkersByType(MarkerType type) {


        // Same two passes as removeMarkers, but a marker left with only SELECTED also counts as
        // empty.
        List<MADMarker> markersToCheck = getMarkersByType(type);

        List<MADMarker> markersToRemove = new ArrayList<>();

        for (MADMarker madMarker : markersToCheck) {
            madMarker.removeTypes(type);

            if (madMarker.getTypeCount() == 0 ||
                    (madMarker.getTypeCount() == 1 && madMarker.getTypes().contains(MarkerType.SELECTED))) {
                markersToRemove.add(madMarker);
            }
        }

        for (MADMarker markerToRemove : markersToRemove) {
            removeMarker(markerToRemove);
        }

        return markersToRemove;
    }

    @Override
    public void selectMarker(MADMarker marker) {
        Collection<MADMarker> values = mCoordinate2Marker.values();

        // Acts as a toggle. An unselected matching marker gains SELECTED; an already-selected
        // matching marker is unselected by the else-if; every other selected marker is unselected.
        // Example: selecting A while A is selected leaves nothing selected.
        for (MADMarker value : values) {
            if (value.equals(marker) && !value.isSelected()) {
                value.addTypes(MarkerType.SELECTED);
            } else if (value.isSelected()) {
                value.unSelect();
            }
        }
    }

    @Override
    public MADMarker getMarker(MarkerType type) {
        MADMarker marker = null;
        Collection<MADMarker> values = mCoordinate2Marker.values();
        int repeats = 0;

        for (MADMarker value : values) {
            if (value.hasType(type)) {
                repeats++;
                marker = value;
            }
        }

        // Null when no marker has the type. Throws when more than one does.
        if (repeats > 1) {
            throw new RuntimeException("you tried to search for marker type which is not unique on map");
        }

        return marker;
    }

    @Override
    public MADMarker getMarker(MarkerType type, MADCoordinates coordinates) {
        // Exact key lookup with no tolerance. Returns null when the marker at those coordinates
        // lacks the type.
        MADMarker madMarker = mCoordinate2Marker.get(coordinates);
        if (madMarker != null && madMarker.hasType(type)) {
            return madMarker;
        }

        return null;
    }

    private MADMarker getExistingMarkerForLocation(MADCoordinates coordinates) {
        // Tries an exact key first, then scans for a key within the tolerance. If several keys are
        // close, the first in HashMap iteration order wins, and that order is unspecified.
        if (mCoordinate2Marker.containsKey(coordinates)) {
            return mCoordinate2Marker.get(coordinates);
        }

        for (Map.Entry<MADCoordinates, MADMarker> entry : mCoordinate2Marker.entrySet()) {
            MADCoordinates existingCoordinates = entry.getKey();

            double latitudeDifference = Math.abs(existingCoordinates.getLatitude() - coordinates.getLatitude());
            double longitudeDifference = Math.abs(existingCoordinates.getLongitude() - coordinates.getLongitude());

            //if coordinates are between epsilon it is the same coordinates.
            if (latitudeDifference < COORDINATE_DIFF_EPSILON && longitudeDifference < COORDINATE_DIFF_EPSILON) {
                return entry.getValue();
            }
        }


        return null;
    }

    /**
     * Same search as getMarker(type), public so callers outside the interface can use it.
     */
    public MADMarker getMarkerByUniqueType(MarkerType type) {
        MADMarker marker = null;
        Collection<MADMarker> values = mCoordinate2Marker.values();
        int repeats = 0;

        for (MADMarker value : values) {
            if (value.hasType(type)) {
                repeats++;

                marker = value;
            }
        }

        if (repeats > 1) {
            throw new RuntimeException("you tried to search for marker type which is not unique on map");
        }

        return marker;
    }

    @Override
    public List<MADMarker> getMarkersByType(MarkerType type) {
        List<MADMarker> markers = new ArrayList<>();

        Collection<MADMarker> values = mCoordinate2Marker.values();

        for (MADMarker value : values) {
            if (value.hasType(type)) {
                markers.add(value);
            }
        }

        return markers;
    }

    @Override
    public List<MADMarker> getAll() {
        // Returns a new list, so changing it does not touch the map, but it holds the same marker
        // instances.
        return Lists.newArrayList(mCoordinate2Marker.values());
    }
}
