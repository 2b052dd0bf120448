/*
 * Exercises the Room cache through its cache classes and DAOs. The bodies that touch the database
 * run on a separate executor through offMainThread, and a failed assertion there comes back
 * through Future.get and fails the test. context() makes sure WorkManager is set up once per
 * process with its own executor. The ClearTask test seeds rows on both sides of the one-week
 * limit, enqueues a one-time request and polls its WorkInfo while idling the main looper. All
 * tests share the database from CacheDatabase.Companion.getInstance, so each clears or filters
 * around rows other tests leave.
 */
package com.obsatro.mydrive.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.room.EmptyResultSetException;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obsatro.mydrive.cache.categories.Category;
import com.obsatro.mydrive.cache.categories.CategoryDao;
import com.obsatro.mydrive.cache.roadtrips.RoadTrip;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCacheImplementation;
import com.obsatro.mydrive.cache.routes.NewRoute;
import com.obsatro.mydrive.cache.routes.Route;
import com.obsatro.mydrive.cache.routes.RouteCacheImplementation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The Room cache of routes, road trips and categories: it keeps what is cached, marks new routes,
 * drops routes no longer listed, and the daily ClearTask deletes rows older than a week.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheDatabaseTest {

    /**
     * One day in milliseconds (86,400,000), used to date rows 8 and 6 days back, one on each side
     * of the week limit.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager.initialize throws IllegalStateException once it has already been set up, so
        // only the first caller in the process sets it up.
        try {
            WorkManager.initialize(context, new Configuration.Builder()
                    .setExecutor(Executors.newSingleThreadExecutor()).build());
        } catch (IllegalStateException alreadyInitialised) {
            // A previous test in this process did it.
        }
        return context;
    }

    /** The app reads and writes the cache off the main thread, where Room allows it. */
    private static void offMainThread(Callable<Void> body) throws Exception {
        // Waits at most 60 seconds. An error in the body surfaces as ExecutionException and a hang
        // as TimeoutException; either one fails the test.
        Executors.newSingleThreadExecutor().submit(body).get(60, TimeUnit.SECONDS);
    }

    private static Route route(String id, long timestamp) {
        // Every field except id and timestamp is fixed, so tests vary only what the cache keys on
        // and what ClearTask ages.
        return new Route(id, "Route " + id, 1000, 60, "FASTEST", "", false, false, timestamp);
    }

    @Test
    public void routesAreKeptMarkedNewAndPrunedToTheListedIds() throws Exception {
        offMainThread(() -> {
            RouteCacheImplementation cache = new RouteCacheImplementation(context());
            long now = System.currentTimeMillis();
            // Three routes are cached and only "b" is marked new, so the isNew check below
            // separates one route from two.
            cache.cacheRoutes(Arrays.asList(route("a", now), route("b", now), route("c", now)));
            cache.insertNewRoute(new NewRoute("b"));
    
            List<Route> routes = cache.getRoutes().blockingFirst();
            assertEquals(3, routes.size());
            for (Route r : routes) {
                assertEquals(r.getId().equals("b"), r.isNew());
            }
    
            // deleteOldRoutes keeps only the listed ids: passing ["b"] leaves one of the three
            // routes, which the size check shows.
            cache.deleteOldRoutes(Collections.singletonList("b"));
            assertEquals(Integer.valueOf(1), cache.getRoutesSize().blockingFirst());
            cache.clearNewRoutes();
            // After clearNewRoutes the one route left, "b", is no longer marked new.
            assertFalse(cache.getRoutes().blockingFirst().get(0).isNew());
            // Clears the cache for the tests that run after this one in the same database.
            cache.clearCache();
            return null;
        });
    }

    @Test
    public void roadTripsAreListedPerCategoryAndAMissingCategoryIsAnError() throws Exception {
        offMainThread(() -> {
            Context context = context();
            RoadTripCacheImplementation trips = new RoadTripCacheImplementation(context);
            long now = System.currentTimeMillis();
            trips.cacheRoadTrips(Arrays.asList(
                    new RoadTrip("t1", "coast", "Coast", 10, 20, "FASTEST", "", now),
                    new RoadTrip("t2", "alps", "Alps", 10, 20, "FASTEST", "", now)));
            // The category filter picks only t1 from the two trips.
            assertEquals(1, trips.getRoadTrips("coast").blockingFirst().size());
            // Keeping only t2 drops t1, which leaves one trip and an empty "coast" list.
            trips.deleteOldRoadTrips(Collections.singletonList("t2"));
            assertEquals(Integer.valueOf(1), trips.getRoadTripsSize().blockingFirst());
            assertTrue(trips.getRoadTrips("coast").blockingFirst().isEmpty());
    
            CategoryDao categories = CacheDatabase.Companion.getInstance(context).categoryDao();
            // The category table is filled through the DAO directly, independent of the trips
            // cached above.
            categories.insertCategory(new Category("coast", "Coast", "", now));
            assertEquals("Coast", categories.getCategoryByName("coast").blockingGet().getLocalizedName());
            try {
                categories.getCategoryByName("desert").blockingGet();
                throw new AssertionError("no error for a missing category");
            } catch (EmptyResultSetException expected) {
                // The Single fails when no row matches.
            }
            return null;
        });
    }

    @Test
    public void clearTaskDeletesOnlyRowsOlderThanAWeek() throws Exception {
        // Called on the test thread so WorkManager is set up before getInstance is used below.
        Context context = context();
        CacheDatabase db = CacheDatabase.Companion.getInstance(context);
        long now = System.currentTimeMillis();
        offMainThread(() -> {
            // Other tests may have left routes, so the table is emptied first; otherwise the count
            // of one left after ClearTask would not hold.
            db.routeDao().deleteAllRoutes();
            // "old" is 8 days back and "fresh" 6 days back, so only "old" is past the one-week
            // limit.
            db.routeDao().insert(Arrays.asList(route("old", now - 8 * DAY), route("fresh", now - 6 * DAY)));
            db.categoryDao().insert(Arrays.asList(new Category("oldc", "Old", "", now - 8 * DAY),
                    new Category("newc", "New", "", now)));
            return null;
        });

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ClearTask.class).build();
        // getResult waits only until the request is enqueued, not until the worker has run, hence
        // the polling loop.
        WorkManager.getInstance(context).enqueue(request).getResult().get(10, TimeUnit.SECONDS);
        WorkInfo info = null;
        // Up to 100 polls, 100 ms apart, which gives the worker about 10 seconds.
        for (int i = 0; i < 100; i++) {
            // WorkManager starts workers from the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get(10, TimeUnit.SECONDS);
            if (info != null && info.getState().isFinished()) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());

        offMainThread(() -> {
            List<Route> left = db.routeDao().getAllRoutes().blockingFirst();
            assertEquals(1, left.size());
            assertEquals("fresh", left.get(0).getId());
            // Other tests also insert categories, so this checks only that "oldc" is gone rather
            // than counting the rows.
            assertTrue(db.categoryDao().getAllCategories().blockingFirst().stream()
                    .noneMatch(c -> c.getName().equals("oldc")));
            return null;
        });
    }
}
