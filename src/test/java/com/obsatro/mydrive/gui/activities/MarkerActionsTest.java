package com.obsatro.mydrive.gui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.AuthenticatorAccountManager;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;
import com.obsatro.mydrive.trafficviewer.gui.MarkerActionView;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.ClientConfig;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudServer;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.Coordinates;
import com.obsatro.navcloud.client.domain.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The long-press marker's actions on MainActivity's map, through the real app and the stand-in servers. */
@RunWith(StartApp.WithStubServers.class)
// NavCloud's event subscribers are anonymous classes that EventBus calls by reflection, which the
// JVM allows once Robolectric has instrumented them
@Config(shadows = AuthenticatorAccountManager.class,
        instrumentedPackages = "com.obsatro.navcloud.client")
public class MarkerActionsTest {

    private Context app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // the phone stands in Amsterdam
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void addToRouteAddsTheStopAndPlansTheRouteAgain() throws Exception {
        openMain();
        // plan a route to a first point
        longPress(1 / 3f, 1 / 3f);
        routeButton(R.string.tt_trafficviever_popup_action_route).performClick();
        await("no route", () -> !routeLines().isEmpty());

        // a second point: its marker offers to add it to the route
        MADMarker stop = longPress(2 / 3f, 2 / 3f);
        assertFalse("the first route passes the stop already", passes(routeLines(), stop.getCoordinates()));
        routeButton(R.string.tt_trafficviewer_popup_action_add_to_route).performClick();
        await("the route was not planned again through the stop", () -> passes(routeLines(), stop.getCoordinates()));
    }

    @Test
    public void addFavouriteHomeAndWorkAreStoredThroughNavCloud() throws Exception {
        String email = TestUsers.signInNewUser(app, "marker");
        openMain();
        // the main screen opens the user's NavCloud session
        await("no NavCloud session", () -> NavCloudHelper.getInstance(app).isLoggedIn());
        // Android tells a receiver of CONNECTIVITY_ACTION at once that the network is up (a
        // sticky broadcast); Robolectric sends nothing by itself
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // add favourite: the marker's action opens the add-favourite screen, named and done there
        MADMarker place = longPress(1 / 3f, 1 / 3f);
        Drawer.tapShown(main, action(BalloonAction.ADD_FAVORITE), "the add-favourite action");
        await("the add-favourite screen did not open", () -> main.findViewById(R.id.et_favorite_name) != null);
        EditText name = main.findViewById(R.id.et_favorite_name);
        name.setText("Bakery");
        main.findViewById(R.id.btn_done).performClick();

        // home and work: the Favourites screen's "Add home" / "Add work" rows, a search there and
        // a result of it, saved on the add-favourite screen
        MADCoordinates home = addFromFavourites(LocationListItem.Type.ADD_HOME, "Rijksmuseum");
        MADCoordinates work = addFromFavourites(LocationListItem.Type.ADD_WORK, "Domtoren");

        // the server holds all three, as another device of the user sees them
        NavCloudClient other = NavCloudServer.createNavCloudServer().createClient(ClientConfig.plain("marker-test"));
        try {
            AuthenticatedSession session = secondDevice(other, email);
            await("the favourite is not on the server", () -> stored(session, place.getCoordinates(),
                    f -> "Bakery".equals(f.getName())));
            await("home is not on the server", () -> stored(session, home, Favorite::isHome));
            await("work is not on the server", () -> stored(session, work, Favorite::isWork));
        } finally {
            other.close();
        }
    }

    @Test
    public void sendToDeviceOnAFreshAccountPutsTheDestinationOnNavCloudAndClearDestinationTakesItOff() throws Exception {
        String email = TestUsers.signInNewUser(app, "send");
        openMain();
        await("no NavCloud session", () -> NavCloudHelper.getInstance(app).isLoggedIn());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // the user's device (another NavCloud session) finds no active route, then the place the
        // marker's action sends as its destination
        NavCloudClient other = NavCloudServer.createNavCloudServer().createClient(ClientConfig.plain("marker-test"));
        try {
            AuthenticatedSession session = secondDevice(other, email);
            assertNull("a fresh account has an active route", destination(session));
            MADMarker place = longPress(1 / 3f, 1 / 3f);
            Drawer.tapShown(main, action(BalloonAction.SEND_TO_DEVICE), "the send-to-device action");
            await("the destination is not on the server", () -> {
                Coordinates destination = destination(session);
                return destination != null
                        && near(destination.getLatitudeE6() / 1e6, destination.getLongitudeE6() / 1e6, place.getCoordinates());
            });

            // the destination's marker on the map, tapped, offers "Clear destination": then the
            // device finds no active route, as on a fresh account, and the map no such marker
            await("no destination marker", () -> markerAt(place.getCoordinates()));
            PointF at = map().getProjection().toScreenLocation(
                    new LatLng(place.getCoordinates().getLatitude(), place.getCoordinates().getLongitude()));
            press(at.x, at.y, Duration.ofMillis(50));
            // a tap is a tap once the time for a second one has passed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Drawer.tapShown(main, action(BalloonAction.CLEAR_DESTINATION), "the clear-destination action");
            await("the device still finds an active route", () -> destination(session) == null);
            await("the destination marker is still on the map", () -> !markerAt(place.getCoordinates()));
        } finally {
            other.close();
        }
    }

    /** The destination of the user's active route on the server; none (404) before one is set. */
    private static Coordinates destination(AuthenticatedSession session) {
        try {
            return session.getActiveRoute().getRouteData().getDestination();
        } catch (NavCloudCommunicationException e) {
            if (e.getHttpResponseCode() == 404) {
                return null;
            }
            throw e;
        }
    }

    private static AuthenticatedSession secondDevice(NavCloudClient client, String email) throws Exception {
        return client.createSession(NavCloudServerAuthenticator.getAuthenticationManager().logon(email, "secret1"),
                "second device", "link-2", new Consent("en_GB", client.getPrivacyAgreement("en_GB").getTag()));
    }

    /** The marker view's action button of the given kind, once shown. */
    private View action(BalloonAction kind) throws Exception {
        View action = null;
        for (int i = 0; i < 100 && (action == null || !action.isShown()); i++) {
            idle();
            action = main.findViewById(R.id.ll_map_selected_point_actions).findViewWithTag(kind);
        }
        assertTrue("no " + kind + " action shown", action != null && action.isShown());
        return action;
    }

    private static boolean stored(AuthenticatedSession session, MADCoordinates at, Predicate<Favorite> kind) {
        try {
            return session.getFavorites().getFavorites().stream().anyMatch(f -> kind.test(f)
                    && near(f.getLocation().getLatitudeE6() / 1e6, f.getLocation().getLongitudeE6() / 1e6, at));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Favourites from the drawer, its add row of the given kind, a search for the query there and
     * its first result, saved on the add-favourite screen; returns the result's place.
     */
    @SuppressWarnings("unchecked")
    private MADCoordinates addFromFavourites(LocationListItem.Type row, String query) throws Exception {
        Drawer.tap(main, R.string.tt_mobile_menu_my_places);
        await("no favourites screen", () -> shown() instanceof FavoritesFragment);
        ListView places = shown().getView().findViewById(R.id.lv_favorites);
        await("no " + row + " row", () -> rowOf(places, row) >= 0);
        Drawer.tapRow(main, places, rowOf(places, row));
        idle();
        ((EditText) shown().getView().findViewById(R.id.et_search)).setText(query);
        // the screen searches half a second after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView results = shown().getView().findViewById(R.id.lv_search_results);
        await("no search result for " + query, () -> results.getCount() > 0);
        Position place = ((LocationListItem<SearchResultItem>) results.getItemAtPosition(0)).getRepresentedObject().getPosition();
        Drawer.tapRow(main, results, 0);
        await("the add-favourite screen did not open", () -> shown() instanceof AddFavoriteFragment);
        shown().getView().findViewById(R.id.btn_done).performClick();
        return new MADCoordinates(place.getLatitude(), place.getLongitude());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int rowOf(ListView list, LocationListItem.Type type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((LocationListItem<?>) list.getItemAtPosition(i)).isTypeOf(type)) {
                return i;
            }
        }
        return -1;
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press at a fraction of the map; returns the marker the marker view shows once its address is in. */
    private MADMarker longPress(float across, float down) throws Exception {
        MapView mapView = MainMapTest.find(main.mMapFragment.getView(), MapView.class);
        MarkerActionView markerView = MainMapTest.find(main.mMapFragment.getView(), MarkerActionView.class);
        MADMarker before = markerView.getCurrentMarker();
        press(mapView.getWidth() * across, mapView.getHeight() * down, Duration.ofSeconds(1));
        await("no marker with an address", () -> markerView.getCurrentMarker() != null
                && markerView.getCurrentMarker() != before && markerView.getCurrentMarker().getAddress() != null);
        return markerView.getCurrentMarker();
    }

    /** A finger on the map at the point for the time given. */
    private void press(float x, float y, Duration hold) {
        MapView mapView = MainMapTest.find(main.mMapFragment.getView(), MapView.class);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(hold);
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The marker view's route button once it shows the given caption. */
    private Button routeButton(int caption) throws Exception {
        String text = app.getString(caption);
        await("no route button reading " + text, () -> {
            Button button = main.findViewById(R.id.b_action_route);
            return button != null && button.isEnabled() && button.isShown() && text.contentEquals(button.getText());
        });
        return main.findViewById(R.id.b_action_route);
    }

    private MapboxMap map() {
        MapView mapView = MainMapTest.find(main.mMapFragment.getView(), MapView.class);
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    private boolean markerAt(MADCoordinates at) {
        return map().getMarkers().stream().anyMatch(marker -> near(marker.getPosition().getLatitude(),
                marker.getPosition().getLongitude(), at));
    }

    private List<LineString> routeLines() {
        MapboxMap map = map();
        List<LineString> lines = new java.util.ArrayList<>();
        for (int id = 0; map.getStyle().getSource("route-source-" + id) != null; id++) {
            GeoJsonSource source = (GeoJsonSource) map.getStyle().getSource("route-source-" + id);
            lines.add((LineString) source.getFeatureCollection().features().get(0).geometry());
        }
        return lines;
    }

    private static boolean passes(List<LineString> lines, MADCoordinates at) {
        for (LineString line : lines) {
            for (Point point : line.coordinates()) {
                if (near(point.latitude(), point.longitude(), at)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The point is the place, to about a metre. */
    private static boolean near(double latitude, double longitude, MADCoordinates at) {
        return Math.abs(latitude - at.getLatitude()) < 1e-5 && Math.abs(longitude - at.getLongitude()) < 1e-5;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
