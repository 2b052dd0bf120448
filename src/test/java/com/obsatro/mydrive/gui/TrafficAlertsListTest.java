package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmNoHomeWorkTutorialActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmsActivity;
import com.obsatro.mydrive.gui.drawer.DrawerMenuEntry;
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmsPresenter;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The traffic alerts list after its intro was seen, opened from the main screen's drawer through
 * the real Application: it needs the user's home and work (NavCloud favourites on the stand-in),
 * lists the alarms of the app's alarm manager and opens the alarm editor to add one.
 */
@RunWith(StartApp.WithStubServers.class)
// the NavCloud bus calls subscribers of non-public (anonymous) classes by reflection, which the
// JVM allows only once Robolectric has instrumented them (NavCloudSyncTest does the same)
@Config(instrumentedPackages = "com.obsatro.navcloud.client.android")
public class TrafficAlertsListTest {

    private MainActivity main;

    @Before
    public void startMainScreenWithIntroSeen() throws Exception {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        new MyDriveServices(main).getSharedPreferences().edit()
                .putBoolean(TrafficAlertsAlarmsPresenter.PREFERENCE_FIRST_TIME_TRAFFIC_ALERTS_USAGE, false).commit();
    }

    @Test
    public void listsTheAlarmsAndAddOpensTheEditor() throws Exception {
        // a signed-in NavCloud user who set home and work
        final String email = "alerts" + System.nanoTime() + "@example.com";
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(main,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        final NavCloudHelper navCloud = NavCloudHelper.getInstance(main);
        navCloud.startNavCloudSessionCreation(NavCloudServerAuthenticator.getAuthenticationManager().logon(email, "secret1"));
        await(navCloud::isLoggedIn);
        final CloudSynchronizationManager favourites = navCloud.getCloudSynchronizationManager();
        favourites.setHomeFavorite(new MADCoordinates(52.3731, 4.8922), "Home");
        favourites.setWorkFavorite(new MADCoordinates(52.3800, 4.9000), "Work");
        await(() -> favourites.getHomeFavorite() != null && favourites.getWorkFavorite() != null);

        // a home-to-work alarm, arriving at 8:30 on Mondays
        final TrafficAlertsAlarm alarm = new TrafficAlertsAlarm();
        alarm.setFavoriteOrigin(FavoriteWrapper.HOME_ID);
        alarm.setFavoriteDestination(FavoriteWrapper.WORK_ID);
        alarm.setFavoriteOriginLatitude(52.3731);
        alarm.setFavoriteOriginLongitude(4.8922);
        alarm.setFavoriteDestinationLatitude(52.3800);
        alarm.setFavoriteDestinationLongitude(4.9000);
        alarm.setArrivalHour(8);
        alarm.setArrivalMinutes(30);
        alarm.setDaysOfTheWeek(Arrays.asList(java.util.Calendar.MONDAY));
        alarm.setEnabled(false);
        final TrafficAlertsAlarmManager alarms = new MyDriveServices(main).getTrafficAlertsAlarmManager();
        assertTrue(alarms.addTrafficAlertsAlarm(alarm));
        try {
            final Activity list = open(openFromDrawer(), TrafficAlertsAlarmsActivity.class);
            final RecyclerView rows = list.findViewById(R.id.recycler_view);
            await(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
            // the first slot holds the alarm, the second offers to add work to home
            final View first = rows.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(main.getString(R.string.tt_mobile_traffic_alerts_alarm_home_to_work_lower),
                    ((TextView) first.findViewById(R.id.taa_text_one)).getText().toString());
            assertTrue(((TextView) first.findViewById(R.id.taa_text_three)).getText().toString().contains("08:30"));
            final View add = rows.findViewHolderForAdapterPosition(1).itemView;
            assertEquals(main.getString(R.string.tt_mobile_traffic_alerts_add_work_to_home),
                    ((TextView) add.findViewById(R.id.taa_text_one)).getText().toString());
            add.performClick();
            final Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(FavoriteWrapper.WORK_ID, started.getSerializableExtra(TrafficAlertsAlarmActivity.EXTRA_TRAFFIC_ALERT_ALARM_ORIGIN));
            final Activity editor = open(started, TrafficAlertsAlarmActivity.class);
            assertEquals(main.getString(R.string.tt_mobile_traffic_alerts_alarm_work_to_home),
                    ((TextView) editor.findViewById(R.id.tv_actionbar_title)).getText().toString());
        } finally {
            // the app's database outlives the test
            alarms.removeTrafficAlertsAlarm(alarm);
        }
    }

    /** Without home and work the list hands over to their tutorial and finishes in onCreate (Android then skips onResume). */
    @Test
    public void withoutHomeAndWorkTheTutorialComesFirst() {
        final Intent started = openFromDrawer();
        final Activity list = Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, started).create().get();
        assertTrue(list.isFinishing());
        open(shadowOf(list).getNextStartedActivity(), TrafficAlertsAlarmNoHomeWorkTutorialActivity.class);
    }

    private Intent openFromDrawer() {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's requests to the system (location permission)
        }
        final ListView drawer = main.findViewById(R.id.menu_left_drawer);
        final String text = main.getString(R.string.tt_mobile_menu_traffic_checker);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (text.equals(((DrawerMenuEntry) drawer.getAdapter().getItem(i)).mTitle)) {
                drawer.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer entry " + text);
    }

    private static Activity open(Intent intent, Class<? extends Activity> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
