/*
 * Plans a car route through RouteManagerImpl against the servers from StubServers and converts it
 * to a RoutePlan. The plan is handed to a MapBoxLayoutManager over a MapboxMap built directly at
 * zoom 12. The tests then read the sources and layers that the manager created in the map's style.
 * They also check processClick, which reports whether a tap selected a route and, when it did,
 * changes the plan's selected route.
 */
package com.obsatro.mydrive.trafficviewer.map.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.mapbox.geojson.LineString;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.trafficviewer.model.DataMapper;
import com.obsatro.mydrive.services.route.RouteManagerImpl;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A planned route drawn on the map: each itinerary's path becomes a line source, the selected one
 * gets the outline and fill layers, the others one plain layer; a tap far from every route selects
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapRouteLayersTest {

    /**
     * Starts the servers, plans the same route for both tests, and waits at most 200 times 50 ms.
     * It returns null if no update arrived, so each caller asserts non-null first.
     */
    private static GorRouteResponse plan(Context context) throws InterruptedException {
        StubServers.start();
        AtomicReference<GorRouteResponse> route = new AtomicReference<>();
        RouteManagerImpl routeManager = new RouteManagerImpl(context);
        routeManager.register(new RouteManager.RouteCallbacks() {
            @Override public void onRoutePlanningStart() { }
            @Override public void onRoutePlanningStopped() { }
            // Only onRouteUpdated records anything; an error leaves route null.
            @Override public void onRouteUpdated(GorRouteResponse routeResponse) { route.set(routeResponse); }
            @Override public void onRouteCleared() { }
            @Override public void onWayPointsChanged(List<GorWayPoint> allWayPoints) { }
            @Override public void onRouteStopUpdated(int position, boolean isLast) { }
            @Override public void onError(int status) { }
        });
        routeManager.planRoute(Arrays.asList(new MADCoordinates(52.3731, 4.8922), new MADCoordinates(52.0907, 5.1214)),
                false, null, null, ComputeTravelTime.NONE, null, TravelMode.CAR, 2,
                RouteOptionsModel.getStoredRouteOptionsModel(context));
        for (int i = 0; i < 200 && route.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return route.get();
    }

    @Test
    public void aPlannedRouteIsDrawnWithItsSelectedRouteOnTop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GorRouteResponse response = plan(context);
        assertNotNull(response);
        List<Itinerary> itineraries = response.getItineraries();
        // As the map screen does with a planned route.
        RoutePlan routePlan = DataMapper.convertToDomainModel(response);

        MapboxMap map = new MapboxMap();
        // The zoom is set before the layout manager is built, at the same value of 12 in both
        // tests.
        map.setCameraPosition(new CameraPosition.Builder().zoom(12).build());
        MapBoxLayoutManager layers = new MapBoxLayoutManager(map, context);
        layers.setNavigationLayer(routePlan);

        // This is the source named with suffix 0; it must exist and carry at least one feature.
        GeoJsonSource source = (GeoJsonSource) map.getStyle().getSource("route-source-0");
        assertNotNull(source);
        // The first feature's geometry is read as a LineString, which needs at least two points to
        // form a path.
        LineString line = (LineString) source.getFeatureCollection().features().get(0).geometry();
        assertTrue(line.coordinates().size() >= 2);

        List<Layer> drawn = map.getStyle().getLayers();
        // Each itinerary gets one layer, and the selected one gets one extra. With three
        // itineraries that makes four layers.
        assertEquals(itineraries.size() + 1, drawn.size());
        // The last layer in the list is the selected fill, drawn above all the others.
        Layer fill = drawn.get(drawn.size() - 1);
        assertTrue(fill.getId().startsWith("route-layer-selected-"));
        // The fill's line-color property must equal the route_fill colour resolved from resources.
        assertEquals(ContextCompat.getColor(context, R.color.route_fill), fill.getProperty("line-color").value);
        // The outline just below the fill draws the same source, so the two overlay one path.
        assertEquals(((LineLayer) fill).getSourceId(), ((LineLayer) drawn.get(drawn.size() - 2)).getSourceId());

        // This point lies far from every route, so the click must report false.
        assertFalse(layers.processClick(new MADCoordinates(48.8566, 2.3522)));

        layers.clearNavigationLayers();
        // After clearing, the style keeps no layers at all.
        assertTrue(map.getStyle().getLayers().isEmpty());
    }

    @Test
    public void aTapNearAnAlternativeRouteAtCityZoomSelectsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GorRouteResponse response = plan(context);
        assertNotNull(response);
        RoutePlan routePlan = DataMapper.convertToDomainModel(response);

        MapboxMap map = new MapboxMap();
        map.setCameraPosition(new CameraPosition.Builder().zoom(12).build());
        MapBoxLayoutManager layers = new MapBoxLayoutManager(map, context);
        layers.setNavigationLayer(routePlan);

        // The middle of the first alternative lies kilometres aside from the main route. The tap
        // is 300 m north of it, about 26 pixels at zoom 12 (some 11.7 m per pixel there).
        Itinerary alternative = routePlan.getRoute(1);
        List<GorCoordinates> path = alternative.getRoutePath();
        // Integer division takes the middle point; for example, a path of 101 points gives index
        // 50.
        GorCoordinates middle = path.get(path.size() / 2);
        // processClick must report true for this tap.
        assertTrue(layers.processClick(new MADCoordinates(middle.getLatitude() + 0.0027, middle.getLongitude())));
        // The tap must make the alternative the plan's currently selected route.
        assertEquals(alternative, routePlan.getCurrentlySelectedRoute());
    }
}
