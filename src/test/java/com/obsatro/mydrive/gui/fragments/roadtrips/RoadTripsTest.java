/*
 * Checks the Road trips screens under Robolectric: the drawer opens a category list loaded from
 * the server and kept in the category cache, a category opens its trips, and a trip opens a
 * RoutePreviewFragment inside MapFragment. The failure test seeds the cache, points the
 * mydrive.gor.url system property at a closed port while MainActivity is built, and expects the
 * cached rows together with an error dialog. Setup clears the cache and signs in, while each test
 * builds MainActivity itself through openMain, so the failure test can change the URL first.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips;

import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.cache.CacheDatabase;
import com.obsatro.mydrive.commons.components.ErrorDialogFragment;
import com.obsatro.mydrive.cache.categories.Category;
import com.obsatro.mydrive.cache.roadtrips.RoadTrip;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment;
import com.obsatro.mydrive.trafficviewer.gui.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Road trips through the real Application, MainActivity's drawer and the GOR stand-in: the
 * categories of road trips, the trips of one category, and the preview a trip opens.
 */
@RunWith(StartApp.WithStubServers.class)
public class RoadTripsTest {

    /**
     * Set by openMain rather than by setup, so each test controls what happens before the activity
     * exists.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // a fresh install: no cache kept by an earlier test's app in this process
        Completable.fromAction(() -> CacheDatabase.Companion.getInstance(app).clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
        TestUsers.signInNewUser(app, "trips");
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerOpensTheCategoriesOfTheServerAndKeepsThem() throws Exception {
        openMain();
        CategoriesFragment categories = openRoadTripsFromTheDrawer(CategoriesFragment.class);
        RecyclerView list = main.findViewById(R.id.rv_categories);
        // Three categories are expected from the server; waiting on the count first avoids reading
        // rows while they are still loading.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("coastal", "mountains", "community"), names(list));
        List<String> kept = new ArrayList<>();
        // Reads categoryCache directly to show that the same names were stored, in the same order.
        for (Category category : categories.categoryCache.getCategories().blockingFirst()) {
            kept.add(category.getName());
        }
        assertEquals(Arrays.asList("coastal", "mountains", "community"), kept);
    }

    @Test
    public void aCategoryListsItsRoadTripsAndATripOpensItsPreview() throws Exception {
        openMain();
        openRoadTripsFromTheDrawer(CategoriesFragment.class);
        RecyclerView categories = main.findViewById(R.id.rv_categories);
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        tap(categories, 0);

        // The category's trips screen replaces the categories screen in content_frame; its
        // category is the name of the first row.
        RoadTripsFragment trips = (RoadTripsFragment) top();
        assertEquals("coastal", trips.getCategory());
        RecyclerView list = main.findViewById(R.id.rv_roatrips);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Trip titles in list order; index 1 is North Sea dunes, which is tapped next.
        assertEquals(Arrays.asList("Atlantic edge", "North Sea dunes"), names(list));

        tap(list, 1);
        Fragment preview = null;
        // The preview sits in MapFragment's preview_holder, one level down, so each MapFragment's
        // child manager is searched.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof MapFragment) {
                preview = shown.getChildFragmentManager().findFragmentById(R.id.preview_holder);
            }
        }
        assertTrue(preview instanceof RoutePreviewFragment);
        TextView title = preview.getView().findViewById(R.id.tv_preview_title);
        waitFor(() -> "North Sea dunes".equals(title.getText().toString()));
        assertEquals("North Sea dunes", title.getText().toString());
    }

    @Test
    public void withTheServerDownCategoriesAndTripsComeFromTheCacheAndAnErrorShows() throws Exception {
        // kept by an earlier session; the GOR server no longer answers
        long now = System.currentTimeMillis();
        CacheDatabase cache = CacheDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Two categories with one trip each, stamped with the current time, are written off the
        // main thread and awaited, as at setup.
        Completable.fromAction(() -> {
            cache.categoryDao().insert(Arrays.asList(new Category("lakes", "Lakes", "", now),
                    new Category("valleys", "Valleys", "", now)));
            cache.roadTripDao().insert(Arrays.asList(new RoadTrip("t1", "lakes", "Lake shore", 80000, 5400, "FREE", "", now),
                    new RoadTrip("t2", "valleys", "Valley floor", 60000, 3600, "FREE", "", now)));
        }).subscribeOn(Schedulers.io()).blockingAwait();
        int closedPort;
        // Binding port 0 yields a free loopback port; closing the socket straight away leaves a
        // port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The closed port replaces the GOR URL only while MainActivity is built; the previous
        // value is put back in finally even if the build throws.
        String previousGorUrl = System.setProperty("mydrive.gor.url", "http://127.0.0.1:" + closedPort + "/gor-webapp/ws/rest/");
        try {
            openMain();
        } finally {
            System.setProperty("mydrive.gor.url", previousGorUrl);
        }

        openRoadTripsFromTheDrawer(CategoriesFragment.class);
        RecyclerView categories = main.findViewById(R.id.rv_categories);
        // The failed server call shows as an error dialog; by then the cached categories, lakes
        // and valleys, fill the list.
        waitFor(() -> errorDialogs() > 0);
        assertEquals(Arrays.asList("lakes", "valleys"), names(categories));
        // Exactly one dialog: the failed load raised a single error.
        assertEquals(1, errorDialogs());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ErrorDialogFragment.class.getName())).dismiss();
        // Dismissing is carried out by a posted transaction; idling lets it finish before the
        // category is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        tap(categories, 0);
        RecyclerView trips = main.findViewById(R.id.rv_roatrips);
        // Trips also come from the cache: only t1 belongs to lakes, so a single title is expected.
        waitFor(() -> errorDialogs() > 0 && trips.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Lake shore"), names(trips));
        assertTrue("no error shown", errorDialogs() > 0);
    }

    /**
     * Counts ErrorDialogFragments in the activity's top-level fragment manager only.
     */
    private int errorDialogs() {
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown += fragment instanceof ErrorDialogFragment ? 1 : 0;
        }
        return shown;
    }

    /** Taps the drawer's Road trips entry and returns the screen it puts on top. */
    private <T extends Fragment> T openRoadTripsFromTheDrawer(Class<T> expected) throws Exception {
        // Waits for more than one cached category before the entry is tapped.
        waitFor(() -> CacheDatabase.Companion.getInstance(main).categoryDao().getCategoriesSize().blockingFirst() > 1);
        Drawer.tap(main, R.string.tt_mobile_menu_road_trips);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = top();
        // The failure message names the fragment that did open.
        assertTrue("opened " + top, expected.isInstance(top));
        return expected.cast(top);
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_touchable_hightlight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Layout binds the rows inside a 1080x1920 box; every row must fit in it, because each
     * position's holder is read.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }
}
