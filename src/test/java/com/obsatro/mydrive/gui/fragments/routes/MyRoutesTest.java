/*
 * Exercises My Routes under Robolectric. Location permission and a last known GPS fix are set
 * before MainActivity is built; only afterwards does a new user sign in and gor get bound to that
 * user. Each test saves a private route through myRoute (a copy of the first road trip of the
 * first publishing tag, with an uploaded cover photo when one is given), opens it through the
 * drawer and its single list row, and acts on the preview or the metadata screen. Results are
 * checked on both sides: through gor on the server, and on screen through RoutesListAdapter items,
 * the map's route layer, dialogs or fields. shows() requires the list to hold exactly that one
 * route, which the taps on row 0 rely on.
 */
package com.obsatro.mydrive.gui.fragments.routes;

import static com.obsatro.mydrive.gui.fragments.Waits.layOut;
import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static com.obsatro.mydrive.gui.fragments.Waits.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.cache.routes.Route;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.ItineraryInformation;
import com.obsatro.mydrive.commons.models.gor.Media;
import com.obsatro.mydrive.commons.models.gor.PostMediaResponse;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * My Routes through the real Application and the GOR stand-in: a route opens from the list in its
 * preview, is deleted or published from there, and its metadata is saved from the save screen.
 */
@RunWith(StartApp.WithStubServers.class)
public class MyRoutesTest {

    /**
     * myRoute saves this as the description, and the metadata tests type it in and read it back.
     */
    private static final String DESCRIPTION = "Along the dunes of the North Sea coast, past Zandvoort.";

    private Context app;
    private MainActivity main;
    private GorRepository gor;

    @Before
    public void signInAndOpenMain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // Permissions and a last known GPS fix are in place before the activity starts, so the map
        // screen can get a location.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // MainActivity is built before the user signs in; the user's routes are read when My
        // Routes is opened from the drawer.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TestUsers.signInNewUser(app, "myroutes");
        gor = TestUsers.gorRepositoryOfTheSignedInUser(app);
    }

    @Test
    public void aRouteOpensInItsPreviewAndDeleteRemovesIt() throws Exception {
        Itinerary route = myRoute("Dunes and beaches", null);
        String id = route.getId();

        TextView title = openPreview(id);
        assertEquals("Dunes and beaches", title.getText().toString());
        // the map draws the route's path
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        // find takes the first MapView under the content view; getMapAsync delivers the MapboxMap
        // on the main looper, which the idle that follows runs.
        find(main.findViewById(android.R.id.content), MapView.class).getMapAsync(map::set);
        shadowOf(Looper.getMainLooper()).idle();
        List<Point> path = null;
        // A layer whose id starts with route-layer- is taken as a LineLayer, and the first feature
        // of its GeoJSON source gives the drawn coordinates; if several layers match, the last one
        // wins.
        for (Layer layer : map.get().getStyle().getLayers()) {
            if (layer.getId().startsWith("route-layer-")) {
                GeoJsonSource source = (GeoJsonSource) map.get().getStyle().getSource(((LineLayer) layer).getSourceId());
                path = ((LineString) source.getFeatureCollection().features().get(0).geometry()).coordinates();
            }
        }
        assertNotNull("no route on the map", path);
        // getPointLatLon holds latitude then longitude; the first drawn point must match the first
        // waypoint within 0.001 degrees.
        double[] start = route.getSegments().get(0).getWayPoints().get(0).getPointLatLon();
        assertEquals(start[0], path.get(0).latitude(), 1e-3);
        assertEquals(start[1], path.get(0).longitude(), 1e-3);

        main.findViewById(R.id.ll_delete).performClick();
        // the preview closes once the server has deleted it
        waitFor(() -> main.findViewById(R.id.tv_preview_title) == null);
        assertTrue("still on the server", gor.getGorRoutes().blockingFirst().isEmpty());
        // Opened again, My Routes must show an empty adapter and the intro image.
        RecyclerView list = openMyRoutes();
        waitFor(() -> list.getAdapter().getItemCount() == 0 && main.findViewById(R.id.iv_intro_my_routes).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theRowsDeleteButtonRemovesTheRoute() throws Exception {
        String id = myRoute("Dunes and beaches", null).getId();
        RecyclerView list = openMyRoutes();
        waitFor(() -> shows(list, id));
        layOut(list);
        // the button a swipe to the left uncovers
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button).performClick();
        // The list empties and the server keeps no routes.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue("still on the server", gor.getGorRoutes().blockingFirst().isEmpty());
    }

    @Test
    public void thePreviewsBackArrowClosesThePreview() throws Exception {
        String id = myRoute("Dunes and beaches", null).getId();
        openPreview(id);
        // the preview takes the place of the toolbar half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View back = main.findViewById(R.id.iv_actionbar_preview_icon);
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue("the preview's back arrow is not on screen", back.isShown());
        back.performClick();
        waitFor(() -> main.findViewById(R.id.tv_preview_title) == null);
        assertNull("the preview is still open", main.findViewById(R.id.tv_preview_title));
        assertTrue("the toolbar is not back", main.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void publishFromThePreviewMakesTheRoutePublic() throws Exception {
        // With an uploaded cover photo, publishing passes the app's checks.
        String id = myRoute("Dunes and beaches", cover()).getId();
        openPreview(id);

        CheckBox publish = main.findViewById(R.id.cb_check_publish);
        assertTrue(publish.isShown());
        // The pressed state brackets performClick, as for the sync switch.
        publish.setPressed(true);
        publish.performClick();
        publish.setPressed(false);
        waitFor(() -> "PUBLIC".equals(gor.getGorRoute(id).blockingFirst().getVisibility()));
        assertEquals("PUBLIC", gor.getGorRoute(id).blockingFirst().getVisibility());
        // Published routes are listed under the community tag; up to 50 are fetched.
        assertTrue("not in the community routes", hasRoute(gor.getGorRoutes("community", 50).blockingFirst(), id));
        // Drains pending main-looper work before the switch is read, because the server's reply
        // updates it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the switch went back", publish.isChecked());

        // and back: unpublished, it is private again
        publish.setPressed(true);
        publish.performClick();
        publish.setPressed(false);
        waitFor(() -> "PRIVATE".equals(gor.getGorRoute(id).blockingFirst().getVisibility()));
        assertEquals("PRIVATE", gor.getGorRoute(id).blockingFirst().getVisibility());
        assertFalse(hasRoute(gor.getGorRoutes("community", 50).blockingFirst(), id));
    }

    @Test
    public void aFailedUnpublishTurnsThePublishSwitchBackOn() throws Exception {
        String id = myRoute("Dunes and beaches", cover()).getId();
        // Published through gor beforehand, so the preview opens with the switch on.
        gor.publishRoute(id, true).blockingFirst();
        openPreview(id);
        CheckBox publish = main.findViewById(R.id.cb_check_publish);
        assertTrue(publish.isChecked());
        // deleted from another device meanwhile: the server refuses the unpublish
        gor.deleteItinerary(id).blockingFirst();

        publish.setPressed(true);
        publish.performClick();
        publish.setPressed(false);
        // After the refused unpublish, the switch must end up checked again.
        waitFor(publish::isChecked);
        assertTrue("the switch stays off", publish.isChecked());
    }

    @Test
    public void publishWithoutACoverListsWhatIsMissingAndLeavesTheRoutePrivate() throws Exception {
        String id = myRoute("Dunes and beaches", null).getId();
        openPreview(id);

        CheckBox publish = main.findViewById(R.id.cb_check_publish);
        publish.setPressed(true);
        publish.performClick();
        publish.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent dialog, cast to the appcompat AlertDialog so its buttons can be reached.
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", missing);
        TextView message = missing.findViewById(android.R.id.message);
        // One bulleted line for the single missing item, the photo: a bullet and a space before
        // that string.
        assertEquals("\u2022 " + main.getString(R.string.tt_mobile_publish_metadata_missing_photo), message.getText().toString());
        assertFalse(publish.isChecked());
        assertEquals("PRIVATE", gor.getGorRoute(id).blockingFirst().getVisibility());
        // the dialog's Edit opens the route's metadata
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText title = waitForView(main, R.id.et_title);
        waitFor(() -> "Dunes and beaches".equals(title.getText().toString()));
        assertEquals("Dunes and beaches", title.getText().toString());
    }

    @Test
    public void publishWithACopiedPhotoIsRefusedByTheServer() throws Exception {
        Itinerary route = myRoute("Dunes and beaches", null);
        // The cover is taken from the road trip rather than uploaded by the user; the server
        // refuses that as a copied photo.
        route.setCoverMedia(roadTrip().getCoverMedia());
        String id = gor.saveItinerary(route).blockingFirst().getId();
        openPreview(id);

        CheckBox publish = main.findViewById(R.id.cb_check_publish);
        publish.setPressed(true);
        publish.performClick();
        publish.setPressed(false);
        // The refusal comes from the server, so the dialog appears later and is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("\u2022 " + main.getString(R.string.tt_mobile_publish_metadata_copied_photo), message.getText().toString());
        assertFalse(publish.isChecked());
        assertEquals("PRIVATE", gor.getGorRoute(id).blockingFirst().getVisibility());
    }

    @Test
    public void savingTheMetadataUpdatesTheRouteShownInMyRoutes() throws Exception {
        String id = myRoute("Dunes", null).getId();
        openPreview(id);
        main.findViewById(R.id.iv_edit_title).performClick();
        EditText title = waitForView(main, R.id.et_title);
        waitFor(() -> "Dunes".equals(title.getText().toString()));
        title.setText("Dunes and beaches");
        ((EditText) main.findViewById(R.id.et_details)).setText(DESCRIPTION);
        FlexboxLayout tags = main.findViewById(R.id.fbl_tags_container);
        // the route's tag is picked already; the user adds the next one
        assertTrue(((CheckedTextView) tags.getChildAt(0)).isChecked());
        // Child 1 is the next tag; tapping it checks it.
        tags.getChildAt(1).performClick();
        main.findViewById(R.id.btn_save).performClick();

        waitFor(() -> "Dunes and beaches".equals(gor.getGorRoute(id).blockingFirst().getName()));
        Itinerary saved = gor.getGorRoute(id).blockingFirst();
        assertEquals("Dunes and beaches", saved.getName());
        assertEquals(DESCRIPTION, saved.getDescription().getDescriptionText());
        // Two tags: the one myRoute saved plus the one tapped.
        assertEquals(2, saved.getTags().size());
        // The chip's text is '#' followed by the saved second tag's localized name.
        assertEquals(((CheckedTextView) tags.getChildAt(1)).getText().toString(), "#" + saved.getTags().get(1).getLocalizedName());
        // the save hands over to the saved route's preview
        TextView previewTitle = waitForView(main, R.id.tv_preview_title);
        waitFor(() -> "Dunes and beaches".equals(previewTitle.getText().toString()));
        assertEquals("Dunes and beaches", previewTitle.getText().toString());

        RecyclerView list = openMyRoutes();
        // Waits for both the single row and its name to change from Dunes.
        waitFor(() -> shows(list, id) && "Dunes and beaches".equals(((RoutesListAdapter) list.getAdapter()).getItems().get(0).getName()));
        List<Route> shown = ((RoutesListAdapter) list.getAdapter()).getItems();
        assertEquals(1, shown.size());
        assertEquals("Dunes and beaches", shown.get(0).getName());
    }

    @Test
    public void aPlannedRouteSavedFromTheRoutePanelIsCreatedAndListed() throws Exception {
        // a long press on the map, then the marker's route action plans a route to it
        MapView map = find(main.findViewById(android.R.id.content), MapView.class);
        // A third of the map's width and height puts the touch inside the map.
        float x = map.getWidth() / 3f;
        float y = map.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one downTime, with a second of looper time between them, which makes a
        // long press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long press places a marker whose route action plans a route to it.
        View plan = waitForView(main, R.id.b_action_route);
        waitFor(() -> plan.isEnabled() && plan.isShown());
        plan.performClick();
        // the route's summary opens its details, whose button adds it to My Routes
        View summary = waitForView(main, R.id.ll_route_summary);
        summary.performClick();
        View add = waitForView(main, R.id.btn_add_to_my_routes);
        add.performClick();
        EditText title = waitForView(main, R.id.et_title);
        // The save screen fills in a title; the server must then store that name.
        waitFor(() -> title.isShown() && title.getText().length() > 0);
        String name = title.getText().toString();
        ((EditText) main.findViewById(R.id.et_details)).setText(DESCRIPTION);
        main.findViewById(R.id.btn_save).performClick();

        // The user starts without routes, so any route that appears is the one just saved.
        waitFor(() -> !gor.getGorRoutes().blockingFirst().isEmpty());
        List<Itinerary> mine = gor.getGorRoutes().blockingFirst();
        assertEquals(1, mine.size());
        assertEquals(name, mine.get(0).getName());
        assertEquals(DESCRIPTION, mine.get(0).getDescription().getDescriptionText());
        TextView previewTitle = waitForView(main, R.id.tv_preview_title);
        waitFor(() -> name.equals(previewTitle.getText().toString()));
        RecyclerView list = openMyRoutes();
        waitFor(() -> shows(list, mine.get(0).getId()));
        assertTrue("the route is not listed", shows(list, mine.get(0).getId()));
    }

    /**
     * A route of the user's own, made from a road trip's path (the first road trip of the first
     * category) as the app saves one: a description, a description tag and, when given, a cover.
     */
    private Itinerary myRoute(String name, PostMediaResponse cover) {
        // The road trip is copied with its id, name, visibility, cover, tags, description and
        // content replaced, so saving yields a new private route.
        Itinerary route = roadTrip();
        route.setId(null);
        route.setName(name);
        route.setVisibility("PRIVATE");
        route.setCoverMedia(null);
        route.setTags(new ArrayList<>(gor.getDescriptionTags().blockingFirst().subList(0, 1)));
        route.setDescription(new ItineraryInformation());
        route.getDescription().setDescriptionText(DESCRIPTION);
        route.setContentItems(new ArrayList<>());
        // With a cover, the upload's key and first reference become one media item flagged as the
        // cover; without one, the content stays empty, and publishing then reports the missing
        // photo.
        if (cover != null) {
            Media media = new Media();
            media.setReference(cover.getKey());
            media.setMetadata(cover.getReferences()[0].getReference());
            media.setCover(true);
            route.getContentItems().add(media);
        }
        return gor.saveItinerary(route).blockingFirst();
    }

    /** The first road trip of the first category. */
    private Itinerary roadTrip() {
        // The first publishing tag's name selects one trip, which is then fetched by id through
        // getGorRoute.
        Tag category = gor.getPublishingTags().blockingFirst().get(0);
        return gor.getGorRoute(gor.getGorRoutes(category.getName(), 1).blockingFirst().get(0).getId()).blockingFirst();
    }

    /** A photo the user uploaded. */
    private PostMediaResponse cover() throws Exception {
        File photo = new File(app.getCacheDir(), "cover.png");
        // An 8x8 ARGB bitmap compressed to PNG gives uploadImage a small, real image file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return gor.uploadImage(photo.getPath()).blockingFirst();
    }

    /** Opens My Routes and taps the route's row; answers the preview's title once it shows. */
    private TextView openPreview(String id) throws Exception {
        RecyclerView list = openMyRoutes();
        waitFor(() -> shows(list, id));
        // Repeats the wait's condition as an assertion, so a failure carries a message.
        assertTrue("the route is not listed", shows(list, id));
        layOut(list);
        // Row 0 is this route because shows() required it to be the only item.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container).performClick();
        TextView title = waitForView(main, R.id.tv_preview_title);
        waitFor(() -> title.getText().length() > 0);
        return title;
    }

    /** The list shows this route alone (routes cached before the list synced with the server have gone). */
    private static boolean shows(RecyclerView list, String id) {
        // Exactly one item is required; an empty list or an extra cached route both give false.
        List<Route> items = ((RoutesListAdapter) list.getAdapter()).getItems();
        return items.size() == 1 && id.equals(items.get(0).getId());
    }

    /**
     * Linear search by id; an empty list gives false.
     */
    private static boolean hasRoute(List<Itinerary> routes, String id) {
        for (Itinerary route : routes) {
            if (id.equals(route.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search: the view itself first, then each child of a ViewGroup in order; returns
     * null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens My Routes from the drawer. */
    private RecyclerView openMyRoutes() throws Exception {
        // Taps the drawer entry, then waits until the routes RecyclerView exists.
        Drawer.tap(main, R.string.tt_mobile_menu_my_routes);
        return waitForView(main, R.id.rv_routes);
    }
}
