/*
 * Drives the main screen's drawer and the screens it opens under Robolectric, judging each screen
 * by the fragment in its content frame or by the text it shows. Before each test, providers start,
 * stored devices are cleared and a fresh main activity is set up. Tests reach a screen through
 * Drawer.tap, then check the fragment now in the content frame. Activities the app starts are not
 * launched on their own: each test takes the recorded intent from the shadow and builds that
 * activity with open. Background work is awaited by loops that idle the main looper and sleep,
 * each capped by a count so a test fails instead of hanging.
 */
package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.gui.drawer.DrawerMenuEntry;
import com.obsatro.mydrive.gui.activities.HTMLViewerActivity;
import com.obsatro.mydrive.gui.activities.LegalInformationActivity;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmIntroScreenActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmsActivity;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;
import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment;
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;
import com.obsatro.mydrive.gui.fragments.SettingsFragment;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.about.CopyrightFragment;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's drawer and the screens the app opens from it, through the real Application. */
@RunWith(StartApp.WithStubServers.class)
public class MainScreensTest {

    /**
     * Kept so tests can pause and resume the main activity around a screen shown in front of it,
     * as Android does when another activity takes the foreground.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Reassigned by the geo-link test to the main activity that the splash screen starts; helpers
     * such as top and drawerHas read whichever instance is stored here.
     */
    private MainActivity main;

    @Before
    public void startMainScreen() throws Exception {
        // Must run before the device database and the main activity are used below, since both
        // rely on what the providers set up.
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        // the device database is a process-wide singleton: no device from an earlier test
        final NavigationDeviceDatabase db = NavigationDeviceDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // blockingAwait waits for the clear to finish, so the drawer built next sees no device;
        // without it the first assertion of the device test, that "Connect device" is offered,
        // could see a device left by an earlier test.
        new StorageImpl(RuntimeEnvironment.getApplication(), db.deviceDao(), db.pndFeatureDao(), db.notificationDao())
                .clearDevices().blockingAwait();
        // setup takes the activity through create, start and resume, so its views and drawer exist
        // when the test body runs.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Runs work posted during start-up, such as fragment transactions, before any test looks
        // at the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The units chosen in the settings are the ones the app's distances are written in. */
    @Test
    public void settingsFromDrawerStoreTheUnitsThatDistancesUse() {
        // openFromDrawer fails here unless the content frame holds exactly a SettingsFragment.
        Fragment settings = openFromDrawer(R.string.tt_mobile_menu_settings, SettingsFragment.class);
        settings.getView().findViewById(R.id.rb_units_miles_and_yards).performClick();
        // The formatter reads the stored unit, so this checks that the click stored it: 275 m is
        // about 300.7 yd, which the formatter shows as "300 yd".
        assertEquals("300 yd", com.obsatro.mydrive.commons.UnitFormatHelper.getDistanceForLocale(275, main));
        // Removes the settings screen, so opening it again builds a new fragment whose radio
        // buttons come from the stored choice, not from the old view.
        main.getSupportFragmentManager().popBackStackImmediate();
        // opened again, the screen shows the stored choice
        settings = openFromDrawer(R.string.tt_mobile_menu_settings, SettingsFragment.class);
        assertTrue(((android.widget.RadioButton) settings.getView().findViewById(R.id.rb_units_miles_and_yards)).isChecked());
    }

    /** An error shown again while its dialog is open does not stack a second one. */
    @Test
    public void anErrorShownTwiceShowsOneDialog() {
        main.showDialogFragment(com.obsatro.mydrive.commons.components.ErrorDialogFragment.newInstance(R.string.tt_mobile_error0));
        // Lets the first dialog be added to the fragment manager before the second is shown;
        // without this both could still be pending and the check would not see the first.
        ShadowLooper.idleMainLooper();
        main.showDialogFragment(com.obsatro.mydrive.commons.components.ErrorDialogFragment.newInstance(R.string.tt_mobile_error0));
        ShadowLooper.idleMainLooper();
        int shown = 0;
        // Counts every error dialog the manager holds; two would mean the second call stacked
        // another over the first.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obsatro.mydrive.commons.components.ErrorDialogFragment) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void aboutOpensFromDrawerAndShowsCopyright() {
        // The About screen must be the fragment in the content frame.
        final Fragment about = openFromDrawer(R.string.tt_mobile_menu_about, AboutThisAppFragment.class);
        // the version the manifest gives
        assertTrue(hasText(about.getView(), com.obsatro.mydrive.BuildConfig.VERSION_NAME));
        // The click only starts a fragment transaction; the idle that follows commits it before
        // the content frame is read.
        about.getView().findViewById(R.id.incl_about_copyright).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(top(CopyrightFragment.class));
    }

    @Test
    public void favouritesOpenFromDrawerAndAddFavouriteSearch() {
        final Fragment favourites = openFromDrawer(R.string.tt_mobile_menu_my_places, FavoritesFragment.class);
        // tapShown is used because the footer can sit beyond the edge of its scrolling parent; it
        // swipes that parent until the footer is wholly on screen before clicking.
        Drawer.tapShown(main, favourites.getView().findViewById(R.id.vg_favorites_footer), "the add-a-place footer");
        ShadowLooper.idleMainLooper();
        assertShows(top(AddFavoriteSearchFragment.class));
    }

    /** A letter typed and deleted again before the search starts leaves the query's results shown. */
    @Test
    public void addFavouriteSearchShowsResultsAfterALetterTypedAndDeleted() throws Exception {
        final Fragment favourites = openFromDrawer(R.string.tt_mobile_menu_my_places, FavoritesFragment.class);
        Drawer.tapShown(main, favourites.getView().findViewById(R.id.vg_favorites_footer), "the add-a-place footer");
        ShadowLooper.idleMainLooper();
        final View search = top(AddFavoriteSearchFragment.class).getView();
        final android.widget.EditText query = search.findViewById(R.id.et_search);
        // Setting the text starts the search; awaitResults then waits for the list to fill.
        query.setText("Rijksmuseum");
        assertTrue("no results", awaitResults(search));
        // A letter added and then deleted leaves the same query text; the second wait checks that
        // results are shown again and not left empty.
        query.append("x");
        query.getText().delete(query.length() - 1, query.length());
        assertTrue("no results after a letter typed and deleted", awaitResults(search));
    }

    /**
     * Polls up to 100 times: each round sleeps 50 ms so work on other threads can finish, then
     * advances the main looper by 100 ms so delayed callbacks fire. That is at most about 5 s of
     * real time; the result is whether the list has any rows.
     */
    private static boolean awaitResults(View search) throws InterruptedException {
        final ListView list = search.findViewById(R.id.lv_search_results);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return list.getCount() > 0;
    }

    /**
     * With no device the drawer offers "Connect device"; once the connect flow is told the device
     * has no Bluetooth, it offers "Your device" instead, whose button opens the connect flow again
     * and whose new pairing brings the user back to the map.
     */
    @Test
    public void yourDeviceFromDrawerOnceTheDeviceHasNoBluetooth() {
        assertTrue(drawerHas(R.string.tt_mobile_menu_connect_device));
        assertTrue(!drawerHas(R.string.tt_mobile_menu_your_device));
        clickDrawer(R.string.tt_mobile_menu_connect_device);
        // The main activity only records the intent; open checks its target and builds the connect
        // flow from it.
        final FragmentActivity flow = (FragmentActivity) open(shadowOf(main).getNextStartedActivity(), ConnectFlowActivity.class);
        // Paused as it would be with the flow in front; it is resumed once the flow finishes.
        mainController.pause();
        // flowTop idles the looper first, so each click's fragment change is committed before the
        // next view is looked up.
        flowTop(flow).getView().findViewById(R.id.btn_connect_device).performClick();
        final View noBluetooth = flowTop(flow).getView().findViewById(R.id.tv_no_bluetooth);
        assertTrue("the no-Bluetooth link is not shown", noBluetooth.isShown());
        noBluetooth.performClick();
        flowTop(flow).getView().findViewById(R.id.btn_no).performClick();
        assertEquals(NoNeedToPairFragment.class, flowTop(flow).getClass());
        flowTop(flow).getView().findViewById(R.id.btn_next).performClick();
        assertTrue(flow.isFinishing());
        // Resuming lets the main activity reload the stored device, which changes the drawer's
        // entries.
        mainController.resume();
        // The drawer updates asynchronously: polls up to 100 times, idling and sleeping 25 ms each
        // round, until "Your device" appears.
        for (int i = 0; i < 100 && !drawerHas(R.string.tt_mobile_menu_your_device); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertTrue(!drawerHas(R.string.tt_mobile_menu_connect_device));

        final Fragment device = openFromDrawer(R.string.tt_mobile_menu_your_device, YourTomTomDeviceFragment.class);
        final android.widget.Button pairOther = device.getView().findViewById(R.id.btn_next);
        assertEquals(main.getString(R.string.tt_pair_a_different_device), pairOther.getText().toString());
        pairOther.performClick();
        // The button starts the connect flow for a result; the request code shows which request
        // the result will answer.
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(YourTomTomDeviceFragment.REQUEST_SELECT_DEVICE, started.requestCode);
        final FragmentActivity again = (FragmentActivity) open(started.intent, ConnectFlowActivity.class);
        assertEquals(ReadyToConnectFragment.class, flowTop(again).getClass());
        // the flow ends with a new device paired: back on the map
        mainController.pause();
        // Delivers RESULT_OK for that request while the activity is paused, the way a finished
        // flow returns to it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        mainController.resume();
        ShadowLooper.idleMainLooper();
        // An empty content frame means the map is shown again.
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** About's "how we use your data" lists the legal texts; one opens in the HTML viewer. */
    @Test
    public void legalInformationFromAboutOpensItsTextInTheHtmlViewer() throws Exception {
        final Fragment about = openFromDrawer(R.string.tt_mobile_menu_about, AboutThisAppFragment.class);
        about.getView().findViewById(R.id.incl_about_agreement).performClick();
        // Tapping the agreement row starts the legal information activity, which open builds from
        // the recorded intent.
        final Activity legal = open(shadowOf(main).getNextStartedActivity(), LegalInformationActivity.class);
        legal.findViewById(R.id.legal_mydrive).performClick();
        ShadowLooper.idleMainLooper();
        final Activity viewer = open(shadowOf(legal).getNextStartedActivity(), HTMLViewerActivity.class);
        // The viewer shows the legal text's title.
        assertTrue(hasText(viewer.getWindow().getDecorView(), main.getString(R.string.legal_mydrive)));
        final byte[] text;
        // Try-with-resources closes the raw stream even if reading fails.
        try (java.io.InputStream in = main.getResources().openRawResource(R.raw.legal_mydrive)) {
            text = in.readAllBytes();
        }
        // The viewer must load the raw resource unchanged: its bytes, read as UTF-8, must equal
        // the data last handed to the WebView.
        assertEquals(new String(text, java.nio.charset.StandardCharsets.UTF_8),
                shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void trafficAlertsOpenFromDrawerWithIntroFirst() {
        clickDrawer(R.string.tt_mobile_menu_traffic_checker);
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficAlertsAlarmsActivity.class.getName(), started.getComponent().getClassName());
        // on first use it hands over to the intro and finishes in onCreate (Android then skips onResume)
        final Activity alarms = Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, started).create().get();
        assertTrue(alarms.isFinishing());
        // The intro is what the finishing alarms activity started.
        final Activity intro = open(shadowOf(alarms).getNextStartedActivity(), TrafficAlertsAlarmIntroScreenActivity.class);
        assertShows(intro);
        intro.findViewById(R.id.btn_continue).performClick();
        // Continuing hands back to the alarms activity.
        assertEquals(TrafficAlertsAlarmsActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric has no contacts provider filled here: the screen shows its empty state. */
    @Test
    public void contactsOpenFromDrawerWithPermissionAndShowEmptyState() {
        // Granted beforehand, so the contacts screen finds the permission already held.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        final Fragment contacts = openFromDrawer(R.string.tt_mobile_menu_contacts, ContactsFragment.class);
        ShadowLooper.idleMainLooper();
        assertShows(contacts);
        // The empty-list layout is visible because the provider holds no contacts.
        assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.rl_empty_contacts_list_layout).getVisibility());
    }

    @Test
    public void importedLocationIsGeocodedOnMainScreen() throws Exception {
        // Marking the start-up screens done and storing the privacy agreement lets the splash
        // screen go straight to the main screen.
        jonathanfinerty.once.Once.markDone(StartFlowController.WELCOME_SCREEN);
        jonathanfinerty.once.Once.markDone(StartFlowController.WHATS_NEW_SCREEN);
        jonathanfinerty.once.Once.markDone(StartFlowController.SKIP_START_UP_FLOW);
        com.obsatro.mydrive.commons.utils.Preferences.storeBooleanPreference(main, StartFlowController.PRIVACY_AGREEMENT_STATE, true);
        // a location shared from another app: Android finds the app's screen for the link
        final Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=Rijksmuseum"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution uses the manifest's intent filters; MATCH_DEFAULT_ONLY keeps only activities
        // that also accept the default category.
        final android.content.pm.ResolveInfo handler = main.getPackageManager()
                .resolveActivity(view, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes a geo: link", handler);
        // An explicit class lets open check the target and build that activity.
        final Activity splash = open(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name),
                SplashScreenActivity.class);
        // From here main is the activity the splash screen started; the one from the setup method
        // is left as it was.
        main = (MainActivity) open(shadowOf(splash).getNextStartedActivity(), MainActivity.class);
        // the progress screen, unless the stand-in's answer already came while the screen started
        final Fragment progress = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // No fragment is also accepted, since the answer may already have come while the screen
        // started.
        assertTrue(progress == null || progress instanceof ImportedLocationProgressIndicatorFragment);
        // Polls up to 100 times, 50 ms apart, until the progress screen leaves the content frame.
        for (int i = 0; i < 100 && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // the stand-in's single match is shown on the map
        assertTrue(hasText(main.getWindow().getDecorView(), "Museumstraat"));
    }

    /**
     * Opens a drawer entry, then requires exactly that fragment class in the content frame.
     */
    private Fragment openFromDrawer(int label, Class<? extends Fragment> type) {
        clickDrawer(label);
        return top(type);
    }

    /**
     * Reads the adapter's items, not the rows on screen, so an entry scrolled out of view still
     * counts; every item is taken to be a DrawerMenuEntry and matched by its title.
     */
    private boolean drawerHas(int label) {
        final ListView drawer = main.findViewById(R.id.menu_left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (main.getString(label).equals(((DrawerMenuEntry) drawer.getAdapter().getItem(i)).mTitle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles first so transactions from the last click are committed before the container is read.
     */
    private static Fragment flowTop(FragmentActivity flow) {
        ShadowLooper.idleMainLooper();
        return flow.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Keeps the interrupt flag instead of throwing, so a polling loop carries on and ends by its
     * count.
     */
    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void clickDrawer(int label) {
        Drawer.tap(main, label);
    }

    /**
     * Requires the exact class, so a subclass of the expected fragment fails the check.
     */
    private Fragment top(Class<? extends Fragment> type) {
        final Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
        return shown;
    }

    /**
     * Fails when nothing was started or when the intent targets another activity, then builds,
     * sets up and idles the target so its first frame of work is done.
     */
    private static <T extends Activity> Activity open(Intent intent, Class<T> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void assertShows(Fragment fragment) {
        assertShows(fragment.getView());
    }

    private static void assertShows(Activity screen) {
        assertShows(screen.getWindow().getDecorView());
    }

    /** The screen shows some text. */
    private static void assertShows(View root) {
        // A fragment that has no view yet fails here.
        assertNotNull(root);
        assertTrue("no text shown in " + root, hasText(root));
    }

    private static boolean hasText(View view) {
        return hasText(view, "");
    }

    /**
     * Searches depth first, stopping at the first visible TextView with non-empty text containing
     * the part; only the view's own visibility is checked, not its parents'.
     */
    private static boolean hasText(View view, String part) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0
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
}
