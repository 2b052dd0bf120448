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

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.gui.drawer.DrawerMenuEntry;
import com.obsatro.mydrive.gui.activities.HTMLViewerActivity;
import com.obsatro.mydrive.gui.activities.LegalInformationActivity;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.RouteOptionsActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmIntroScreenActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmsActivity;
import com.obsatro.mydrive.gui.activities.status.StatusActivity;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;
import com.obsatro.mydrive.gui.fragments.SettingsFragment;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.about.CopyrightFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's drawer and the screens the app opens from it, through the real Application. */
@RunWith(StartApp.WithStubServers.class)
public class MainScreensTest {

    private MainActivity main;

    @Before
    public void startMainScreen() throws Exception {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsOpensFromDrawer() {
        assertShows(openFromDrawer(R.string.tt_mobile_menu_settings, SettingsFragment.class));
    }

    @Test
    public void aboutOpensFromDrawerAndShowsCopyright() {
        final Fragment about = openFromDrawer(R.string.tt_mobile_menu_about, AboutThisAppFragment.class);
        about.getView().findViewById(R.id.incl_about_copyright).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(top(CopyrightFragment.class));
    }

    @Test
    public void favouritesOpenFromDrawerAndAddFavouriteSearch() {
        final Fragment favourites = openFromDrawer(R.string.tt_mobile_menu_my_places, FavoritesFragment.class);
        favourites.getView().findViewById(R.id.vg_favorites_footer).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(top(AddFavoriteSearchFragment.class));
    }

    @Test
    public void yourDeviceOpens() {
        main.replaceFragment(new YourTomTomDeviceFragment());
        ShadowLooper.idleMainLooper();
        assertShows(top(YourTomTomDeviceFragment.class));
    }

    @Test
    public void statusScreenOpensFromMainScreen() {
        main.showPndStatusScreen();
        assertShows(open(shadowOf(main).getNextStartedActivity(), StatusActivity.class));
    }

    @Test
    public void routeOptionsOpenFromMainScreen() {
        main.goToRouteOptionsScreen();
        assertShows(open(shadowOf(main).getNextStartedActivity(), RouteOptionsActivity.class));
    }

    @Test
    public void legalInformationOpensHtmlViewer() {
        final Activity legal = open(new Intent(main, LegalInformationActivity.class), LegalInformationActivity.class);
        assertShows(legal.getWindow().getDecorView());
        legal.findViewById(R.id.legal_mydrive).performClick();
        ShadowLooper.idleMainLooper();
        final Activity viewer = open(shadowOf(legal).getNextStartedActivity(), HTMLViewerActivity.class);
        assertNotNull(viewer.findViewById(R.id.webview));
    }

    @Test
    public void trafficAlertsOpenFromDrawerWithIntroFirst() {
        clickDrawer(R.string.tt_mobile_menu_traffic_checker);
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficAlertsAlarmsActivity.class.getName(), started.getComponent().getClassName());
        // on first use it hands over to the intro and finishes in onCreate (Android then skips onResume)
        final Activity alarms = Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, started).create().get();
        assertTrue(alarms.isFinishing());
        final Activity intro = open(shadowOf(alarms).getNextStartedActivity(), TrafficAlertsAlarmIntroScreenActivity.class);
        assertShows(intro);
        intro.findViewById(R.id.btn_continue).performClick();
        assertEquals(TrafficAlertsAlarmsActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric has no contacts provider filled here: the screen shows its empty state. */
    @Test
    public void contactsOpenFromDrawerWithPermissionAndShowEmptyState() {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        final Fragment contacts = openFromDrawer(R.string.tt_mobile_menu_contacts, ContactsFragment.class);
        ShadowLooper.idleMainLooper();
        assertShows(contacts);
        assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.rl_empty_contacts_list_layout).getVisibility());
    }

    @Test
    public void importedLocationIsGeocodedOnMainScreen() throws Exception {
        jonathanfinerty.once.Once.markDone(StartFlowController.WELCOME_SCREEN);
        jonathanfinerty.once.Once.markDone(StartFlowController.WHATS_NEW_SCREEN);
        jonathanfinerty.once.Once.markDone(StartFlowController.SKIP_START_UP_FLOW);
        com.obsatro.mydrive.commons.utils.Preferences.storeBooleanPreference(main, StartFlowController.PRIVACY_AGREEMENT_STATE, true);
        final Activity splash = open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0?q=Rijksmuseum"))
                .setClass(main, SplashScreenActivity.class), SplashScreenActivity.class);
        main = (MainActivity) open(shadowOf(splash).getNextStartedActivity(), MainActivity.class);
        top(ImportedLocationProgressIndicatorFragment.class);
        for (int i = 0; i < 100 && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // the stand-in's single match is shown on the map
        assertTrue(hasText(main.getWindow().getDecorView(), "Museumstraat"));
    }

    private Fragment openFromDrawer(int label, Class<? extends Fragment> type) {
        clickDrawer(label);
        return top(type);
    }

    private void clickDrawer(int label) {
        final ListView drawer = main.findViewById(R.id.menu_left_drawer);
        final String text = main.getString(label);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (text.equals(((DrawerMenuEntry) drawer.getAdapter().getItem(i)).mTitle)) {
                drawer.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + text);
    }

    private Fragment top(Class<? extends Fragment> type) {
        final Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
        return shown;
    }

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
        assertNotNull(root);
        assertTrue("no text shown in " + root, hasText(root));
    }

    private static boolean hasText(View view) {
        return hasText(view, "");
    }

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
