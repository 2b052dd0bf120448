package com.obsatro.lbs.sdk;

import android.graphics.Canvas;
import android.graphics.Point;

import com.obsatro.lbs.sdk.util.Coordinates;

/**
 * A Layer is a generic overlay that can be drawn over the current {@link TTMapView}.
 */
public abstract class TTGeometricLayer {
    private TTMapView map;

    /**
     * Constructor.
     * @param map
     *            Map view to draw this layers
     */
    public TTGeometricLayer(final TTMapView map) {
        // Every screen projection of this layer goes through this map view.
        this.map = map;
    }

    /**
     * Used to make the layer recalculate his dimensions.
     */
    public void onSizeChanged() {
    }

    /**
     * Transforms a geo-location into a display location expressed in 2D pixels coordinates.
     * 
     * @param latLonPoint
     *            Location to translate to screen position
     *            
     * @return Point New screen position
     */
    protected Point toScreenPosition(final Coordinates latLonPoint) {
        // The result reflects the map's view at call time, so positions computed for one draw may
        // not hold after the map scrolls or zooms.
        return map.toScreenPosition(latLonPoint);
    }

    /**
     * Draw method that is used to compose the layer with.
     *
     * @param drawCanvas
     *            Canvas to draw to
     */
    public abstract void draw(Canvas drawCanvas);
}
