/*
 * Returns a map view for the requested type. Only MAP_BOX yields a view, a MapBoxView built on the
 * given context. LBS, LNS and any other value return null, so callers must check.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.content.Context;

public class MADMapViewFactory {
    public MADMapView getMapView(MapViewType mapViewType, Context context, int mapPadding) {
        switch (mapViewType) {
            case LBS:
                return null;
            case MAP_BOX:
                return new MapBoxView(context);
            case LNS:
                return null;
            default:
                return null;

        }
    }

    public enum MapViewType {
        LBS, MAP_BOX, LNS
    }
}
