/*
 * Runs GorRepository against the servers StubServers starts. setUp registers a new account for
 * every test, and signIn gets a password-grant token for it and stores it under the NavCloud
 * preference, where the repository factory reads it. The first test gives the factory a renewal
 * callback that counts its runs and signs in. The second signs in up front and checks that a
 * second save carries changed tags. The third stores bad tokens and checks that a 401 reaches the
 * caller after at most one renewal.
 */
package com.obsatro.mydrive.ttcloud.gor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.commons.models.gor.TagType;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.stubs.server.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.HttpException;

/**
 * The itinerary repository against the GOR stand-in server: a refused call renews the token once
 * and goes on; road trips of a category list, one is imported into My Routes, shared and deleted;
 * tags changed after a first save of an itinerary are saved too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GorRepositoryTest {

    private Context context;
    /**
     * Set per test in setUp from a random UUID, so every test registers an address no earlier run
     * has used.
     */
    private String email;
    private final String password = "secret-1";

    @Before
    public void setUp() throws Exception {
        // Returns base URLs by name. The "services" entry gets the account path appended as is.
        Map<String, String> urls = StubServers.start();
        context = RuntimeEnvironment.getApplication();
        email = "user-" + UUID.randomUUID() + "@example.com";
        OkHttpClient http = new OkHttpClient();
        // The JSON is built by concatenation, which works because the address holds only letters,
        // digits, dashes, "@" and dots, and the password holds no quotes.
        try (Response created = http.newCall(new Request.Builder()
                .url(urls.get("services") + "mobile/user/account")
                .post(RequestBody.create("{\"mail\":\"" + email + "\",\"password\":\"" + password + "\"}",
                        MediaType.get("application/json")))
                .build()).execute()) {
            // Stops the test here if registration fails, so later failures are not blamed on the
            // repository.
            assertEquals(200, created.code());
        }
    }

    /** Signs in at the login stand-in and stores the token where the app keeps it. */
    private String signIn() throws Exception {
        // Uses an OAuth2 password grant with the client's basic credentials and this test's
        // account, sent to the login server named by the mydrive.login.url system property.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("mydrive.login.url") + "/v2/oauth2/access_token")
                .header("Authorization", Credentials.basic("app", "app-secret"))
                .post(new FormBody.Builder().add("grant_type", "password")
                        .add("username", email).add("password", password).build())
                .build()).execute()) {
            // The body can be read only once, so it is parsed in one go; a reply that is not a
            // JSON object with access_token fails here.
            JsonObject json = JsonParser.parseString(reply.body().string()).getAsJsonObject();
            String token = json.get("access_token").getAsString();
            Preferences.storeStringPreferenceSimpleEncryption(context, "NavCloud", token);
            return token;
        }
    }

    @Test
    public void refusedCallRenewsTheTokenAndRoadTripsImportShareAndDelete() {
        // A lambda can only capture effectively final locals, so the counter lives in an
        // AtomicInteger; the callback may also run on another thread.
        AtomicInteger renewals = new AtomicInteger();
        // Sign-in errors are wrapped in Observable.error so that they reach the caller through the
        // repository's stream and are not thrown inside the callback.
        GorRepository repository = GorRepositoriesFactory.getGorRepository(context, () -> {
            renewals.incrementAndGet();
            try {
                return Observable.just(signIn());
            } catch (Exception e) {
                return Observable.error(e);
            }
        });

        // setUp registered the account but never signed in, so this first call is refused, renewed
        // and retried. The empty list is the new account's empty My Routes.
        assertTrue(repository.getGorRoutes().blockingFirst().isEmpty());
        // Exactly one renewal: the refusal was retried once with the new token.
        assertEquals(1, renewals.get());

        // Each publishing tag is a category. The loop asks for up to 5 trips per category and
        // keeps the first trip of the first category that has any.
        List<Tag> categories = repository.getPublishingTags().blockingFirst();
        assertFalse(categories.isEmpty());
        Itinerary trip = null;
        for (Tag category : categories) {
            List<Itinerary> trips = repository.getGorRoutes(category.getName(), 5).blockingFirst();
            if (!trips.isEmpty()) {
                trip = trips.get(0);
                break;
            }
        }
        assertTrue("no road trip in any category", trip != null);

        // Import returns the user's own copy, and My Routes must then hold just that copy under
        // the same id.
        Itinerary mine = repository.importItinerary(trip.getId()).blockingFirst();
        List<Itinerary> myRoutes = repository.getGorRoutes().blockingFirst();
        assertEquals(1, myRoutes.size());
        assertEquals(mine.getId(), myRoutes.get(0).getId());
        // Sharing returns the itinerary it shared, checked by id.
        assertEquals(mine.getId(), repository.shareItinerary(mine.getId()).blockingFirst().getId());

        // Delete yields an HTTP response rather than a model, so its status code is checked. My
        // Routes is empty again afterwards.
        assertEquals(200, repository.deleteItinerary(mine.getId()).blockingFirst().code());
        assertTrue(repository.getGorRoutes().blockingFirst().isEmpty());
        // Still one renewal after five more calls: the renewed token was kept and was never
        // refused again.
        assertEquals(1, renewals.get());
    }

    @Test
    public void tagsChangedAfterAFirstSaveAreSavedToo() throws Exception {
        // The token is stored before the repository is built, so this factory call needs no
        // renewal callback.
        signIn();
        GorRepository repository = GorRepositoriesFactory.getGorRepository(context);
        Itinerary trip = null;
        for (Tag category : repository.getPublishingTags().blockingFirst()) {
            List<Itinerary> trips = repository.getGorRoutes(category.getName(), 5).blockingFirst();
            if (!trips.isEmpty()) {
                trip = trips.get(0);
                break;
            }
        }
        assertTrue("no road trip in any category", trip != null);
        String id = repository.importItinerary(trip.getId()).blockingFirst().getId();
        // The imported copy is fetched again, so the first save sends the server's full itinerary.
        Itinerary mine = repository.getGorRoute(id).blockingFirst();
        // The first save has no tag changes. The next save must still send tags changed after it.
        repository.saveItinerary(mine).blockingFirst();

        Tag june = new Tag();
        june.setName("june");
        june.setTagType(TagType.PREFERRED_TRAVEL_MONTH);
        june.setOrderIndexWithinType(5);
        // A new mutable list replaces whatever tags the imported route had.
        mine.setTags(new ArrayList<>(Collections.singletonList(june)));
        repository.saveItinerary(mine).blockingFirst();

        // Reloads from the server. One tag named june shows that the second save was sent and that
        // its tags replaced the old ones.
        List<Tag> saved = repository.getGorRoute(id).blockingFirst().getTags();
        assertEquals(1, saved.size());
        assertEquals("june", saved.get(0).getName());
    }

    @Test
    public void withoutRenewalOrWithABadTokenTheRefusalPassesOn() {
        Preferences.storeStringPreferenceSimpleEncryption(context, "NavCloud", "not-a-token");
        Preferences.storeStringPreference(context, "gor_cookies", "");
        try {
            // With no renewal callback the refusal is not retried. blockingFirst rethrows the
            // HttpException itself, since it is unchecked.
            GorRepositoriesFactory.getGorRepository(context).getUserTags().blockingFirst();
            fail("a refused call succeeded");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }

        AtomicInteger renewals = new AtomicInteger();
        // This renewal returns another token the server refuses.
        GorRepository renewing = GorRepositoriesFactory.getGorRepository(context, () -> {
            renewals.incrementAndGet();
            return Observable.just("still-not-a-token");
        });
        try {
            renewing.getUserTags().blockingFirst();
            fail("a refused call succeeded");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // One renewal and then the 401 passes on: a retry after renewal is not renewed again, so a
        // bad token cannot loop.
        assertEquals(1, renewals.get());
    }
}
