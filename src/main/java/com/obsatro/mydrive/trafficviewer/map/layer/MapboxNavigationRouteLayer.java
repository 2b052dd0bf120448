package com.obsatro.mydrive.trafficviewer.map.layer;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

/**
 * <p>
 * Mapbox implementation of the route layer.
 * </p>
 */
@SuppressWarnings("PMD.ExcessiveImports")
public abstract class MapboxNavigationRouteLayer {

    /**
     * Route width at the highest zoom stop. Half of it is used at the lowest stop.
     */
    static final float DEFAULT_ROUTE_LINE_WIDTH = 8f;
    private static final float DEFAULT_ROUTE_BORDER_WIDTH = 2f;
    private static final String ROUTE_SOURCE_PREFIX = "route-source-";
    private static final String ROUTE_LAYER_PREFIX = "route-layer-";
    private static final String ROUTE_LAYER_SELECTED_PREFIX = "route-layer-selected-";
    // Maximum tap distance for routes in pixels.
    private static final int ROUTE_TOUCH_DISTANCE = 150;

    /**
     * Route layers are inserted directly below this style layer, so it and every layer above it
     * are drawn over the routes.
     */
    private static final String ON_TOP_ROUTE_LAYER_ID = "Service road icon1";

    /**
     * These are the zoom stops of the width interpolation. The maximum is also the max zoom of
     * each route source.
     */
    static final int MAXIMUM_ZOOMLEVEL = 18;
    static final int MINIMUM_ZOOMLEVEL = 3;

    final MapboxMap mMap;
    private RoutePlan mRoutePlan;
    protected final Context mContext;
    private final CompositeDisposable mEventSubscriptions = new CompositeDisposable();
    /**
     * Keyed on Itinerary equality, so equal itineraries collapse into one entry. mLayers holds the
     * outer and inner layer of each route.
     */
    private final HashMap<Itinerary, RouteRepresentation> mRoutes = new HashMap<>();
    private final HashMap<RouteRepresentation, Pair<Layer, Layer>> mLayers = new HashMap<>();
    private RouteRepresentation mSelectedRoute;

    /**
     * Constructor of {@link MapboxNavigationRouteLayer}.
     *
     * @param map     MapBox map object.
     * @param context Android context.
     */
    MapboxNavigationRouteLayer(final MapboxMap map, final Context context) {
        mMap = map;
        mContext = context;
    }

    /**
     * set a new RoutePlan information to draw on the map
     * The default implementation will build the main part of the layer and call sub method for extended settings and actions
     *
     * @param routePlan the route plan which should be draw on the map
     * @param pathStartIndex the first index of the itinerary's path that needs to be considered or 0 for the complete doc
     */
    public void setRoutes(final RoutePlan routePlan, int pathStartIndex) {
        // clear() runs first so layers from a previous plan are removed before new ones are built.
        // A null plan leaves the map without routes.
        clear();
        mRoutePlan = routePlan;
        if (mRoutePlan == null) {
            return;
        }

        // Ids follow HashMap iteration order, not the plan's route order. They only need to be
        // unique within one call.
        int routeId = 0;
        for (int i = 0; i < mRoutePlan.getNumberOfRoutes(); ++i) {
            final Itinerary route = mRoutePlan.getRoute(i);
            mRoutes.put(route, new RouteRepresentation(route.getRoutePath()));
        }

        for (RouteRepresentation route :
                mRoutes.values()) {
            buildRouteLayer(routeId, route, pathStartIndex);
            ++routeId;
        }

        // Layers reach the map only from this callback. distinctUntilChanged skips the redraw when
        // the same itinerary is emitted again.
        Disposable subscription = mRoutePlan.getSelectedRouteObservable().distinctUntilChanged().subscribe(
                (itinerary) -> {
                    for (Map.Entry<Itinerary, RouteRepresentation> routeEntry : mRoutes.entrySet()) {
                        if (routeEntry.getKey().equals(itinerary)) {
                            routeEntry.getValue().setHighlighted(true);
                            mSelectedRoute = routeEntry.getValue();
                        } else {
                            routeEntry.getValue().setHighlighted(false);
                        }
                    }

                    // Layers are removed before being added back, since Mapbox refuses a layer
                    // whose id is already on the style.
                    clearLayerRoutes();
                    drawLayerRoutes();
                },
                e -> {
                    throw new NotImplementedException(e);
                }
        );
        mEventSubscriptions.add(subscription);
    }

    /**
     * Puts the source on the map but only creates the two layers. drawLayerRoutes adds them later.
     */
    private void buildRouteLayer(int routeId, RouteRepresentation routeRepresentation, int pathStartIndex) {

        List<GorCoordinates> routePath = routeRepresentation.getPath();
        List<Point> points = new ArrayList<>();
        // Points before pathStartIndex are skipped. A start index at or past the path size yields
        // an empty line.
        for (int index = pathStartIndex; index < routePath.size(); ++index) {
            GorCoordinates coord = routePath.get(index);
            points.add(Point.fromLngLat(coord.getLongitude(), coord.getLatitude()));
        }

        LineString lineString = LineString.fromLngLats(points);
        Feature feature = Feature.fromGeometry(lineString);

        FeatureCollection fc = FeatureCollection.fromFeatures(new Feature[]{feature});

        GeoJsonOptions options = new GeoJsonOptions().withMaxZoom(MAXIMUM_ZOOMLEVEL);

        String sourceId = ROUTE_SOURCE_PREFIX + routeId;
        // Mapbox rejects a second source with the same id, and clear() leaves sources in place, so
        // an earlier source is removed first.
        Source oldSource = mMap.getStyle().getSource(sourceId);
        if (oldSource != null) {
            mMap.getStyle().removeSource(oldSource);
        }
        GeoJsonSource routeSource = new GeoJsonSource(sourceId, fc, options);
        mMap.getStyle().addSource(routeSource);

        // The outer layer draws the outline and the inner layer the fill. Both read the same
        // source.
        LineLayer outLayer = new LineLayer(ROUTE_LAYER_PREFIX + routeId, sourceId);
        LineLayer inLayer = new LineLayer(ROUTE_LAYER_SELECTED_PREFIX + routeId, sourceId);

        if (routeRepresentation.isHighlighted()) {
            mSelectedRoute = routeRepresentation;
        }

        mLayers.put(routeRepresentation, new Pair<>(outLayer, inLayer));
    }

    /**
     * remove all part of the map mRoutes layer
     */
    public void clear() {
        // Removes layers by id and drops all route state. Sources stay on the style until
        // buildRouteLayer replaces them.
        Layer outerRouteLayer, innerRouteLayer;
        for (Pair<Layer, Layer> layerPair : mLayers.values()) {
            outerRouteLayer = layerPair.first;
            innerRouteLayer = layerPair.second;
            mMap.getStyle().removeLayer(outerRouteLayer.getId());
            mMap.getStyle().removeLayer(innerRouteLayer.getId());
        }
        mEventSubscriptions.clear();
        mLayers.clear();
        mRoutes.clear();
        mRoutePlan = null;
    }

    /**
     * Removes layers from the style but keeps mLayers, so drawLayerRoutes can add the same objects
     * back.
     */
    private void clearLayerRoutes() {
        for (RouteRepresentation route : mLayers.keySet()) {
            Pair<Layer, Layer> layerPair = mLayers.get(route);
            Layer outerRouteLayer = layerPair.first, innerRouteLayer = layerPair.second;

            mMap.getStyle().removeLayer(outerRouteLayer);
            mMap.getStyle().removeLayer(innerRouteLayer);
        }
    }

    private void drawLayerRoutes() {
        RouteRepresentation selectedRouteRepresentation = null;
        Layer outerRouteLayer, innerRouteLayer;
        // Unselected routes get only their outer layer.
        for (RouteRepresentation route : mLayers.keySet()) {

            if (!route.equals(mSelectedRoute)) {
                Layer layer = mLayers.get(route).first;

                applyLineLayerProperties(layer, false, false);

                mMap.getStyle().addLayerBelow(layer, ON_TOP_ROUTE_LAYER_ID);
            } else {
                selectedRouteRepresentation = route;
            }
        }

        // The selected route is added last. Each addLayerBelow puts its layer right under the
        // anchor, so later layers stack above earlier ones: the selected route covers the others,
        // and its fill covers its outline. With no selection, only unselected outlines are drawn.
        if (selectedRouteRepresentation != null) {
            Pair<Layer, Layer> layerPair = mLayers.get(selectedRouteRepresentation);
            outerRouteLayer = layerPair.first;
            innerRouteLayer = layerPair.second;

            applyLineLayerProperties(outerRouteLayer, true, false);
            applyLineLayerProperties(innerRouteLayer, true, true);

            mMap.getStyle().addLayerBelow(outerRouteLayer, ON_TOP_ROUTE_LAYER_ID);
            mMap.getStyle().addLayerBelow(innerRouteLayer, ON_TOP_ROUTE_LAYER_ID);
        }
    }

    /**
     * Handle click on the specific coordinates.
     *
     * @param coordinates Coordinates of the click.
     */
    boolean processClick(final MADCoordinates coordinates) {
        // With no routes this returns false. Otherwise it returns true only when a route in range
        // is found and the plan accepts it as current.
        if (mRoutes.isEmpty()) {
            return false;
        }

        final double latitude = coordinates.getLatitude();
        final double longitude = coordinates.getLongitude();
        final double metersPerPixelAtLatitude =
                mMap.getProjection().getMetersPerPixelAtLatitude(latitude);
        double distance;
        final double metersPerPixelAtZoomLevel =
                metersPerPixelAtLatitude;
        double minDistance = Double.MAX_VALUE;

        Map.Entry<Itinerary, RouteRepresentation> selectedRouteEntry = null;

        for (Map.Entry<Itinerary, RouteRepresentation> routeEntry : mRoutes.entrySet()) {
            RouteRepresentation route = routeEntry.getValue();
            final int size = route.getPath().size();
            int i;
            // Distance is measured to path points, not to the segments between them.
            for (i = 0; i < size; i++) {
                final GorCoordinates start = route.getPath().get(i);
                final LatLng latLngStart = new LatLng(start.getLatitude(), start.getLongitude());
                final LatLng latLngPoint = new LatLng(latitude, longitude);

                distance = latLngStart.distanceTo(latLngPoint);
                if (distance < minDistance) {
                    minDistance = distance;
                    selectedRouteEntry = routeEntry;
                }
            }
        }

        // A tap is accepted when the nearest point lies within ROUTE_TOUCH_DISTANCE pixels at the
        // current zoom. E.g. 2 m per pixel gives a limit of 300 m.
        if (minDistance < metersPerPixelAtZoomLevel * ROUTE_TOUCH_DISTANCE
                && selectedRouteEntry != null) {
            mSelectedRoute = selectedRouteEntry.getValue();

            // set the user selected route as the current route
            boolean routeSelected = mRoutePlan.setCurrentRoute(selectedRouteEntry.getKey());

            // Analytics is optional. The selection result is returned whether or not a manager is
            // available.
            AnalyticsManager analytics = AnalyticsInjector.analyticsManager();
            if (analytics != null) {
                String routeIndexName;
                RoutePlan.RouteIndex indexName = mRoutePlan.getRouteIndex(selectedRouteEntry.getKey());
                switch (indexName) {
                    case PRIMARY:
                        routeIndexName = "primary_route";
                        break;
                    case ALTERNATIVE_1:
                        routeIndexName = "alternative_1";
                        break;
                    case ALTERNATIVE_2:
                        routeIndexName = "alternative_2";
                        break;
                    default:
                        routeIndexName = "unknown route";
                        break;
                }

                analytics.sendEventHit("Map", "ROUTE", "SELECTED_FROM_MAP", routeIndexName);
            }

            return routeSelected;
        }

        return false;
    }

    /**
     * Apply included information and forward call to {@link #getLayerProperties(boolean, boolean)}
     *
     * @param layer       The layer to fill in.
     * @param highlighted true when the route must be shown higlighted on the map
     * @param innerRoute  true when this route is the inner route
     */
    private void applyLineLayerProperties(Layer layer, final boolean highlighted,
                                          final boolean innerRoute) {

        PropertyValue<?>[] lineProperties = getLayerProperties(highlighted, innerRoute);

        layer.setProperties(lineProperties);
    }

    /**
     * Returns an array of {@link LineLayer} properties. Override this method to change the properties for a line layer.
     * the param innerRoute is included in case we want to set an inner and outer route
     *
     * @param highlighted true when the route must be showed higlighted on the map
     * @param innerRoute  true when this route is the inner route
     */
    @SuppressWarnings("PMD.NPathComplexity")
    protected PropertyValue<?>[] getLayerProperties(final boolean highlighted,
                                                    final boolean innerRoute) {
        // Highlighted outer layers grow from 6 at zoom 3 to 12 at zoom 18, and every other layer
        // from 4 to 8. So the selected outline is 4 wider than its fill at zoom 18, which gives a
        // border of 2 on each side.
        final Float zoomParamV0 = (highlighted && !innerRoute) ? 12f : DEFAULT_ROUTE_LINE_WIDTH;
        final Float zoomParamV1 = (highlighted && !innerRoute) ? 6f : (DEFAULT_ROUTE_LINE_WIDTH / 2f);

        List<PropertyValue<?>> propertyValues = new ArrayList<>();
        // Base 1 means linear interpolation. At zoom 10.5, midway between the stops, widths are 9
        // for the highlighted outer layer and 6 for the others.
        Expression exp = Expression.interpolate(Expression.exponential(1f),
                Expression.zoom(),
                Expression.stop(MINIMUM_ZOOMLEVEL, zoomParamV1),
                Expression.stop(MAXIMUM_ZOOMLEVEL, zoomParamV0)
        );

        propertyValues.add(PropertyFactory.lineWidth(exp));
        propertyValues.add(PropertyFactory.lineCap(Property.LINE_CAP_ROUND));
        propertyValues.add(PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND));

        // The inner layer takes the fill color and the outer layer the outline color.
        propertyValues.add(PropertyFactory.lineColor(ContextCompat.getColor(mContext, innerRoute ? R.color.route_fill : R.color.route_outline)));

        return propertyValues.toArray(new PropertyValue[0]);
    }

    private static final class RouteRepresentation {

        private final List<GorCoordinates> mPath;

        private boolean mHighlighted;

        /**
         * Stores the given list itself, so later changes to it show up in the drawn path and in
         * tap checks.
         */
        private RouteRepresentation(final ArrayList<GorCoordinates> path) {
            mPath = path;
        }

        /**
         * Getter for the list of the geographic coordinates that create the route's path.
         *
         * @return the geographic coordinates that create the route's path.
         */
        public List<GorCoordinates> getPath() {
            return mPath;
        }

        boolean isHighlighted() {
            return mHighlighted;
        }

        public void setHighlighted(final boolean highlighted) {
            mHighlighted = highlighted;
        }
    }
}
