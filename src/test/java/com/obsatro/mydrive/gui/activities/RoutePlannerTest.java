/*
 * Drives MainActivity under Robolectric as a user would and checks the routes its route managers
 * hand back. Each test starts from openMain, which places the phone in Amsterdam, builds the
 * screen and registers a recorder that appends every route update to the shared routes list.
 * Helpers then tap stop fields, type queries, pick the first search result and poll, sleeping
 * briefly and idling the main looper, until a route with the expected number of hard waypoints or
 * a filled panel appears. Tests clear routes before each action, so a later wait cannot be met by
 * an older route. The options tests pause the main screen, build the options activity from the
 * intent it started, then resume the main screen so it plans again.
 */
package com.obsatro.mydrive.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.AuthenticatorAccountManager;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.widgets.RouteOptionsEditView;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.VehicleMeasurements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The route planner on the main screen through the real Application, its map and the stand-in
 * servers: stops are set as a user sets them (a stop field, the search screen, a result), a walk
 * back to the car parked on the map; the routing stand-in answers with the points, travel mode,
 * route type and avoid options it was asked for, so the routes the app receives show what it
 * requested.
 */
@RunWith(StartApp.WithStubServers.class)
// NavCloud's event bus calls public methods of its non-public subscribers, as Android's reflection
// allows; Robolectric makes the classes of an instrumented package public to allow it on the JVM
@Config(instrumentedPackages = "com.obsatro.navcloud.client.android")
public class RoutePlannerTest {

    /**
     * Kept beside main so the options tests can pause and resume the main screen around the
     * options activity; the resume is what lets the planner pick up the changed options.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /** Every route the app's car route manager receives. */
    private final List<GorRouteResponse> routes = new CopyOnWriteArrayList<>();

    @Before
    public void openMain() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Providers are started before the activity is built, so the screen finds them when it is
        // created.
        StartApp.startProviders(app);
        // Location permissions are granted before setup, so the activity may read the position
        // while it is being created.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The phone's last known fix; the walk test parks the car at these same coordinates, so a
        // press there lands on the phone's own marker.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup() runs create, start and resume before the screen is handed back.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Drains work the screen posted while starting, before the recorder is attached.
        idle();
        // The recorder is registered on the car route manager from a new MyDriveServices; the
        // clear below empties the list, so each test begins with no routes whatever startup or
        // registration delivered.
        new MyDriveServices(app).getRouteManager().register(recorder(routes));
        routes.clear();
    }

    /**
     * Expected positions of the first search results, compared in assertPoints to within 1e-4
     * degrees, which is about 11 m of latitude.
     */
    private static final double[] CENTRAAL = {52.37893, 4.90002};
    private static final double[] RIJKSMUSEUM = {52.35999, 4.88522};
    private static final double[] CAFE = {52.36813, 4.89540};

    /** Start, stop and destination set in the planner: two stop fields, then the add-stop button. */
    private Itinerary planThreeStops() throws Exception {
        openPlannerFromDrawer();
        setStop(0, "Amsterdam Centraal");
        setStop(1, "Rijksmuseum");
        // The add-stop button opens the search directly, so the third stop is picked without
        // tapping a field first.
        main.findViewById(R.id.iv_actionbar_add_stop).performClick();
        idle();
        pickSearchResult("Cafe de Jaren");
        // Returns the first recorded route over three hard points, which can only be the finished
        // plan.
        return awaitRouteOver(3);
    }

    @Test
    public void aCarRouteOverStartStopAndDestinationShowsItsSummary() throws Exception {
        Itinerary route = planThreeStops();
        assertPoints(route, new double[][] {CENTRAAL, RIJKSMUSEUM, CAFE});
        assertEquals("CAR", route.getMainTravelMode());
        ViewGroup panel = awaitRoutePanel();
        TextView time = panel.findViewById(R.id.tv_travel_time);
        assertNotNull(time);
        // Needs at least one digit in the travel time: "12 min" passes, an empty or wordless text
        // fails, and the text itself is the failure message.
        assertTrue(time.getText().toString(), time.getText().toString().matches(".*\\d.*"));
    }

    @Test
    public void swappingTheEndsAndDeletingTheStopPlanTheRouteAgain() throws Exception {
        planThreeStops();
        // Without this clear, the wait below would at once find the three-point route planned
        // before the swap.
        routes.clear();
        main.findViewById(R.id.iv_actionbar_swap_route).performClick();
        idle();
        // The swap reverses the two ends and keeps the stop between them.
        assertPoints(awaitRouteOver(3), new double[][] {CAFE, RIJKSMUSEUM, CENTRAAL});

        routes.clear();
        // After the swap, row 1 is still the Rijksmuseum stop, so deleting it leaves the two
        // swapped ends.
        stopField(1).findViewById(R.id.ib_actionbar_delete_stop).performClick();
        idle();
        assertPoints(awaitRouteOver(2), new double[][] {CAFE, CENTRAAL});
        // The adapter count shows that the row itself is gone, not only the point from the route.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_route_stops)).getAdapter().getItemCount());
        assertShows(0, "Cafe de Jaren");
        assertShows(1, "Amsterdam Centraal");
    }

    @Test
    public void deletingTheDestinationPlansTheRouteToTheStop() throws Exception {
        planThreeStops();
        routes.clear();
        // Row 2 is the destination, so the route now ends at the former stop.
        stopField(2).findViewById(R.id.ib_actionbar_delete_stop).performClick();
        idle();
        assertPoints(awaitRouteOver(2), new double[][] {CENTRAAL, RIJKSMUSEUM});
    }

    @Test
    public void draggingTheDestinationAboveTheStopPlansTheRouteInTheNewOrder() throws Exception {
        planThreeStops();
        routes.clear();
        // the destination's row dragged up over the stop's and dropped, through the list's drag
        // helper (a long press starts it; its frame loop does not settle under Robolectric)
        RecyclerView stops = main.findViewById(R.id.rv_route_stops);
        // The drag helper attaches itself to the list as an item decoration; its private mCallback
        // field is read by reflection, and if several helpers were attached the last one found
        // would be used.
        ItemTouchHelper.Callback drag = null;
        for (int i = 0; i < stops.getItemDecorationCount(); i++) {
            if (stops.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                drag = (ItemTouchHelper.Callback) callback.get(stops.getItemDecorationAt(i));
            }
        }
        assertNotNull("no drag helper", drag);
        assertTrue("dragging is off", drag.isLongPressDragEnabled());
        // Called for its scroll, so that row 2 has a view holder; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        stopField(2);
        RecyclerView.ViewHolder destination = stops.findViewHolderForAdapterPosition(2);
        // Select, move over row 1 and clear stand for a long press, a drag and a drop; afterwards
        // the order is Centraal, Cafe, Rijksmuseum.
        drag.onSelectedChanged(destination, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(stops, destination, stops.findViewHolderForAdapterPosition(1));
        drag.clearView(stops, destination);
        idle();

        assertPoints(awaitRouteOver(3), new double[][] {CENTRAAL, CAFE, RIJKSMUSEUM});
        assertShows(1, "Cafe de Jaren");
        assertShows(2, "Rijksmuseum");
    }

    @Test
    public void aRouteOptionChangedOnTheOptionsScreenChangesTheNextRoute() throws Exception {
        openPlannerFromDrawer();
        setStop(0, "Amsterdam Centraal");
        setStop(1, "Rijksmuseum");
        Itinerary before = awaitRouteOver(2);
        // Before any change the planner asks for the defaults: the fastest route with nothing
        // avoided.
        assertEquals("FASTEST", before.getCostModel());
        assertTrue(before.getAvoidOptions().isEmpty());

        // the planner's options button opens the options screen over the map
        main.findViewById(R.id.iv_actionbar_route_options).performClick();
        // Under Robolectric the click only records the intent, so the test builds the options
        // activity from it itself.
        Intent options = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteOptionsActivity.class.getName(), options.getComponent().getClassName());
        // The main screen is paused as it would be when covered by the options screen.
        screen.pause();
        RouteOptionsActivity optionsScreen = Robolectric.buildActivity(RouteOptionsActivity.class, options).setup().get();
        // Picks the shortest route type, then ticks the check box in the toll-road row.
        optionsScreen.findViewById(R.id.rb_route_options_shortest).performClick();
        optionsScreen.findViewById(R.id.ll_toll_roads).findViewById(R.id.cb_check).performClick();
        idle();
        optionsScreen.onBackPressed();
        assertTrue(optionsScreen.isFinishing());
        // Cleared before the resume, so only routes planned with the new options count.
        routes.clear();
        screen.resume();

        // back on the map the route is planned again with the new options
        Itinerary after = awaitRouteOver(2);
        assertEquals("SHORTEST", after.getCostModel());
        // The avoid option arrives as exactly the one string "tollRoads".
        assertEquals(Collections.singletonList("tollRoads"), after.getAvoidOptions());
        assertPoints(after, new double[][] {CENTRAAL, RIJKSMUSEUM});
        awaitRoutePanel();
    }

    @Test
    public void aTruckMeasurementEditedOnTheOptionsScreenIsKeptForTheNextRoute() throws Exception {
        openPlannerFromDrawer();
        setStop(0, "Amsterdam Centraal");
        setStop(1, "Rijksmuseum");
        awaitRouteOver(2);

        Drawer.tapShown(main, main.findViewById(R.id.iv_actionbar_route_options), "the options button");
        Intent options = shadowOf(main).getNextStartedActivity();
        screen.pause();
        RouteOptionsActivity optionsScreen = Robolectric.buildActivity(RouteOptionsActivity.class, options).setup().get();
        // Truck is chosen, then the edit button is tapped once before the height is typed and once
        // again after it.
        Drawer.tapShown(optionsScreen, optionsScreen.findViewById(R.id.vehicle_truck), "the truck");
        Drawer.tapShown(optionsScreen, optionsScreen.findViewById(R.id.iv_edit_measurements), "the edit button");
        EditText height = ((RouteOptionsEditView) optionsScreen.findViewById(R.id.et_height)).getEditText();
        Drawer.tapShown(optionsScreen, height, "the height field");
        height.setText("3.8");
        Drawer.tapShown(optionsScreen, optionsScreen.findViewById(R.id.iv_edit_measurements), "the edit button");
        idle();
        optionsScreen.onBackPressed();
        routes.clear();
        screen.resume();

        assertEquals("TRUCK", awaitRouteOver(2).getMainTravelMode());
        // Reads the options stored by main's context, showing the height outlived the options
        // activity; 3.8f is compared within 1e-4.
        VehicleMeasurements stored = RouteOptionsModel.getStoredRouteOptionsModel(main).getTruckRouteModel().getVehicleMeasurements();
        assertEquals(3.8f, stored.getHeight(), 1e-4);
    }

    @Test
    public void aShorterRouteAfterALongerOneShowsItsSummary() throws Exception {
        openPlannerFromDrawer();
        setStop(0, "Amsterdam Centraal");
        // A far destination first, so the later, nearer one gives a travel time of fewer digits.
        setStop(1, "Schiphol Airport");
        awaitRouteOver(2);
        awaitRoutePanel();
        routes.clear();
        // a travel time of fewer digits: its panel is widened to the longer one's width once (it
        // was widened again on every layout, so idling the main looper never ended)
        setStop(1, "Cafe de Jaren");
        assertPoints(awaitRouteOver(2), new double[][] {CENTRAAL, CAFE});
        awaitRoutePanel();
    }

    @Test
    public void aThrillingRouteOverTheLengthLimitIsRefusedBeforeRouting() throws Exception {
        openPlannerFromDrawer();
        main.findViewById(R.id.iv_actionbar_route_options).performClick();
        Intent options = shadowOf(main).getNextStartedActivity();
        screen.pause();
        RouteOptionsActivity optionsScreen = Robolectric.buildActivity(RouteOptionsActivity.class, options).setup().get();
        optionsScreen.findViewById(R.id.rb_route_options_thrill).performClick();
        idle();
        optionsScreen.onBackPressed();
        screen.resume();

        // Amsterdam to Berlin is some 580 km in a straight line, the limit 200 km (124 mi, as
        // this US locale shows it)
        setStop(0, "Amsterdam Centraal");
        setStop(1, "Berlin Hauptbahnhof");
        // Taken at once, without polling: the refusal dialog must already be up when setStop
        // returns after its idles.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no over-limit dialog", refused);
        assertTrue(refused.isShowing());
        // The expected text is built from the same string resource with "124" and " mi", so the
        // check follows the resource's wording.
        assertEquals(main.getString(R.string.tt_route_planner_routing_error_exceeds_maximum_thrilling_length_popup, "124", " mi"),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // About a second of sleeps and idles, giving any routing request time to reach the
        // recorder before asserting that none did.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("routed anyway", routes.isEmpty());
    }

    @Test
    @Config(shadows = AuthenticatorAccountManager.class)
    public void aWalkBackToTheParkedCarShowsItsSummary() throws Exception {
        // Favourites, the parked car among them, need a signed-in user, so sign-in comes first.
        signIn();
        // Walks go to the pedestrian route manager, so they are recorded in a list of their own.
        List<GorRouteResponse> walks = new CopyOnWriteArrayList<>();
        new MyDriveServices(main).getPedestrianRouteManager().register(recorder(walks));
        // parked where the phone stands: its position marker, "save car location"
        MapboxMap map = map();
        LatLng car = new LatLng(52.365, 4.86);
        // A 50 ms press on the phone's marker opens its balloon, which offers to save the car's
        // position.
        press(map.getProjection().toScreenLocation(car), Duration.ofMillis(50));
        awaitShown(BalloonAction.ADD_LAST_KNOWN_CAR_POSITION).performClick();
        idle();
        // a walk of a kilometre east, then the car's marker offers the walk back
        Location away = new Location(LocationManager.GPS_PROVIDER);
        away.setLatitude(52.365);
        // 0.015 degrees of longitude at latitude 52.365 is about 111.32 km × 0.015 × cos(52.365°)
        // ≈ 1.02 km east.
        away.setLongitude(4.875);
        away.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(away);
        // the phone's marker follows it; the car's stays
        for (int i = 0; i < 100 && !(hasMarkerAt(map, away.getLongitude()) && hasMarkerAt(map, car.getLongitude())); i++) {
            Thread.sleep(50);
            idle();
        }
        press(map.getProjection().toScreenLocation(car), Duration.ofMillis(50));
        View walk = null;
        // The walk button may appear before it is enabled, so both are awaited, for up to 5 s.
        for (int i = 0; i < 100 && (walk == null || !walk.isShown() || !walk.isEnabled()); i++) {
            Thread.sleep(50);
            idle();
            walk = main.findViewById(R.id.b_action_route);
        }
        assertEquals(main.getString(R.string.tt_trafficviewer_popup_action_walk), ((TextView) walk).getText().toString());
        walk.performClick();

        TextView time = null;
        // Up to 10 s for the walking time to be shown with some text.
        for (int i = 0; i < 200 && (time == null || !time.isShown() || time.getText().length() == 0); i++) {
            Thread.sleep(50);
            idle();
            time = main.findViewById(R.id.tv_pedestrian_travel_time);
        }
        assertTrue("no walking summary", time != null && time.isShown() && time.getText().toString().matches(".*\\d.*"));
        // The newest recorded walk, whose first itinerary must lead from the new position back to
        // the car.
        Itinerary route = walks.get(walks.size() - 1).getItineraries().get(0);
        assertEquals("PEDESTRIAN", route.getMainTravelMode());
        assertPoints(route, new double[][] {{52.365, 4.875}, {52.365, 4.86}});
    }

    /**
     * Favourites, the parked car among them, are kept for a signed-in user: the user signs in on
     * the login screen the main screen asked the account manager for, and the main screen opens
     * the NavCloud session.
     */
    private void signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address new on every run, so account creation does not meet an
        // existing account.
        String email = "walker" + System.nanoTime() + "@example.com";
        // blockingFirst waits until the account creation answers before the login flow begins.
        AuthenticatorManager.getCreateAccountObservable(app,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        // Polls the intents main started, discarding others, until one opens LoginActivity; it
        // gives up after 200 rounds, and the assertion below reports that case.
        Intent login = shadowOf(main).getNextStartedActivity();
        for (int i = 0; i < 200 && (login == null || !LoginActivity.class.getName().equals(login.getComponent().getClassName())); i++) {
            idle();
            Thread.sleep(25);
            login = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no login screen", login);
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) loginScreen.findViewById(R.id.et_login_email)).setText(email);
        ((TextView) loginScreen.findViewById(R.id.et_login_password)).setText("secret1");
        loginScreen.findViewById(R.id.btn_login_login).performClick();
        NavCloudHelper navCloud = NavCloudHelper.getInstance(app);
        // Waits until the login screen has finished and the NavCloud helper reports a session, for
        // up to 200 rounds of 25 ms.
        for (int i = 0; i < 200 && !(loginScreen.isFinishing() && navCloud.isLoggedIn()); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("not signed in", loginScreen.isFinishing());
        assertTrue("no NavCloud session", navCloud.isLoggedIn());
    }

    /**
     * Only onRouteUpdated records anything; errors are ignored too, so a failed plan shows only as
     * a timeout in awaitRouteOver.
     */
    private static RouteManager.RouteCallbacks recorder(List<GorRouteResponse> into) {
        return new RouteManager.RouteCallbacks() {
            @Override public void onRoutePlanningStart() { }
            @Override public void onRoutePlanningStopped() { }
            @Override public void onRouteUpdated(GorRouteResponse routeResponse) { into.add(routeResponse); }
            @Override public void onRouteCleared() { }
            @Override public void onWayPointsChanged(List<GorWayPoint> allWayPoints) { }
            @Override public void onRouteStopUpdated(int position, boolean isLast) { }
            @Override public void onError(int status) { }
        };
    }

    private MapboxMap map() {
        MapView mapView = MainMapTest.find(main.mMapFragment.getView(), MapView.class);
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        // The map arrives through a callback; one idle lets it run, and if it has not run the
        // reference stays null.
        mapView.getMapAsync(map::set);
        idle();
        return map.get();
    }

    private static boolean hasMarkerAt(MapboxMap map, double longitude) {
        // Compares longitudes exactly, so a marker is found only at the very value it was set to.
        return map.getMarkers().stream().anyMatch(marker -> marker.getPosition().getLongitude() == longitude);
    }

    /** A finger on the map at the point for the time given. */
    private void press(PointF at, Duration hold) {
        MapView mapView = MainMapTest.find(main.mMapFragment.getView(), MapView.class);
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time; idleFor advances the main looper clock by the hold, so
        // the gesture lasts exactly that long.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(hold);
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        // a tap is a tap once the time for a second one has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View awaitShown(BalloonAction action) throws Exception {
        View row = null;
        // Balloon rows are tagged with their BalloonAction, so the row is found by tag anywhere in
        // the window; the search gives up after 100 rounds of 50 ms.
        for (int i = 0; i < 100 && (row == null || !row.isShown()); i++) {
            Thread.sleep(50);
            idle();
            row = main.getWindow().getDecorView().findViewWithTag(action);
        }
        assertNotNull("no action " + action, row);
        return row;
    }

    private void openPlannerFromDrawer() {
        Drawer.tap(main, R.string.tt_mobile_menu_plan_route);
        idle();
    }

    /** Taps the planner's stop field at the index, then searches and picks the first result. */
    private void setStop(int index, String query) throws Exception {
        View field = stopField(index).findViewById(R.id.et_search_box);
        long now = SystemClock.uptimeMillis();
        // Down and up at the field's local point (1, 1) at the same instant make a tap; the query
        // then goes into the action bar search field.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        pickSearchResult(query);
    }

    /** The planner's row for the stop at the index. */
    private View stopField(int index) {
        RecyclerView stops = main.findViewById(R.id.rv_route_stops);
        // Scrolling first gives the row a view holder; a row that is not laid out has none, and
        // the assertion reports it.
        stops.scrollToPosition(index);
        idle();
        RecyclerView.ViewHolder holder = stops.findViewHolderForAdapterPosition(index);
        assertNotNull("no stop field " + index, holder);
        return holder.itemView;
    }

    private void assertShows(int stop, String address) {
        String shown = ((TextView) stopField(stop).findViewById(R.id.et_search_box)).getText().toString();
        // A containment check, so a displayed address longer than the query still passes.
        assertTrue(shown, shown.contains(address));
    }

    private void pickSearchResult(String query) throws Exception {
        main.mActionBarSearchEditText.setText(query);
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(50);
            // idleFor advances the main looper clock by 100 ms each round, so tasks the search
            // posts with a delay also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = main.findViewById(R.id.lv_search_results);
        }
        assertNotNull("no result list for " + query, list);
        assertTrue("no results for " + query, list.getCount() > 0);
        // The first result is always the one picked.
        Drawer.tapRow(main, list, 0);
        idle();
    }

    private Itinerary awaitRouteOver(int points) throws Exception {
        // Each round scans every recorded route's first itinerary and returns the first with the
        // wanted number of hard points; after 200 rounds of 50 ms it fails, giving the count of
        // routes seen.
        for (int i = 0; i < 200; i++) {
            for (GorRouteResponse response : routes) {
                Itinerary route = response.getItineraries().get(0);
                if (hardPoints(route).size() == points) {
                    return route;
                }
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("no route over " + points + " points; routes: " + routes.size());
    }

    private ViewGroup awaitRoutePanel() throws Exception {
        ViewGroup summary = null;
        // The panel must exist and hold at least one child, so an empty panel keeps the wait
        // going.
        for (int i = 0; i < 200 && (summary == null || summary.getChildCount() == 0); i++) {
            Thread.sleep(50);
            idle();
            summary = main.findViewById(R.id.tt_route_panel);
        }
        assertNotNull("no route panel", summary);
        assertTrue("no route summary", summary.getChildCount() > 0);
        assertTrue(summary.isShown());
        return summary;
    }

    private static List<GorWayPoint> hardPoints(Itinerary route) {
        List<GorWayPoint> hard = new ArrayList<>();
        // Collects hard waypoints over all segments in order; points whose isHard is false are
        // skipped.
        route.getSegments().forEach(segment -> segment.getWayPoints().stream().filter(GorWayPoint::isHard).forEach(hard::add));
        return hard;
    }

    private static void assertPoints(Itinerary route, double[][] expected) {
        List<GorWayPoint> points = hardPoints(route);
        // Counts are checked first, so the loop below cannot run past the end of the list.
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i).getLatitude(), 1e-4);
            assertEquals(expected[i][1], points.get(i).getLongitude(), 1e-4);
        }
    }

    /**
     * idle() runs only tasks already due and does not advance the clock, unlike idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
