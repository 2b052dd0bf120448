/*
 * Covers NavCloud sync. The first test logs in a new account and lets NavCloudHelper build
 * NavCloud and start a session. A second client, logged in as the same user, then acts as another
 * device to check that favourites and the active route pass both ways through the sticky events.
 * The second test builds NavCloudEntitySyncerManager by hand and records the order of its calls to
 * a StreamingService. The third checks how RestResource joins a base URL with a trailing slash.
 * await polls while idling the main looper, and @After closes any NavCloud a test built.
 */
package com.obsatro.navcloud.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.ClientConfig;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudServer;
import com.obsatro.navcloud.client.NavCloudSession;
import com.obsatro.navcloud.client.RestResource;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.FavoriteState;
import com.obsatro.navcloud.client.domain.Location;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.Route;
import com.obsatro.navcloud.client.android.streaming.StreamingService;
import com.obsatro.stubs.server.StubServers;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * NavCloud, as NavCloudHelper sets it up, against the stand-in server: a session starts after
 * login (the helper gives the consent), the ping
 * monitor reports the connection, a favourite added on the server reaches the phone through the
 * change feed, one added on the phone is stored on the server, and the active route goes both ways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.obsatro.navcloud.client.android", "com.obsatro.mydrive.ttcloud.navcloud"})
public class NavCloudSyncTest {

    // Locale selector used to fetch the privacy agreement and build the consent for the second
    // device's session.
    private static final String SELECTOR = "en_GB";
    // Kept in a field so @After can close it even when an assertion fails midway. It stays null in
    // tests that never build one.
    private NavCloud navCloud;

    @After
    public void close() {
        if (navCloud != null) {
            navCloud.close();
        }
    }

    // Each round idles the main looper, so queued main-thread work runs, then sleeps 50 ms, for up
    // to 200 rounds, about 10 seconds. If the condition still fails, the assertion names what was
    // awaited.
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    // A favourite counts as present only if both id and name match, so a renamed copy does not
    // pass.
    private static boolean holds(Favorites favorites, Favorite favorite) {
        return favorites.getFavorites().stream().anyMatch(
                f -> f.getId().equals(favorite.getId()) && f.getName().equals(favorite.getName()));
    }

    @Test
    public void sessionAfterLoginSyncsFavouritesBothWays() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime makes the address new for every run.
        String email = "nc" + System.nanoTime() + "@example.com";
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(context,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        // This one OAuth serves both the helper's session and the second client's session, so both
        // act as the same user.
        OAuth oAuth = NavCloudServerAuthenticator.getAuthenticationManager().logon(email, "secret1");

        // The app's own wiring: NavCloudHelper builds NavCloud and gives the consent itself.
        navCloud = NavCloudHelper.getInstance(context).getNavCloud();
        // Session creation runs asynchronously and ends by posting a sticky NavCloudSession, which
        // the next line waits for.
        NavCloudHelper.getInstance(context).startNavCloudSessionCreation(oAuth);
        await("session", () -> navCloud.getEventBus().getStickyEvent(NavCloudSession.class) != null);

        // The network comes up: the monitor pings the server and reports it reachable.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("connected", () -> navCloud.getEventBus().getStickyEvent(ConnectionState.class) == ConnectionState.CONNECTED);

        // A favourite added on the server (another session of the user) reaches the phone
        // through the change feed.
        NavCloudClient other = NavCloudServer.createNavCloudServer().createClient(ClientConfig.plain("mydrive-test-2"));
        // A session needs a consent built from the tag of the privacy agreement for SELECTOR.
        AuthenticatedSession otherSession = other.createSession(oAuth, "second device", "link-2",
                new Consent(SELECTOR, other.getPrivacyAgreement(SELECTOR).getTag()));
        long now = System.currentTimeMillis();
        // build() yields a FavoriteState, and getValue() gives the Favorite sent from the other
        // device.
        Favorite harbour = Favorite.stateBuilder(UUID.randomUUID(), "Harbour", now, now,
                new Location(51_900_000, 4_480_000)).build().getValue();
        otherSession.addFavorite(harbour);
        await("change feed", () -> holds(navCloud.getEventBus().getStickyEvent(Favorites.class), harbour));

        // A favourite added on the phone is stored on the server.
        FavoriteState station = Favorite.stateBuilder(UUID.randomUUID(), "Station", now, now,
                new Location(51_920_000, 4_470_000)).build();
        // A change on the phone is made by merging the new state into the current sticky Favorites
        // and posting the result sticky again.
        navCloud.getEventBus().postSticky(navCloud.getEventBus().getStickyEvent(Favorites.class).merge(station));
        await("stored on server", () -> holds(otherSession.getFavorites(), station.getValue()));
        // Exactly two: Harbour and Station, with no duplicate from the feed sending Station back.
        assertEquals(2, otherSession.getFavorites().getFavorites().size());

        // The active route: set on the server it reaches the phone; set on the phone it reaches
        // the server.
        Location museum = new Location(51_910_000, 4_460_000);
        // Starts from ActiveRoute.ROOT with only a destination set, then waits for the phone's
        // sticky ActiveRoute to show it.
        otherSession.setActiveRoute(ActiveRoute.ROOT.withRouteData(new Route(museum)));
        await("route on phone", () -> museum.equals(
                navCloud.getEventBus().getStickyEvent(ActiveRoute.class).getRouteData().getDestination()));
        Location zoo = new Location(51_930_000, 4_450_000);
        // The phone's route is derived from its current sticky ActiveRoute, with only the route
        // data replaced.
        navCloud.getEventBus().postSticky(
                navCloud.getEventBus().getStickyEvent(ActiveRoute.class).withRouteData(new Route(zoo)));
        await("route on server", () -> zoo.equals(otherSession.getActiveRoute().getRouteData().getDestination()));
        other.close();
    }

    @Test
    public void syncersListenToTheFeedBeforeAConnectedStateRestartsIt() throws Exception {
        StubServers.start();
        EventBus bus = new EventBus();
        NavCloudClient client = NavCloudServer.createNavCloudServer().createClient(ClientConfig.plain("mydrive-test"));
        // The same executor serves the syncer and is shut down at the end.
        SingleThreadWithDequeExecutor executor = new SingleThreadWithDequeExecutor();
        NavCloudEntitySyncerManager manager = new NavCloudEntitySyncerManager(bus,
                new NavCloudEntitySyncerFactory<Favorites>() {
                    @Override
                    public NavCloudEntitySyncer<Favorites> create() {
                        return new FavoritesSyncer(client, bus, executor);
                    }

                    @Override
                    public Favorites getInitialValue() {
                        return Favorites.ROOT;
                    }
                });
        // Publishes Favorites.ROOT, the factory's initial value, before any syncing starts.
        manager.publishInitialEntities(bus);
        // The network was already up when the session starts.
        bus.postSticky(ConnectionState.CONNECTED);
        List<String> streamingCalls = new ArrayList<>();
        // This StreamingService only records subscribe and restartStreamingAsync calls, and never
        // reports its initial resources as received.
        manager.initializeSyncing(new StreamingService() {
            @Override
            public void subscribe(FeedListener feedListener) {
                streamingCalls.add("subscribe");
            }

            @Override
            public void unsubscribe(FeedListener feedListener) {
            }

            @Override
            public void startStreaming() {
            }

            @Override
            public void stopStreaming() {
            }

            @Override
            public void restartStreamingAsync() {
                streamingCalls.add("restart");
            }

            @Override
            public boolean initialResourcesReceived() {
                return false;
            }

            @Override
            public void close() {
            }
        });

        // The syncer subscribes before the restart that the already-sticky CONNECTED state
        // triggers, so it is listening when the restarted feed sends data.
        assertEquals(Arrays.asList("subscribe", "restart"), streamingCalls);
        manager.close();
        executor.shutdown();
        client.close();
    }

    @Test
    public void streamingUrlEndingInSlashKeepsItsPath() throws Exception {
        // A session reply may hand out the streaming URL with a trailing slash.
        assertEquals("http://localhost:8080/v1/streaming",
                RestResource.STREAMING.getResourceUrl(new URL("http://localhost:8080/v1/")).toString());
    }
}
