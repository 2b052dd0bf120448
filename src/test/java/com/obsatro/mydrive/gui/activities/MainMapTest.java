package com.obsatro.mydrive.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.gui.fragments.routes.RoutesListAdapter;
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.gui.Drawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The main screen through the real Application, its map and the stand-in servers. */
@RunWith(StartApp.WithStubServers.class)
public class MainMapTest {

    /**
     * Built anew in openMain before each test; every test reads its fragments and views.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The rest of the setup expects the app's own Application class, which the runner must
        // supply.
        assertTrue(app instanceof MyDriveApplication);
        StartApp.startProviders(app);
        // the phone stands in Amsterdam, where the stand-in has traffic
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The position is stored before MainActivity is built, so it is already the last known one
        // when the activity starts.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        // Dated now rather than at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that building the activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapOpensAndShowsTheIncidentsOfItsArea() throws Exception {
        assertNotNull(main.mMapFragment);
        MapView mapView = find(main.mMapFragment.getView(), MapView.class);
        assertNotNull("no map view", mapView);
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        // The map arrives through the main looper. After 800 ms of looper time, each round sleeps
        // 50 ms and advances the looper 100 ms, so up to 100 rounds give about 5 s of real time
        // for the incidents to show up as markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 0; i < 100 && (map.get() == null || map.get().getMarkers().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<Marker> markers = map.get().getMarkers();
        assertFalse("no incidents on the map", markers.isEmpty());
    }

    @Test
    public void searchFindsAPlaceThatOpensOnTheMap() throws Exception {
        main.goToSearchScreen(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The result list may not exist until results arrive, so each round looks it up again.
        main.mActionBarSearchEditText.setText("Rijksmuseum");
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = main.findViewById(R.id.lv_search_results);
        }
        assertNotNull("no result list", list);
        assertTrue("no results", list.getCount() > 0);
        // Opens the first result on the map; two seconds of looper time let the marker be placed.
        Drawer.tapRow(main, list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        MapboxMap map = map();
        boolean shown = false;
        for (Marker marker : map.getMarkers()) {
            // A marker within 1e-4 degrees of the expected place counts, which is about 11 m in
            // latitude.
            shown |= Math.abs(marker.getPosition().getLatitude() - 52.35999) < 1e-4
                    && Math.abs(marker.getPosition().getLongitude() - 4.88522) < 1e-4;
        }
        assertTrue("the result has no marker on the map", shown);
    }

    @Test
    public void aPlaceWithoutClassificationsOpensOnTheMap() throws Exception {
        main.goToSearchScreen(null);
        shadowOf(Looper.getMainLooper()).idle();
        // a search answer whose place of interest has no classifications
        SearchResponse answer = new Gson().fromJson("{\"results\":[{\"type\":\"POI\","
                + "\"poi\":{\"name\":\"Vondelpark\"},\"address\":{\"freeformAddress\":\"Vondelpark, Amsterdam\"},"
                + "\"position\":{\"lat\":52.358,\"lon\":4.868}}]}", SearchResponse.AllSearchResponse.class);
        ((SearchResultsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .showSearchResults(answer);
        Drawer.tapRow(main, main.findViewById(R.id.lv_search_results), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        boolean shown = false;
        for (Marker marker : map().getMarkers()) {
            shown |= Math.abs(marker.getPosition().getLatitude() - 52.358) < 1e-4
                    && Math.abs(marker.getPosition().getLongitude() - 4.868) < 1e-4;
        }
        assertTrue("the result has no marker on the map", shown);
    }

    @Test
    public void aLongPressDropsAMarkerWithItsAddress() throws Exception {
        MapView mapView = find(main.mMapFragment.getView(), MapView.class);
        // Counted first so that exactly one new marker can be expected.
        int markersBefore = map().getMarkers().size();
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, one second of looper time, then up at the same point, so the touch lasts long
        // enough to count as a long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TextView address = main.findViewById(R.id.tv_map_selected_point_address_line1);
        // The address line fills in later, so the loop polls until it mentions Amsterdam or 100
        // rounds have passed.
        for (int i = 0; i < 100 && (address == null || !address.getText().toString().contains("Amsterdam")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            address = main.findViewById(R.id.tv_map_selected_point_address_line1);
        }
        assertEquals(markersBefore + 1, map().getMarkers().size());
        assertNotNull(address);
        assertEquals(View.VISIBLE, address.getVisibility());
        assertTrue(address.getText().toString(), address.getText().toString().contains("Amsterdam"));
    }

    @Test
    public void myRoutesListsTheRoutesOfTheSignedInUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A new user, so the server holds no routes of theirs before the import.
        TestUsers.signInNewUser(app, "routes");
        // the user has one route on the server: a road trip imported into My Routes
        GorRepository gor = TestUsers.gorRepositoryOfTheSignedInUser(app);
        // Takes the first publishing tag and its first route, then imports it; the id of that
        // import is the one My Routes must list.
        Tag category = gor.getPublishingTags().blockingFirst().get(0);
        String id = gor.importItinerary(gor.getGorRoutes(category.getName(), 1).blockingFirst().get(0).getId())
                .blockingFirst().getId();

        main.navigator.openMyRoutes();
        RecyclerView routes = null;
        // Stops once the list has any row; the assertions below then require exactly one, the
        // imported route.
        for (int i = 0; i < 100 && (routes == null || routes.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            routes = main.findViewById(R.id.rv_routes);
        }
        assertNotNull("My Routes did not open", routes);
        assertEquals(1, routes.getAdapter().getItemCount());
        assertEquals(id, ((RoutesListAdapter) routes.getAdapter()).getItems().get(0).getId());
    }

    /**
     * Idles the looper once so that getMapAsync's callback runs; if the map is not ready yet, the
     * result is null.
     */
    private MapboxMap map() {
        MapView mapView = find(main.mMapFragment.getView(), MapView.class);
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    /**
     * Depth-first and pre-order: the view itself wins, then each child subtree in turn. A MapView
     * nested under the fragment's root is returned before any later sibling is looked at, and null
     * means no view of the type exists.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
