package com.obsatro.mydrive.services.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.AvoidOnRoute;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteType;
import com.obsatro.stubs.server.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Route planning over the stops against the routing stand-in: a car and a walking route with their
 * summaries; route options change the next route (a thrilling route over the server's limit is
 * error 304, one that also avoids motorways is refused before any request with 303).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteManagerTest {

    private static final List<MADCoordinates> AMSTERDAM_UTRECHT_VIA_HILVERSUM = Arrays.asList(
            new MADCoordinates(52.3731, 4.8922), new MADCoordinates(52.2292, 5.1669), new MADCoordinates(52.0907, 5.1214));
    private static final List<MADCoordinates> AMSTERDAM_PARIS = Arrays.asList(
            new MADCoordinates(52.3731, 4.8922), new MADCoordinates(48.8566, 2.3522));

    private Context context;
    private Recorder recorder;
    private RouteManagerImpl routeManager;

    /** What the planner reports to a registered screen. */
    private static class Recorder implements RouteManager.RouteCallbacks {
        GorRouteResponse route;
        Integer error;
        boolean stopped;

        @Override public void onRoutePlanningStart() { stopped = false; }
        @Override public void onRoutePlanningStopped() { stopped = true; }
        @Override public void onRouteUpdated(GorRouteResponse routeResponse) { route = routeResponse; }
        @Override public void onRouteCleared() { route = null; }
        @Override public void onWayPointsChanged(List<GorWayPoint> allWayPoints) { }
        @Override public void onRouteStopUpdated(int position, boolean isLast) { }
        @Override public void onError(int status) { error = status; }
    }

    @Before
    public void setUp() {
        StubServers.start();
        context = RuntimeEnvironment.getApplication();
        recorder = new Recorder();
        routeManager = new RouteManagerImpl(context);
        routeManager.register(recorder);
    }

    private void plan(List<MADCoordinates> stops, TravelMode mode, RouteOptionsModel options) throws InterruptedException {
        routeManager.planRoute(stops, false, null, null, ComputeTravelTime.NONE, null, mode, 2, options);
        for (int i = 0; i < 200 && !recorder.stopped; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("planning did not stop", recorder.stopped);
    }

    @Test
    public void carAndWalkingRoutesOverTheStopsComeWithTheirSummaries() throws Exception {
        plan(AMSTERDAM_UTRECHT_VIA_HILVERSUM, TravelMode.CAR, RouteOptionsModel.getStoredRouteOptionsModel(context));
        assertNull(recorder.error);
        assertNotNull(recorder.route);
        assertTrue(recorder.route.getItineraries().size() >= 1);
        int carLength = recorder.route.getItineraries().get(0).getSummary().getLengthInMeters();
        // Through the middle stop: longer than the 35 km straight from the first stop to the last.
        assertTrue("car route length " + carLength, carLength > 38000);

        recorder.route = null;
        plan(AMSTERDAM_UTRECHT_VIA_HILVERSUM.subList(0, 2), TravelMode.PEDESTRIAN,
                RouteOptionsModel.getStoredPedestrianRouteOptionsModel(context));
        assertNull(recorder.error);
        assertTrue(recorder.route.getItineraries().get(0).getSummary().getLengthInMeters() > 20000);
    }

    @Test
    public void routeOptionsChangeTheNextRoute() throws Exception {
        RouteOptionsModel thrilling = RouteOptionsModel.getStoredRouteOptionsModel(context);
        thrilling.setRouteType(RouteType.THRILLING);
        plan(AMSTERDAM_PARIS, TravelMode.CAR, thrilling);
        assertEquals(Integer.valueOf(304), recorder.error);
        assertNull(recorder.route);

        recorder.error = null;
        AvoidOnRoute avoid = new AvoidOnRoute();
        avoid.setAvoidMotorways(true);
        thrilling.setAvoidOnRouteSelections(avoid, RouteType.THRILLING);
        plan(AMSTERDAM_PARIS, TravelMode.CAR, thrilling);
        assertEquals(Integer.valueOf(303), recorder.error);

        recorder.error = null;
        plan(AMSTERDAM_UTRECHT_VIA_HILVERSUM, TravelMode.CAR, RouteOptionsModel.getStoredRouteOptionsModel(context));
        assertNull(recorder.error);
        assertNotNull(recorder.route);
    }
}
