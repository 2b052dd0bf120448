package com.obsatro.mydrive.trafficviewer.map.layer;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.obsatro.mydrive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Implementation of the MapboxNavigationRouteLayer for the pedestrian navigation.
 * </p>
 */
public class MapboxPedestrianRouteLayer extends MapboxNavigationRouteLayer {

    /**
     * Constructor of {@link MapboxNavigationRouteLayer}.
     *
     * @param map     MapBox map object.
     * @param context Android context.
     */
    public MapboxPedestrianRouteLayer(final MapboxMap map, final Context context) {
        super(map, context);
    }

    /**
     * Returns an array of line layer properties. Non-highlighted and inner routes are drawn dashed.
     *
     * @param highlighted true when the route must be showed higlighted on the map
     * @param innerRoute  true when this route is the inner route
     */
    @Override
    protected PropertyValue<?>[] getLayerProperties(final boolean highlighted,
                                                    final boolean innerRoute) {
        // Widths ignore highlighting: every layer goes from 4 at zoom 3 to 8 at zoom 18, so the
        // selected outline is no wider than its fill.
        final Float zoomParamV0 = (DEFAULT_ROUTE_LINE_WIDTH);
        final Float zoomParamV1 = (DEFAULT_ROUTE_LINE_WIDTH / 2f);

        List<PropertyValue<?>> propertyValues = new ArrayList<>();
        Expression exp = Expression.interpolate(Expression.exponential(1f),
                Expression.zoom(),
                Expression.stop(MINIMUM_ZOOMLEVEL, zoomParamV1),
                Expression.stop(MAXIMUM_ZOOMLEVEL, zoomParamV0)
        );

        propertyValues.add(PropertyFactory.lineWidth(exp));
        propertyValues.add(PropertyFactory.lineCap(Property.LINE_CAP_ROUND));
        propertyValues.add(PropertyFactory.lineColor(ContextCompat.getColor(mContext, innerRoute ? R.color.route_fill : R.color.route_outline)));
        // Dash lengths scale with line width, so a 0.01 dash with round caps and a gap of 2 widths
        // draws a row of dots. Only the highlighted outer layer stays solid, which shows the
        // selected route as a solid line under a dotted fill.
        if (!highlighted || innerRoute) {
            propertyValues.add(PropertyFactory.lineDasharray(new Float[]{0.01f, 2f}));
        }

        return propertyValues.toArray(new PropertyValue[0]);
    }
}
