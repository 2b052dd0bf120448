/*
 * Drives MainActivity under Robolectric after a new user signs in for each test, then reads back
 * through that user's GorRepository what the route preview's controls did on the server: the sync
 * checkbox, the share action and the link it sends, the road trip's save button, and what the
 * preview shows after the activity is recreated. Helpers save a private route copied from the
 * first road trip of the first publishing tag and reach its preview through the drawer's My Routes
 * entry and the single listed row. Road trips are reached through the drawer, a category row and a
 * match on the trip's title. Setup keeps a fixed order: providers start, cache tables are cleared,
 * the user signs in, and only then is MainActivity built, so the first screen already holds that
 * user's data.
 */
package com.obsatro.mydrive.gui.fragments.preview;

import static com.obsatro.mydrive.gui.fragments.Waits.layOut;
import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static com.obsatro.mydrive.gui.fragments.Waits.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.cache.CacheDatabase;
import com.obsatro.mydrive.cache.routes.Route;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.ItineraryInformation;
import com.obsatro.mydrive.commons.models.gor.Media;
import com.obsatro.mydrive.commons.models.gor.PostMediaResponse;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.fragments.routes.MyRoutesScreen;
import com.obsatro.mydrive.gui.fragments.routes.RoutesListAdapter;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import jonathanfinerty.once.Once;

/**
 * The route preview's sync, share and copy actions through the real Application and the GOR
 * stand-in: an own route is reached from My Routes, a road trip from its category.
 */
@RunWith(StartApp.WithStubServers.class)
public class RoutePreviewActionsTest {

    /**
     * The Application from Robolectric, used by setup and the helpers for the package manager, the
     * cache directory and preferences.
     */
    private Context app;
    /**
     * Kept so that tests can call recreate(); main must then be taken from it again, because
     * recreating yields a new activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Acts as the signed-in user: tests seed routes with it and read back what the app wrote,
     * blocking on the first emission of each call.
     */
    private GorRepository gor;

    @Before
    public void signInAndOpenMain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // a fresh install: no cache kept by an earlier test's app in this process
        Completable.fromAction(() -> CacheDatabase.Companion.getInstance(app).clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
        // The sign-in comes before MainActivity is built, and gor is bound to that same user right
        // after.
        TestUsers.signInNewUser(app, "preview");
        gor = TestUsers.gorRepositoryOfTheSignedInUser(app);
        // setup() takes the activity through create, start and resume to visible; the idle that
        // follows drains main-looper work posted during startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOwnRouteIsSyncedToTheDeviceAndSharedByItsLink() throws Exception {
        // The route exists on the server before the preview opens, so My Routes lists exactly this
        // one route.
        String id = myRoute().getId();
        // Registers the one app that takes plain-text ACTION_SEND so that sharing has a target;
        // its component is compared with the started intent's component below.
        ComponentName messages = messagesApp();
        openOwnPreview(id);

        CheckBox sync = main.findViewById(R.id.cb_check_sync);
        assertTrue(sync.isShown());
        // A freshly saved route starts unsynced, so the tap below turns syncing on rather than
        // off.
        assertFalse(sync.isChecked());
        // The checkbox is held pressed during the tap, as a finger would hold it, and is released
        // afterwards.
        sync.setPressed(true);
        Drawer.tapShown(main, sync, "the sync switch");
        sync.setPressed(false);
        // Polls until the server reports the route as synced; the assert that follows repeats the
        // check so that a failure carries a message.
        waitFor(() -> gor.getGorRoute(id).blockingFirst().isSynchronizeNavCloud());
        assertTrue("not synced", gor.getGorRoute(id).blockingFirst().isSynchronizeNavCloud());
        // After the server has answered, the checkbox must still be checked rather than reverted.
        assertTrue("the switch went back", sync.isChecked());

        Drawer.tapShown(main, main.findViewById(R.id.ll_share), "share");
        // A one-element array lets the lambda below keep the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        // (the map screen's location permission request was started before)
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(started[0].getAction()));
        assertNotNull("nothing shared", started[0]);
        assertEquals(Intent.ACTION_SEND, started[0].getAction());
        assertEquals(messages, started[0].getComponent());
        // The text must contain share/itinerary/ followed by the id and a '#'; for an id of abc,
        // the link contains "share/itinerary/abc#".
        assertTrue(started[0].getStringExtra(Intent.EXTRA_TEXT),
                started[0].getStringExtra(Intent.EXTRA_TEXT).contains("share/itinerary/" + id + "#"));
        // the server was told before the link went out
        assertEquals("SHARED", gor.getGorRoute(id).blockingFirst().getVisibility());
    }

    /** The link the preview shares opens, on a phone with the app, that route's preview in the app. */
    @Test
    public void aSharedRouteLinkOpensItsPreviewInTheApp() throws Exception {
        // Uses the shared MyRoutesScreen helper, which names the route Dunes; that is the title
        // expected when the link is opened.
        String id = MyRoutesScreen.myRoute(gor, new ArrayList<>()).getId();
        // The return value is ignored here: the share only needs a target app to exist.
        messagesApp();
        MyRoutesScreen.openPreview(main, id);
        Drawer.tapShown(main, main.findViewById(R.id.ll_share), "share");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_SEND.equals(started[0].getAction()));
        String link = started[0].getStringExtra(Intent.EXTRA_TEXT);
        // the user has been through the start pages before
        Once.markDone("WelcomeScreen");
        Once.markDone("WhatsNewScreen");
        Once.markDone("SkipStartUpFlow");
        Preferences.storeBooleanPreference(app, Preferences.SHARED_PREFERENCES_PRIVACY_AGREEMENT_ACCEPTED_STATE, true);

        // The full link, including its part after '#', resolves to the app and opens a
        // MainActivity whose preview shows the shared route.
        MainActivity opened = openLink(link);
        TextView title = waitForView(opened, R.id.tv_preview_title);
        waitFor(() -> "Dunes".equals(title.getText().toString()));
        assertEquals("Dunes", title.getText().toString());
        // a link on that host the app cannot open: the user is told so, and no preview opens
        opened = openLink(link.substring(0, link.indexOf('#')));
        // The link cut off at its first '#' still resolves to the splash screen, as openLink
        // asserts, but the newest alert dialog then shows the not-supported message.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.tt_mydrive_link_not_supported),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null here means the new MainActivity never inflated a preview.
        assertNull(opened.findViewById(R.id.tv_preview_title));
    }

    @Test
    public void aRoadTripIsCopiedIntoMyRoutes() throws Exception {
        // The trip is read from the server first, so its name and id can be compared with the
        // copy's.
        Itinerary trip = roadTrip();
        openRoadTripPreview(trip.getName());
        View copy = main.findViewById(R.id.btn_save_route);
        assertTrue(copy.isShown());
        Drawer.tapShown(main, copy, "the save button");

        // The user starts with no routes, so any route that appears is the copy made by the tap.
        waitFor(() -> !gor.getGorRoutes().blockingFirst().isEmpty());
        List<Itinerary> mine = gor.getGorRoutes().blockingFirst();
        assertEquals(1, mine.size());
        assertEquals(trip.getName(), mine.get(0).getName());
        // basedOnId links the copy back to the trip it was made from.
        assertEquals(trip.getId(), mine.get(0).getBasedOnId());
        // My Routes opens with the copy
        RecyclerView list = waitForView(main, R.id.rv_routes);
        waitFor(() -> listed(list).contains(mine.get(0).getId()));
        // The list holds the copy alone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(listed(list).contains(mine.get(0).getId()));
        // a copy is private until the user publishes it: not listed as published, private on the server
        assertEquals("false PRIVATE", ((RoutesListAdapter) list.getAdapter()).getItems().get(0).getPublished()
                + " " + gor.getGorRoute(mine.get(0).getId()).blockingFirst().getVisibility());
    }

    /** Turning the phone recreates the screen: the preview shows the same route again. */
    @Test
    public void thePreviewShowsTheSameRouteAfterTheScreenIsRecreated() throws Exception {
        openOwnPreview(myRoute().getId());

        // recreate() destroys the activity and builds it again; views of the old instance are
        // stale, so main is replaced and every view is looked up afresh.
        main = controller.recreate().get();
        TextView title = waitForView(main, R.id.tv_preview_title);
        // The preview must show the saved route's name again without being reopened from My
        // Routes.
        waitFor(() -> "Dunes and beaches".equals(title.getText().toString()));
        assertEquals("Dunes and beaches", title.getText().toString());
    }

    /** Turning the phone while the route's photos are shown: the pager shows the same photo again. */
    @Test
    public void thePhotoPreviewShowsTheSamePhotoAfterTheScreenIsRecreated() throws Exception {
        // An 8x8 PNG is written to the cache directory so that uploadImage has a real file to
        // send.
        File file = new File(app.getCacheDir(), "dunes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload's key and first reference become the Media's reference and metadata.
        PostMediaResponse uploaded = gor.uploadImage(file.getPath()).blockingFirst();
        Media photo = new Media();
        photo.setReference(uploaded.getKey());
        photo.setMetadata(uploaded.getReferences()[0].getReference());
        // Flagged as the cover, so the preview shows the photo overlay that is tapped below.
        photo.setCover(true);
        Itinerary route = myRoute();
        route.getContentItems().add(photo);
        // myRoute has already saved the route; saving it again stores the added photo, and the id
        // returned by that save is the one opened.
        openOwnPreview(gor.saveItinerary(route).blockingFirst().getId());
        View overlay = main.findViewById(R.id.iv_preview_image_overlay);
        waitFor(overlay::isShown);
        Drawer.tapShown(main, overlay, "the photo");
        ViewPager pager = waitForView(main, R.id.vp_preview_image_container);
        // Waits until the pager has made a photo page, so the activity is recreated while the
        // photo viewer is open.
        waitFor(() -> pager.findViewById(R.id.iv_photo) != null);

        main = controller.recreate().get();
        ViewPager recreated = waitForView(main, R.id.vp_preview_image_container);
        // After recreation the wait covers both the page and its drawable, because the image can
        // arrive after the page view exists.
        waitFor(() -> recreated.findViewById(R.id.iv_photo) != null
                && ((ImageView) recreated.findViewById(R.id.iv_photo)).getDrawable() != null);
        // One content item yields exactly one page.
        assertEquals(1, recreated.getAdapter().getCount());
        assertNotNull("the photo did not load", ((ImageView) recreated.findViewById(R.id.iv_photo)).getDrawable());
    }

    /** One app on the phone takes shared text. */
    private ComponentName messagesApp() throws Exception {
        // The package and activity names exist only in the package manager's shadow; none of their
        // code runs.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.ShareActivity");
        PackageInfo messagesApp = new PackageInfo();
        messagesApp.packageName = messages.getPackageName();
        // The package is installed first, then its activity and the intent filter (ACTION_SEND,
        // DEFAULT, text/plain) that a plain-text share resolves against.
        shadowOf(app.getPackageManager()).installPackage(messagesApp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, sendText);
        return messages;
    }

    /** Android finds the app's screen for the tapped link; the start screen hands it to the map. */
    private MainActivity openLink(String link) {
        // BROWSABLE is the category that a link tapped in a browser carries, and
        // MATCH_DEFAULT_ONLY also requires DEFAULT, so resolving the intent checks the app's
        // declared link filter.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen of the app takes " + link, handler);
        // The link must land on the splash screen, not directly on MainActivity.
        assertEquals(SplashScreenActivity.class.getName(), handler.activityInfo.name);
        // The splash screen is built with the same intent, pinned to the resolved component, so it
        // receives the link as its data.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not launch activities that code starts, so the intent the splash screen
        // started is taken from its shadow and used to build MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The first road trip of the first category. */
    private Itinerary roadTrip() {
        // The first publishing tag's name selects its trips, limited to one; that trip is then
        // fetched by id through getGorRoute.
        Tag category = gor.getPublishingTags().blockingFirst().get(0);
        return gor.getGorRoute(gor.getGorRoutes(category.getName(), 1).blockingFirst().get(0).getId()).blockingFirst();
    }

    /** A route of the user's own, saved from a road trip's path. */
    private Itinerary myRoute() {
        // Starts from the trip so the route has its path; clearing the id, cover and content makes
        // the saved result a separate, private route without photos.
        Itinerary route = roadTrip();
        route.setId(null);
        route.setName("Dunes and beaches");
        route.setVisibility("PRIVATE");
        route.setCoverMedia(null);
        // Only the first description tag is kept, copied into a new list.
        route.setTags(new ArrayList<>(gor.getDescriptionTags().blockingFirst().subList(0, 1)));
        route.setDescription(new ItineraryInformation());
        route.getDescription().setDescriptionText("Along the dunes of the North Sea coast.");
        // A new mutable list, so a test can add media to it afterwards, as the photo test does.
        route.setContentItems(new ArrayList<>());
        return gor.saveItinerary(route).blockingFirst();
    }

    /** Opens My Routes from the drawer and taps the route's row. */
    private void openOwnPreview(String id) throws Exception {
        Drawer.tap(main, R.string.tt_mobile_menu_my_routes);
        RecyclerView list = waitForView(main, R.id.rv_routes);
        // The list must hold only this id, so that row 0 is this route.
        waitFor(() -> listed(list).equals(java.util.Collections.singletonList(id)));
        // layOut binds the rows, so that findViewHolderForAdapterPosition(0) returns a holder.
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container).performClick();
        TextView title = waitForView(main, R.id.tv_preview_title);
        waitFor(() -> title.getText().length() > 0);
        // Also waits for the sync checkbox, because the sync test taps it straight after.
        waitFor(() -> main.findViewById(R.id.cb_check_sync).isShown());
    }

    /** Road trips from the drawer, the first category, then the trip's row. */
    private void openRoadTripPreview(String name) throws Exception {
        // More than one cached category is required before Road trips opens, so the category list
        // has rows to tap.
        waitFor(() -> CacheDatabase.Companion.getInstance(main).categoryDao().getCategoriesSize().blockingFirst() > 1);
        Drawer.tap(main, R.string.tt_mobile_menu_road_trips);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = main.findViewById(R.id.rv_categories);
        waitFor(() -> categories.getAdapter().getItemCount() > 0);
        tap(categories, 0);
        RecyclerView trips = main.findViewById(R.id.rv_roatrips);
        // position() lays the list out on each poll, so rows bound late are found as well.
        waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0 && position(trips, name) >= 0);
        tap(trips, position(trips, name));
        TextView title = waitForView(main, R.id.tv_preview_title);
        waitFor(() -> name.equals(title.getText().toString()));
        assertEquals(name, title.getText().toString());
    }

    /**
     * Reads ids from the adapter's items rather than from bound rows, so no layout is needed.
     */
    private static List<String> listed(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Route route : ((RoutesListAdapter) list.getAdapter()).getItems()) {
            ids.add(route.getId());
        }
        return ids;
    }

    private static int position(RecyclerView list, String title) {
        // measure(0, 0) followed by layout into a 1080x1920 box binds only the rows that fit; a
        // title on a row outside that box is not found, and -1 is returned.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && title.equals(((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lays the list out the same way as position(), clicks the row's highlight view, then drains
     * the main looper so the navigation posted by the click runs.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_touchable_hightlight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
