/*
 * Plans a walking route through RouteManagerImpl against the servers from StubServers and converts
 * it with DataMapper. The pedestrian panel is assembled by hand as a LinearLayout whose children
 * carry only the ids the panel view looks up. PedestrianRoutePanelPresenter fills those texts from
 * the plan, and the test then toggles the panel's visibility through hideView and showView.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.route.RouteManagerImpl;
import com.obsatro.mydrive.trafficviewer.gui.PedestrianRoutePanelView;
import com.obsatro.mydrive.trafficviewer.model.DataMapper;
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
 * A walking route to the car, planned against the routing stand-in, shows its travel time,
 * distance and arrival in the pedestrian route panel; the panel hides and shows once per change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PedestrianRoutePanelTest {

    /**
     * Creates a TextView with the given id and adds it to the panel, so that a lookup by that id
     * inside the panel finds it. The caller gets the view back to read its text.
     */
    private static TextView text(Context context, LinearLayout panel, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        panel.addView(view);
        return view;
    }

    @Test
    public void aWalkingRouteShowsItsSummaryInThePanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServers.start();
        AtomicReference<GorRouteResponse> route = new AtomicReference<>();
        RouteManagerImpl routeManager = new RouteManagerImpl(context);
        routeManager.register(new RouteManager.RouteCallbacks() {
            @Override public void onRoutePlanningStart() { }
            @Override public void onRoutePlanningStopped() { }
            @Override public void onRouteUpdated(GorRouteResponse routeResponse) { route.set(routeResponse); }
            @Override public void onRouteCleared() { }
            @Override public void onWayPointsChanged(List<GorWayPoint> allWayPoints) { }
            @Override public void onRouteStopUpdated(int position, boolean isLast) { }
            @Override public void onError(int status) { }
        });
        // The two points are about 1.5 km apart in a straight line. The route uses
        // TravelMode.PEDESTRIAN with the stored pedestrian options and 0 where the car tests pass
        // 2.
        routeManager.planRoute(Arrays.asList(new MADCoordinates(52.3731, 4.8922), new MADCoordinates(52.3600, 4.8852)),
                false, null, null, ComputeTravelTime.NONE, null, TravelMode.PEDESTRIAN, 0,
                RouteOptionsModel.getStoredPedestrianRouteOptionsModel(context));
        // The loop waits at most 200 times 50 ms, idling the main looper before each sleep so the
        // route update is delivered.
        for (int i = 0; i < 200 && route.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(route.get());
        RoutePlan walk = DataMapper.convertToDomainModel(route.get());

        LinearLayout panel = new LinearLayout(context);
        TextView time = text(context, panel, R.id.tv_pedestrian_travel_time);
        TextView distance = text(context, panel, R.id.tv_pedestrian_distance);
        TextView arrival = text(context, panel, R.id.tv_pedestrian_arrival);
        // This child only has to carry the tt_pedestrian_route_panel id, so a plain TextView fills
        // that place.
        text(context, panel, R.id.tt_pedestrian_route_panel);
        ProgressBar progress = new ProgressBar(context);
        progress.setId(R.id.pb_pedestrian_route_panel_progress);
        panel.addView(progress);

        // The view wraps the hand-built panel in place of an inflated layout.
        PedestrianRoutePanelView view = new PedestrianRoutePanelView(panel);
        PedestrianRoutePanelPresenter presenter = new PedestrianRoutePanelPresenter(view);
        // Setting the plan is what fills the time, distance and arrival texts checked below.
        presenter.setRoutePlan(walk);
        // trim makes a text of only spaces count as empty.
        assertFalse(time.getText().toString().trim().isEmpty());
        assertTrue(distance.getText().toString(), distance.getText().toString().matches(".*\\d.*"));
        // The dot in the pattern is unescaped and matches any character, so arrivals such as
        // "9:05" and "21.30" both pass.
        assertTrue(arrival.getText().toString().matches(".*\\d{1,2}.\\d{2}.*"));

        presenter.hideView();
        // Hiding must give GONE, not INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
        presenter.showView();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
