/*
 * Drives MainActivity's save-route flow end to end under Robolectric with the runner's servers: a
 * new account's route "Dunes" is opened from its preview into the metadata editor, and each test
 * acts on that screen. The photo test writes a real PNG to the cache directory and registers
 * DeviceImages under the MediaStore authority, so the image picker lists exactly that file. It
 * then carries the picker's result back through the relay activity by hand. The two turn tests
 * recreate the activity controller and check that the title, tags and the open month picker's
 * checked month come back. Helpers read the shared field main, so it is reassigned after every
 * recreate.
 */
package com.obsatro.mydrive.gui.fragments.saveroute;

import static com.obsatro.mydrive.gui.fragments.Waits.waitFor;
import static com.obsatro.mydrive.gui.fragments.Waits.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Media;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.fragments.routes.MyRoutesScreen;
import com.obsatro.mydrive.gui.widgets.imagepicker.ShadowActivity;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.gui.Drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A photo added on the save screen: picked from the device's images, uploaded to the GOR stand-in
 * and saved with the route; the route's preview then shows it and its photo pager lists it.
 */
@RunWith(StartApp.WithStubServers.class)
public class RoutePhotoUploadTest {

    /**
     * The screen under test; monthPicker reads it, so tests reassign it after recreate, or the
     * helper would keep looking at the old instance.
     */
    private MainActivity main;

    @Test
    public void aPhotoPickedOnTheSaveScreenIsUploadedSavedAndShownInThePreview() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // A solid 1600×800 image written as a real PNG gives the picker and the upload a file they
        // can decode.
        File photo = new File(app.getCacheDir(), "dunes.png");
        BufferedImage image = new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 1600, 800);
        g.dispose();
        ImageIO.write(image, "png", photo);
        // Set before the provider is registered and before the picker opens, because
        // DeviceImages.query reads this static field on every query.
        DeviceImages.path = photo.getPath();
        // Queries against MediaStore.AUTHORITY now reach DeviceImages instead of the platform's
        // media store.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        // the picker reads the device's images, which needs the storage permission
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GorRepository gor = signIn(app);
        // The id is used below both to open the route's preview and to read the saved route back
        // from the repository.
        String id = MyRoutesScreen.myRoute(gor, new ArrayList<>()).getId();

        // the route's preview, then its metadata on the save screen
        MyRoutesScreen.openPreview(main, id);
        Drawer.tapShown(main, main.findViewById(R.id.iv_edit_title), "the edit button");
        TextView title = waitForView(main, R.id.et_title);
        waitFor(() -> "Dunes".equals(title.getText().toString()));
        Drawer.tapShown(main, main.findViewById(R.id.ll_preview_browse_action), "add a photo");
        // the picker opens through its relay; the user taps the one image
        ActivityController<ShadowActivity> relay = Robolectric.buildActivity(ShadowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The same intent is passed back in receiveResult below, so the relay can match the result
        // to its request.
        Intent pick = shadowOf(relay.get()).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        ListView images = (ListView) shadowOf(picker).getContentView();
        // DeviceImages answers one row per query, so exactly one image is expected; any other
        // count means the picker did not read that provider.
        assertEquals(1, images.getAdapter().getCount());
        Drawer.tapRow(picker, images, 0);
        // Choosing the row finishes the picker with its result.
        assertTrue(picker.isFinishing());
        // Robolectric does not carry results between activities on its own, so the picker's result
        // code and data are handed to the relay here.
        shadowOf(relay.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // once uploaded, the save screen offers to change the photo
        TextView browse = main.findViewById(R.id.tv_browse_action_label);
        String change = main.getString(R.string.tt_mobile_enrich_change_photo);
        waitFor(() -> change.equals(browse.getText().toString()));
        // Repeats the waited-for condition so the test fails at this point when the label never
        // changed.
        assertEquals(change, browse.getText().toString());
        Drawer.tapShown(main, main.findViewById(R.id.btn_save), "the save button");

        // Reads the route's current state from the repository on each poll until it has cover
        // media, which shows the photo was saved with it.
        waitFor(() -> gor.getGorRoute(id).blockingFirst().getCoverMedia() != null);
        Itinerary saved = gor.getGorRoute(id).blockingFirst();
        assertNotNull("saved without its photo", saved.getCoverMedia());
        // the saved route's preview shows the photo
        waitFor(() -> main.findViewById(R.id.iv_preview_image_overlay) != null
                && main.findViewById(R.id.iv_preview_image_overlay).isShown()
                && ((ImageView) main.findViewById(R.id.iv_preview_image)).getDrawable() != null);
        assertNotNull("the preview shows no photo", ((ImageView) main.findViewById(R.id.iv_preview_image)).getDrawable());
        Drawer.tapShown(main, main.findViewById(R.id.iv_preview_image_overlay), "the photo");
        // The route has one photo, so the pager should hold exactly one page.
        ViewPager pager = waitForView(main, R.id.vp_preview_image_container);
        assertEquals(1, pager.getAdapter().getCount());
        waitFor(() -> pager.findViewById(R.id.iv_photo) != null
                && ((ImageView) pager.findViewById(R.id.iv_photo)).getDrawable() != null);
        ImageView shown = pager.findViewById(R.id.iv_photo);
        assertNotNull("the photo did not load", shown.getDrawable());
    }

    @Test
    public void theSaveScreenShowsTheRouteAgainWhenTheDeviceIsTurned() throws Exception {
        ActivityController<MainActivity> screen = openTheSaveScreenOfARoute();

        // the device turned: the system builds the screen again from its saved state
        screen.recreate();
        main = screen.get();
        // the route's tags are shown again, as only its loaded metadata shows them
        FlexboxLayout tags = waitForView(main, R.id.fbl_tags_container);
        waitFor(() -> tags.getChildCount() > 0);
        assertEquals("Dunes", ((TextView) main.findViewById(R.id.et_title)).getText().toString());
        assertTrue("the route's tags are not shown", tags.getChildCount() > 0);
        // Saving after the turn must still lead back to the preview with the route's title,
        // showing the rebuilt screen still knows its route.
        Drawer.tapShown(main, main.findViewById(R.id.btn_save), "the save button");
        waitFor(() -> main.findViewById(R.id.tv_preview_title) != null
                && "Dunes".equals(((TextView) main.findViewById(R.id.tv_preview_title)).getText().toString()));
        assertEquals("Dunes", ((TextView) main.findViewById(R.id.tv_preview_title)).getText().toString());
    }

    @Test
    public void theMonthsPickedInTheOpenMonthPickerStayWhenTheDeviceIsTurned() throws Exception {
        ActivityController<MainActivity> screen = openTheSaveScreenOfARoute();
        Drawer.tapShown(main, main.findViewById(R.id.ll_months_row), "the best months row");
        FlexboxLayout months = monthPicker().findViewById(R.id.fbl_month_container);
        // Children are counted from 0, so index 2 is the third month, March.
        Drawer.tapShown(main, months.getChildAt(2), "March");

        // the device turned: the system builds the screen and the open picker again from their saved state
        screen.recreate();
        main = screen.get();
        FlexboxLayout turned = monthPicker().findViewById(R.id.fbl_month_container);
        // All twelve month views are checked: index 2 must be checked and every other unchecked,
        // so both a lost month and an extra checked month fail.
        for (int month = 0; month < 12; month++) {
            assertEquals("month " + month + " checked", month == 2, ((Checkable) turned.getChildAt(month)).isChecked());
        }
    }

    /** A signed-in user's route "Dunes", opened from its preview in the save screen; answers the main screen's controller. */
    private ActivityController<MainActivity> openTheSaveScreenOfARoute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // Keeps the controller, not just the activity, so callers can recreate the screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        GorRepository gor = signIn(app);
        String id = MyRoutesScreen.myRoute(gor, new ArrayList<>()).getId();
        MyRoutesScreen.openPreview(main, id);
        Drawer.tapShown(main, main.findViewById(R.id.iv_edit_title), "the edit button");
        TextView title = waitForView(main, R.id.et_title);
        waitFor(() -> "Dunes".equals(title.getText().toString()));
        return screen;
    }

    /** The month picker's dialog as the main screen shows it. */
    private Dialog monthPicker() throws Exception {
        // The dialog fragment is found by its simple class name used as tag; the fragment, its
        // dialog and its showing state are checked in that order, so each cast and call acts on a
        // non-null value.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MonthPickerDialogFragment.class.getSimpleName()) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MonthPickerDialogFragment.class.getSimpleName())).getDialog() != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MonthPickerDialogFragment.class.getSimpleName())).getDialog().isShowing());
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(MonthPickerDialogFragment.class.getSimpleName())).getDialog();
        assertTrue("the month picker is not shown", dialog.isShowing());
        return dialog;
    }

    /** A new account signed in through the login screen; answers a GOR client of that account. */
    private GorRepository signIn(Context app) throws Exception {
        // Each call signs in a fresh account, so routes from other tests do not show up.
        TestUsers.signInNewUser(app, "photo");
        return TestUsers.gorRepositoryOfTheSignedInUser(app);
    }

    /** The device's images (MediaStore): one image file, at {@link #path}. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test can only reach
         * it through the class.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int p = 0; p < projection.length; p++) {
                // Fills whatever columns are asked for: _ID gets 1, DATA gets the file path, any
                // other column gets the file name. For the projection {_id, _data, _display_name}
                // this gives {1L, path, "dunes.png"}.
                row[p] = projection[p].equals(MediaStore.Images.Media._ID) ? (Object) 1L
                        : projection[p].equals(MediaStore.Images.Media.DATA) ? path : new File(path).getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri has the same type, matching the one PNG file.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert answers null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
