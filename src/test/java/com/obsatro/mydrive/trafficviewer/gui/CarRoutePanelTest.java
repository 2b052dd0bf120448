/*
 * Plans a route through RouteManagerImpl against the servers from StubServers and waits for
 * onRouteUpdated. The response is then converted with DataMapper into a RoutePlan. The test builds
 * the route panel by hand: one RoutePanelPresenter over the layout's panel, plus one
 * RouteInformationView and RouteInformationPresenter per route, each added to the panel presenter.
 * A click on a summary view is then followed through to the plan's selection and to each summary's
 * highlight icon.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.route.RouteManagerImpl;
import com.obsatro.mydrive.trafficviewer.model.DataMapper;
import com.obsatro.mydrive.trafficviewer.presenters.RouteInformationPresenter;
import com.obsatro.mydrive.trafficviewer.presenters.RoutePanelPresenter;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder.ComputeTravelTime;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A car route with two alternatives, planned against the routing stand-in, fills the map screen's
 * route panel with one summary per route, the main route selected; tapping an alternative's
 * summary selects it in the route plan and moves the highlight to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarRoutePanelTest {

    @Test
    public void theRoutesShowInThePanelAndATapSelectsAnAlternative() throws Exception {
        StubServers.start();
        // setup() runs the activity through its creation lifecycle, giving a live context for
        // inflation and for the route manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<GorRouteResponse> response = new AtomicReference<>();
        RouteManagerImpl routeManager = new RouteManagerImpl(activity);
        // Only onRouteUpdated records anything. An error or a planning stop leaves the response
        // null until the wait below runs out, and then assertNotNull fails.
        routeManager.register(new RouteManager.RouteCallbacks() {
            @Override public void onRoutePlanningStart() { }
            @Override public void onRoutePlanningStopped() { }
            @Override public void onRouteUpdated(GorRouteResponse routeResponse) { response.set(routeResponse); }
            @Override public void onRouteCleared() { }
            @Override public void onWayPointsChanged(List<GorWayPoint> allWayPoints) { }
            @Override public void onRouteStopUpdated(int position, boolean isLast) { }
            @Override public void onError(int status) { }
        });
        // The 2 passed with TravelMode.CAR together with the main route gives the three routes
        // asserted below.
        routeManager.planRoute(Arrays.asList(new MADCoordinates(52.3731, 4.8922), new MADCoordinates(52.0907, 5.1214)),
                false, null, null, ComputeTravelTime.NONE, null, TravelMode.CAR, 2,
                RouteOptionsModel.getStoredRouteOptionsModel(activity));
        // The loop waits at most 200 times 50 ms, about 10 s. It idles the main looper before each
        // sleep so that a delivered route update is handled.
        for (int i = 0; i < 200 && response.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(response.get());
        RoutePlan plan = DataMapper.convertToDomainModel(response.get());
        // This is the main route plus the two alternatives.
        assertEquals(3, plan.getNumberOfRoutes());

        // The panel as the map screen builds it: fragment_map's panel, one route_information per route.
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_map, null);
        LinearLayout content = screen.findViewById(R.id.tt_route_panel);
        // The second constructor argument is null; only the view wrapper around rl_route_panel is
        // supplied.
        RoutePanelPresenter panel = new RoutePanelPresenter(new RoutePanelView(screen.findViewById(R.id.rl_route_panel)), null);
        panel.setRoutePlan(plan);
        List<LinearLayout> summaries = new ArrayList<>();
        for (int i = 0; i < plan.getNumberOfRoutes(); i++) {
            // With attachToRoot false, inflate returns the route_information root itself rather
            // than the parent, which is why the cast to LinearLayout holds. The view is then added
            // by hand.
            LinearLayout information = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.route_information, content, false);
            content.addView(information);
            RouteInformationView view = new RouteInformationView(information);
            // Each presenter gets its own route by index and a no-op runnable.
            RouteInformationPresenter presenter = new RouteInformationPresenter(view, plan.getRoute(i), () -> { }, activity);
            // This wires the summary's user actions to its presenter; the tap further down relies
            // on it.
            view.setUserActions(presenter);
            // Presenters are added in route order, so summaries.get(i) shows plan.getRoute(i).
            panel.addRouteInformation(presenter);
            summaries.add(information);
        }
        assertEquals(3, content.getChildCount());
        for (LinearLayout summary : summaries) {
            String time = ((TextView) summary.findViewById(R.id.tv_travel_time)).getText().toString();
            // Any digit passes. For example, "35 min" matches, while an empty or digit-free text
            // fails.
            assertTrue("no travel time: " + time, time.matches(".*\\d.*"));
        }
        // assertSame checks identity, so the panel must hold the very Itinerary object of route 0,
        // not an equal copy.
        assertSame(plan.getRoute(0), panel.getCurrentItinerary());
        assertFalse(panel.isSelectedRouteAnAlternative());

        // Index 1 is the first alternative. The click goes to its ll_route_summary child, not to
        // the outer layout.
        summaries.get(1).findViewById(R.id.ll_route_summary).performClick();
        // Idling runs any work the click posted to the main looper before the selection is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(plan.getRoute(1), panel.getCurrentItinerary());
        assertTrue(panel.isSelectedRouteAnAlternative());
        assertEquals(View.VISIBLE, summaries.get(1).findViewById(R.id.iv_highlighted).getVisibility());
        // Anything but VISIBLE passes here, so the old highlight may be either INVISIBLE or GONE.
        assertTrue(summaries.get(0).findViewById(R.id.iv_highlighted).getVisibility() != View.VISIBLE);
    }
}
