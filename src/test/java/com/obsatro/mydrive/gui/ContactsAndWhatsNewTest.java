/*
 * Drives the real MainActivity and start screens under Robolectric. openContacts installs
 * PhoneContacts as the contacts provider, grants READ_CONTACTS, opens Contacts from the drawer and
 * waits for the list. A fragment lifecycle callback records every resumed fragment in resumed, so
 * shown can find fragments that have already left content_frame, while current and top look only
 * at what it holds now. Each wait loop sleeps and idles the main looper in turn, because answers
 * come from other threads and are handled on the main looper. The what's-new test instead follows
 * the intents each screen starts.
 */
package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.activities.WhatsNewScreenActivity;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactWrongAddressFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.contacts.NKWRequestIndicatorFragment;
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

/** The contacts screens with contacts on the phone, and what's new after an upgrade, through the real Application. */
@RunWith(StartApp.WithStubServers.class)
public class ContactsAndWhatsNewTest {

    /**
     * Set by openContacts. tap, text, current and top all read it, so each contacts test calls
     * openContacts before them.
     */
    private MainActivity main;
    /** The fragments resumed in the main screen, in order. */
    private final List<Fragment> resumed = new ArrayList<>();

    /** A contact with one address the search stand-in knows is found and shown on the map. */
    @Test
    public void contactWithOneAddressIsGeocodedAndShownOnMap() throws Exception {
        final ListView contacts = openContacts();
        tap(contacts, "Anna Rijks");
        // The request indicator fills content_frame while the address is searched; an empty frame
        // means it has handed over to the map.
        waitUntilContentFrameEmpty();
        shown(NKWRequestIndicatorFragment.class);
        // the map selects the contact at the place the stand-in found (its answer adds the country code)
        assertEquals("Anna Rijks", text(R.id.tv_map_selected_point_address_title));
        assertEquals("1071 XX Amsterdam, NLD", text(R.id.tv_map_selected_point_address_line2));
        assertTrue(main.findViewById(R.id.b_action_route).isShown());
    }

    /** A contact with two addresses lists both; the one picked is the one searched (as above from there). */
    @Test
    public void contactWithSeveralAddressesOffersThemAndSearchesThePickedOne() throws Exception {
        tap(openContacts(), "Bert Twee");
        // Bert Twee has two postal rows, so the picker screen comes up instead of a search.
        final Fragment multiple = top(ContactMultipleFragment.class);
        final ListView addresses = multiple.getView().findViewById(R.id.lv_contact_multiple_addresses);
        assertEquals(2, addresses.getAdapter().getCount());
        assertTrue(hasText(addresses, "Domplein 21"));
        // Row 1 is the second address, the work address on Stationsplein, as the assertions below
        // confirm.
        Drawer.tapRow(main, addresses, 1);
        ShadowLooper.idleMainLooper();
        // The search gets the contact with only the picked address in its arguments.
        final Contact searched = shown(NKWRequestIndicatorFragment.class).getArguments().getParcelable("Contact");
        assertEquals(1, searched.getAddresses().size());
        assertEquals("Stationsplein 15, 1012 AB Amsterdam", searched.getAddresses().get(0).formatAddress());
        // its search ends here, not in the next test (Volley hands the answer to the main looper)
        waitUntilContentFrameEmpty();
    }

    /** An address the search stand-in does not know leads to the wrong-address screen, which offers a search. */
    @Test
    public void contactWithUnknownAddressOpensWrongAddress() throws Exception {
        tap(openContacts(), "Carla Nergens");
        // The wrong-address screen appears only after the search answer, so this waits up to 100 ×
        // 50 ms for it.
        for (int i = 0; i < 100 && !(current() instanceof ContactWrongAddressFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Confirms that a search ran before the wrong-address screen replaced it.
        shown(NKWRequestIndicatorFragment.class);
        final Fragment wrong = top(ContactWrongAddressFragment.class);
        assertEquals(main.getString(R.string.tt_mobile_contact_wrong_address_description),
                ((TextView) wrong.getView().findViewById(R.id.tv_wrong_address_warning)).getText().toString());
        // its button goes on to search, the contact's address in the search bar
        wrong.getView().findViewById(R.id.btn_contact_wrong_search).performClick();
        ShadowLooper.idleMainLooper();
        top(SearchResultsFragment.class);
        // The search bar is filled with the contact's full formatted address.
        assertEquals("Nergensweg 9, 9999 ZZ Nergenshuizen", text(R.id.et_actionbar_search));
    }

    /** After an upgrade from an older release whose pages were seen, the splash shows what's new, whose button leads to the map. */
    @Test
    public void whatsNewShowsAfterUpgradeAndLeadsToMainScreen() throws Exception {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        // Starts the app's providers first, as openContacts does, before the start-flow state is
        // written.
        StartApp.startProviders(app);
        // These marks and preferences record that the older release's start screens were seen and
        // privacy was accepted. With version 2.15 stored as the previous one, the splash is still
        // expected to start what's new.
        Once.markDone(StartFlowController.WELCOME_SCREEN);
        Once.markDone(StartFlowController.WHATS_NEW_SCREEN);
        Once.markDone(StartFlowController.SKIP_START_UP_FLOW);
        Preferences.storeBooleanPreference(app, Preferences.SHARED_PREFERENCES_PRIVACY_AGREEMENT_ACCEPTED_STATE, true);
        Preferences.storeIntegerPreference(app, Preferences.PREVIOUS_APP_VERSION_MAJOR, 2);
        Preferences.storeIntegerPreference(app, Preferences.PREVIOUS_APP_VERSION_MINOR, 15);

        // open checks that the launch intent targets the splash before building it.
        final Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), SplashScreenActivity.class);
        // getNextStartedActivity returns the intent the splash started; null would fail in open
        // with "nothing started".
        final Activity whatsNew = open(shadowOf(splash).getNextStartedActivity(), WhatsNewScreenActivity.class);
        assertTrue(hasText(whatsNew.getWindow().getDecorView(), app.getString(R.string.tt_mobile_title_whats_new_screen_1)));
        whatsNew.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        open(shadowOf(whatsNew).getNextStartedActivity(), MainActivity.class);
    }

    /** The main screen opens Contacts from its drawer, with the contacts below on the phone; waits for the list. */
    private ListView openContacts() throws Exception {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The true flag makes the callback also record child fragments.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                resumed.add(f);
            }
        }, true);
        ShadowLooper.idleMainLooper();
        Drawer.tap(main, R.string.tt_mobile_menu_contacts);
        ShadowLooper.idleMainLooper();
        final ListView list = top(ContactsFragment.class).getView().findViewById(R.id.lv_contacts);
        // The list fills asynchronously, so this waits up to 100 × 50 ms for the first rows.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Three of the four people are expected; Dirk Zonder has no postal row in PhoneContacts.
        assertEquals(3, list.getAdapter().getCount());
        return list;
    }

    /**
     * Finds the row by display name, taps it and idles so the click's work runs; a missing name
     * fails the test.
     */
    private void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contact) list.getAdapter().getItem(i)).getDisplayName())) {
                Drawer.tapRow(main, list, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /**
     * Waits up to 100 × 50 ms for content_frame to empty.
     */
    private void waitUntilContentFrameEmpty() throws InterruptedException {
        for (int i = 0; i < 100 && current() != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, current());
    }

    /** The fragment of this type the main screen showed last (it may have handed over since). */
    private Fragment shown(Class<? extends Fragment> type) {
        // Searches from the newest entry back, so the latest resumed instance wins. The match is
        // on the exact class, so subclasses do not count.
        for (int i = resumed.size() - 1; i >= 0; i--) {
            if (resumed.get(i).getClass() == type) {
                return resumed.get(i);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Fails unless content_frame holds a fragment of exactly this class.
     */
    private <T extends Fragment> T top(Class<T> type) {
        final Fragment shown = current();
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
        return type.cast(shown);
    }

    /**
     * Checks the intent's target class, then builds and sets up that activity and idles the looper
     * so its start-up work has run.
     */
    private static Activity open(Intent intent, Class<? extends Activity> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Searches the view tree depth-first for a visible TextView whose text contains the part.
     * Visibility is checked on each TextView itself, not on its parents.
     */
    private static boolean hasText(View view, String part) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The phone's contacts (Robolectric's provider holds none): answers the two reads ContactsManager
     * makes, the contacts and the data rows of one MIME type, with the columns asked for.
     */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Row 0 holds the column names and every later row holds values in the same order; query
         * matches requested columns against row 0.
         */
        private static final Object[][] PEOPLE = {
                {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                {1L, "Anna Rijks"}, {2L, "Bert Twee"}, {3L, "Carla Nergens"}, {4L, "Dirk Zonder"}};
        private static final Object[][] POSTAL = {
                {ContactsContract.Data.CONTACT_ID, ContactsContract.Data._ID, StructuredPostal.STREET,
                        StructuredPostal.POSTCODE, StructuredPostal.CITY, StructuredPostal.TYPE},
                {1L, 11L, "Museumstraat 1", "1071 XX", "Amsterdam", StructuredPostal.TYPE_HOME},
                {2L, 21L, "Domplein 21", "3512 JC", "Utrecht", StructuredPostal.TYPE_HOME},
                {2L, 22L, "Stationsplein 15", "1012 AB", "Amsterdam", StructuredPostal.TYPE_WORK},
                {3L, 31L, "Nergensweg 9", "9999 ZZ", "Nergenshuizen", StructuredPostal.TYPE_HOME}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Paths under /data read the data rows and all other paths the people. For data,
            // args[0] is the MIME type asked for: postal addresses get POSTAL, any other type only
            // the header, so an empty cursor.
            final boolean data = uri.getPath().startsWith("/data");
            final Object[][] table = !data ? PEOPLE
                    : StructuredPostal.CONTENT_ITEM_TYPE.equals(args[0]) ? POSTAL : new Object[][] {POSTAL[0]};
            // The cursor has exactly the requested columns. A requested column the table lacks
            // stays null; for example, a DISPLAY_NAME-only projection on people yields four rows
            // holding just the names.
            final MatrixCursor cursor = new MatrixCursor(projection);
            // Starts at 1 to skip the header row.
            for (int row = 1; row < table.length; row++) {
                final Object[] values = new Object[projection.length];
                for (int column = 0; column < table[0].length; column++) {
                    for (int p = 0; p < projection.length; p++) {
                        if (projection[p].equals(table[0][column])) {
                            values[p] = table[row][column];
                        }
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing, since the screens under test only read contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
