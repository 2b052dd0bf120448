/*
 * Starts MainActivity through the app's own runner after granting location permissions and setting
 * a last known GPS fix, then tests map-part screens by clicking views, idling the main looper and
 * polling with Waits. Route tests sign in a new test user on first need and create a route through
 * MyRoutesScreen; that user's GOR repository is kept in gor, both to create routes and to read
 * back what a screen saved. The network and location tests change shadows of ConnectivityManager
 * and LocationManager and check how the screen reacts.
 */
package com.obsatro.mydrive.gui.fragments;

import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static com.obsatro.mydrive.gui.fragments.Waits.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Media;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.commons.models.gor.TagType;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.fragments.routes.MyRoutesScreen;
import com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


import java.util.ArrayList;
import java.util.List;

/**
 * The map part's smaller screens through the real Application and the stand-in servers: the save
 * screen's month picker, a route's photo preview, the no-network screen and the location services
 * dialog.
 */
@RunWith(StartApp.WithStubServers.class)
public class MapScreensTest {

    private Context app;
    private MainActivity main;
    /**
     * Null until signIn runs; myRoute checks it so one test signs in only once.
     */
    private GorRepository gor;

    @Before
    public void openMain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A GPS fix stamped with the current time, put in place before the activity is built so
        // the map has a location from its first start.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during start-up run before each test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthsPickedOnTheSaveScreenAreSavedWithTheRoute() throws Exception {
        // A route without content items; only its id is needed to open its preview.
        String id = myRoute(new ArrayList<>()).getId();
        MyRoutesScreen.openPreview(main, id);
        Drawer.tapShown(main, main.findViewById(R.id.iv_edit_title), "the edit button");
        EditText title = waitForView(main, R.id.et_title);
        // Waits until the edit screen has loaded the route's title before the months are changed.
        waitFor(() -> "Dunes".equals(title.getText().toString()));

        Drawer.tapShown(main, main.findViewById(R.id.ll_months_row), "the months row");
        shadowOf(Looper.getMainLooper()).idle();
        // The month picker is the latest dialog; its flexbox holds one view per month with May at
        // index 4, so indexes 5 and 7 are June and August.
        Dialog picker = ShadowDialog.getLatestDialog();
        FlexboxLayout months = picker.findViewById(R.id.fbl_month_container);
        assertEquals("May", ((TextView) months.getChildAt(4)).getText().toString());
        Drawer.tapShown(main, months.getChildAt(4), "May");
        Drawer.tapShown(main, months.getChildAt(5), "June");
        Drawer.tapShown(main, months.getChildAt(7), "August");
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consecutive picked months join as a range and a gap starts a new part: May, June and
        // August give "May - Jun, Aug".
        assertEquals("May - Jun, Aug", ((TextView) main.findViewById(R.id.tv_months_label)).getText().toString());
        Drawer.tapShown(main, main.findViewById(R.id.btn_save), "the save button");

        // Saving finishes off the main thread, so the stored route is polled until it holds three
        // month tags before their names and order are checked.
        waitFor(() -> monthsOf(gor.getGorRoute(id).blockingFirst()).size() == 3);
        assertEquals(List.of("may", "june", "august"), monthsOf(gor.getGorRoute(id).blockingFirst()));
    }

    @Test
    public void aRoutesPhotosOpenFromItsPreviewOnePerPage() throws Exception {
        // two photos served by the GOR stand-in (the road trips' pictures)
        Tag category = signIn().getPublishingTags().blockingFirst().get(0);
        List<Itinerary> trips = gor.getGorRoutes(category.getName(), 2).blockingFirst();
        ArrayList<Media> photos = new ArrayList<>();
        for (Itinerary trip : trips) {
            // Each photo is a Media parsed from JSON with type MEDIA and the cover reference of
            // one of the two fetched routes, so both point at images the repository already uses
            // as covers.
            JsonObject photo = new JsonObject();
            photo.addProperty("type", "MEDIA");
            photo.addProperty("reference", trip.getCoverMedia().getReference());
            photos.add(new Gson().fromJson(photo, Media.class));
        }
        String id = myRoute(photos).getId();
        MyRoutesScreen.openPreview(main, id);

        View image = main.findViewById(R.id.iv_preview_image_overlay);
        assertTrue(image.isShown());
        Drawer.tapShown(main, image, "the photo");
        // Tapping the overlay opens a pager with one page per content item, two here.
        ViewPager pager = waitForView(main, R.id.vp_preview_image_container);
        assertEquals(2, pager.getAdapter().getCount());
        // The image loads asynchronously; waits until the first page's photo view has a drawable.
        waitFor(() -> pager.findViewById(R.id.iv_photo) != null
                && ((ImageView) pager.findViewById(R.id.iv_photo)).getDrawable() != null);
        ImageView shown = pager.findViewById(R.id.iv_photo);
        assertNotNull("the photo did not load", shown.getDrawable());
        // The page's loading indicator is gone once its photo is shown.
        assertEquals(View.GONE, ((View) shown.getParent()).findViewById(R.id.pb_loading).getVisibility());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutANetworkTheMapGivesWayToTheErrorScreenUntilItIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No active network, plus a connectivity broadcast flagged as having no connectivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();

        // The error fragment fills content_frame while the traffic viewer group is hidden but
        // keeps its place in the layout (INVISIBLE, not GONE).
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NoNetworkErrorFragment);
        TextView message = main.findViewById(R.id.tv_error_message);
        assertEquals(main.getString(R.string.tt_mobile_error1), message.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.vg_traffic_viewer_group).getVisibility());

        // A connected Wi-Fi network and a plain broadcast: the error fragment is removed and the
        // traffic viewer group is visible again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vg_traffic_viewer_group).getVisibility());
    }

    @Test
    public void locateMeWithLocationOffAsksToOpenTheLocationSettings() throws Exception {
        LocationManager location = app.getSystemService(LocationManager.class);
        // Both the GPS and the network provider are off, so no location source is enabled when the
        // map is centred.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        main.findViewById(R.id.iv_center_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertEquals(main.getString(R.string.tt_mobile_trafficviewer_body_locoff_android),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The dialog's positive button opens the system's location source settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertNotNull("no settings opened", settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    /** A new account signed in through the login screen; answers a GOR client of that account. */
    private GorRepository signIn() throws Exception {
        TestUsers.signInNewUser(app, "mapscreens");
        gor = TestUsers.gorRepositoryOfTheSignedInUser(app);
        return gor;
    }

    /** A route of the signed-in user named "Dunes", on the first road trip's path, with these content items. */
    private Itinerary myRoute(ArrayList<Media> contentItems) throws Exception {
        if (gor == null) {
            signIn();
        }
        return MyRoutesScreen.myRoute(gor, contentItems);
    }

    /**
     * Keeps only preferred-travel-month tag names, in the route's tag order; tags of any other
     * type are skipped.
     */
    private static List<String> monthsOf(Itinerary route) {
        List<String> months = new ArrayList<>();
        for (Tag tag : route.getTags()) {
            if (tag.getTagType() == TagType.PREFERRED_TRAVEL_MONTH) {
                months.add(tag.getName());
            }
        }
        return months;
    }
}
