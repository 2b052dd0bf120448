package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmsPresenter;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmConfigureService;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The traffic alert editor's jobs as a user does them, from the traffic alerts list that the main
 * screen's drawer opens (through the real Application): a new alarm is set and saved, then it is
 * stored, its configure task reaches the GCM stand-in and the list shows it; a row opens the alarm
 * for editing; the row's toggle switches it off and on (neither screen offers delete). Saving
 * needs Play services, which this host lacks: the library's own check answers, then the test
 * installs them (PlayServices). Without home and work the tutorial's button takes the user back.
 */
@RunWith(StartApp.WithStubServers.class)
// the NavCloud bus calls subscribers of non-public (anonymous) classes by reflection, which the
// JVM allows only once Robolectric has instrumented them (NavCloudSyncTest does the same)
@Config(instrumentedPackages = "com.obsatro.navcloud.client.android")
public class TrafficAlarmEditorTest {

    private MainActivity main;
    private TrafficAlertsAlarmManager alarms;

    @Before
    public void startMainScreenWithIntroSeen() throws Exception {
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        new MyDriveServices(main).getSharedPreferences().edit()
                .putBoolean(TrafficAlertsAlarmsPresenter.PREFERENCE_FIRST_TIME_TRAFFIC_ALERTS_USAGE, false).commit();
        alarms = new MyDriveServices(main).getTrafficAlertsAlarmManager();
    }

    @After
    public void removeTheAlarms() {
        PlayServices.status = null;
        // the app's database outlives the test
        alarms.removeAllTrafficAlertsAlarms();
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void aNewAlarmIsSetSavedScheduledAndListed() throws Exception {
        signInWithHomeAndWork();
        final Activity list = open(openFromDrawer(), TrafficAlertsAlarmsActivity.class);
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity editor = open(shadowOf(list).getNextStartedActivity(), TrafficAlertsAlarmActivity.class);

        // a new alarm starts at 09:00 on Monday to Friday: arrive at 08:30, Monday to Thursday and Saturday
        assertEquals("09", text(editor, R.id.txt_hours));
        Drawer.tapShown(editor, editor.findViewById(R.id.btn_arrow_down_hours), "the hours' down arrow");
        for (int i = 0; i < 6; i++) {
            Drawer.tapShown(editor, editor.findViewById(R.id.btn_arrow_up_minutes), "the minutes' up arrow");
        }
        assertEquals("08", text(editor, R.id.txt_hours));
        assertEquals("30", text(editor, R.id.txt_minutes));
        editor.findViewById(R.id.btn_friday).performClick();
        editor.findViewById(R.id.btn_saturday).performClick();
        drainStartedServices();

        // this host has no Play services: saving shows their dialog and stores nothing
        editor.findViewById(R.id.btn_confirm_save).performClick();
        ShadowLooper.idleMainLooper();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
        dialog.dismiss();
        assertFalse(editor.isFinishing());
        assertTrue(alarms.getTrafficAlertsAlarms().isEmpty());

        // with Play services the same tap saves and closes the editor
        PlayServices.status = ConnectionResult.SUCCESS;
        editor.findViewById(R.id.btn_confirm_save).performClick();
        assertTrue(editor.isFinishing());
        final List<TrafficAlertsAlarm> stored = alarms.getTrafficAlertsAlarms();
        assertEquals(1, stored.size());
        final TrafficAlertsAlarm alarm = stored.get(0);
        // from home to work at the favourites' places
        assertEquals(FavoriteWrapper.HOME_ID, alarm.getFavoriteOrigin());
        assertEquals(FavoriteWrapper.WORK_ID, alarm.getFavoriteDestination());
        assertEquals(52.3731, alarm.getFavoriteOriginLatitude(), 1e-5);
        assertEquals(4.9000, alarm.getFavoriteDestinationLongitude(), 1e-5);
        assertEquals(8, alarm.getArrivalHour());
        assertEquals(30, alarm.getArrivalMinutes());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.SATURDAY),
                alarm.getDaysOfTheWeek());
        assertTrue(alarm.isEnabled());
        assertTask(alarm, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CONFIGURE);

        // the list shows it in the home-to-work slot, switched on
        await(() -> row(rows, 0) != null && row(rows, 0).findViewById(R.id.taa_toggle) != null);
        assertTrue(text(row(rows, 0), R.id.taa_text_three).contains("08:30"));
        assertTrue(((CheckedTextView) row(rows, 0).findViewById(R.id.taa_toggle)).isChecked());
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void aRowEditsItsAlarmAndItsToggleSwitchesItOffAndOn() throws Exception {
        PlayServices.status = ConnectionResult.SUCCESS;
        signInWithHomeAndWork();
        final TrafficAlertsAlarm alarm = workToHomeAtHalfPastFive(Calendar.MONDAY);
        assertTrue(alarms.addTrafficAlertsAlarm(alarm));
        final Activity list = open(openFromDrawer(), TrafficAlertsAlarmsActivity.class);
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        await(() -> row(rows, 1) != null && row(rows, 1).findViewById(R.id.taa_toggle) != null);

        // tapping the row opens the alarm with its time and days; the user moves it to 18:30 on Monday and Sunday
        row(rows, 1).performClick();
        final Activity editor = open(shadowOf(list).getNextStartedActivity(), TrafficAlertsAlarmActivity.class);
        assertEquals(main.getString(R.string.tt_mobile_traffic_alerts_alarm_work_to_home), text(editor, R.id.tv_actionbar_title));
        assertEquals("30", text(editor, R.id.txt_minutes));
        Drawer.tapShown(editor, editor.findViewById(R.id.btn_arrow_up_hours), "the hours' up arrow");
        editor.findViewById(R.id.btn_sunday).performClick();
        drainStartedServices();
        editor.findViewById(R.id.btn_confirm_save).performClick();
        assertTrue(editor.isFinishing());
        TrafficAlertsAlarm stored = alarms.getTrafficAlertsAlarm(alarm.getId());
        assertEquals(18, stored.getArrivalHour());
        assertEquals(30, stored.getArrivalMinutes());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.SUNDAY), stored.getDaysOfTheWeek());
        assertEquals(1, alarms.getTrafficAlertsAlarms().size());
        assertTask(alarm, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CONFIGURE);
        // the list shows the new time (in the device's 12- or 24-hour clock)
        await(() -> row(rows, 1) != null && text(row(rows, 1), R.id.taa_text_three).matches(".*(18|06):30.*"));

        // the row's toggle switches it off (its task cancels the alarm) and on again (configures it)
        row(rows, 1).findViewById(R.id.taa_toggle).performClick();
        assertFalse(alarms.getTrafficAlertsAlarm(alarm.getId()).isEnabled());
        assertTask(alarm, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CANCEL);
        await(() -> row(rows, 1) != null && !((CheckedTextView) row(rows, 1).findViewById(R.id.taa_toggle)).isChecked());
        row(rows, 1).findViewById(R.id.taa_toggle).performClick();
        assertTrue(alarms.getTrafficAlertsAlarm(alarm.getId()).isEnabled());
        assertTask(alarm, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CONFIGURE);
        await(() -> row(rows, 1) != null && ((CheckedTextView) row(rows, 1).findViewById(R.id.taa_toggle)).isChecked());
    }

    /**
     * In a week that starts on Sunday the list shows an alarm's Sunday first, and does so again
     * when the user comes back to the list, which shows the rows again; the alarm keeps its days.
     */
    @Test
    @Config(shadows = PlayServices.class, qualifiers = "en-rUS")
    public void aSundayAlarmKeepsItsDaysWhenTheListShowsItAgain() throws Exception {
        PlayServices.status = ConnectionResult.SUCCESS;
        signInWithHomeAndWork();
        assertEquals(Calendar.SUNDAY, Calendar.getInstance().getFirstDayOfWeek());
        final TrafficAlertsAlarm alarm = workToHomeAtHalfPastFive(Calendar.MONDAY, Calendar.SUNDAY);
        assertTrue(alarms.addTrafficAlertsAlarm(alarm));
        final ActivityController<TrafficAlertsAlarmsActivity> screen =
                Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, openFromDrawer()).setup();
        final RecyclerView rows = screen.get().findViewById(R.id.recycler_view);
        await(() -> row(rows, 1) != null && row(rows, 1).findViewById(R.id.taa_toggle) != null);
        assertEquals("Sun, Mon", text(row(rows, 1), R.id.taa_text_two));

        // the user leaves the list and comes back to it
        screen.pause().stop();
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Sun, Mon", text(row(rows, 1), R.id.taa_text_two));

        // switching the alarm off stores it with its days
        row(rows, 1).findViewById(R.id.taa_toggle).performClick();
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.SUNDAY),
                alarms.getTrafficAlertsAlarm(alarm.getId()).getDaysOfTheWeek());
    }

    /** A work-to-home alarm, arriving at 17:30 on the given days. */
    private static TrafficAlertsAlarm workToHomeAtHalfPastFive(Integer... days) {
        final TrafficAlertsAlarm alarm = new TrafficAlertsAlarm();
        alarm.setFavoriteOrigin(FavoriteWrapper.WORK_ID);
        alarm.setFavoriteDestination(FavoriteWrapper.HOME_ID);
        alarm.setFavoriteOriginLatitude(52.3800);
        alarm.setFavoriteOriginLongitude(4.9000);
        alarm.setFavoriteDestinationLatitude(52.3731);
        alarm.setFavoriteDestinationLongitude(4.8922);
        alarm.setArrivalHour(17);
        alarm.setArrivalMinutes(30);
        alarm.setDaysOfTheWeek(new ArrayList<>(Arrays.asList(days)));
        return alarm;
    }

    /** Without home and work the list hands over to the tutorial, whose button takes the user back to where they came from. */
    @Test
    public void theNoHomeWorkTutorialsButtonGoesBack() {
        final Activity list = Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, openFromDrawer()).create().get();
        // it finishes in onCreate (Android then skips onResume)
        assertTrue(list.isFinishing());
        final Activity tutorial = open(shadowOf(list).getNextStartedActivity(), TrafficAlertsAlarmNoHomeWorkTutorialActivity.class);
        final Button addPlaces = tutorial.findViewById(R.id.btn_add_places);
        assertFalse(addPlaces.getText().toString().isEmpty());
        addPlaces.performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    /** Once the user removes home, the list hands over to the tutorial again. */
    @Test
    public void removingHomeLeadsToTheTutorial() throws Exception {
        signInWithHomeAndWork();
        final CloudSynchronizationManager favourites = NavCloudHelper.getInstance(main).getCloudSynchronizationManager();
        favourites.removeFavorite(favourites.getHomeFavorite());
        await(() -> favourites.getFavorites().size() == 1);
        final Activity list = Robolectric.buildActivity(TrafficAlertsAlarmsActivity.class, openFromDrawer()).create().get();
        assertTrue(list.isFinishing());
        open(shadowOf(list).getNextStartedActivity(), TrafficAlertsAlarmNoHomeWorkTutorialActivity.class);
    }

    /**
     * The device's Play services as the Play services library reports them: the library's own
     * check (on this host: no Play Store, so SERVICE_INVALID) unless a test installs them.
     */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServices {
        static Integer status;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return status != null ? status
                    : reflector(Direct.class).isGooglePlayServicesAvailable(context, minimumVersion);
        }

        @ForType(GooglePlayServicesUtilLight.class)
        interface Direct {
            @Static
            @org.robolectric.util.reflector.Direct
            int isGooglePlayServicesAvailable(Context context, int minimumVersion);
        }
    }

    private static View row(RecyclerView rows, int position) {
        final RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private void signInWithHomeAndWork() throws Exception {
        final String email = "editor" + System.nanoTime() + "@example.com";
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
    }

    /** The GCM stand-in starts the alarm's configure service with the action asked for, and nothing more. */
    private void assertTask(TrafficAlertsAlarm alarm, int action) {
        ShadowLooper.idleMainLooper();
        final Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no task started", task);
        assertEquals(TrafficAlertsAlarmConfigureService.class.getName(), task.getComponent().getClassName());
        assertEquals("TrafficAlertsAlarmConfigureService_" + alarm.getId(), task.getStringExtra("tag"));
        final Bundle extras = task.getBundleExtra("extras");
        assertEquals(action, extras.getInt(TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static void drainStartedServices() {
        ShadowLooper.idleMainLooper();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // tasks scheduled before the user's action
        }
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent openFromDrawer() {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's requests to the system (location permission)
        }
        Drawer.tap(main, R.string.tt_mobile_menu_traffic_checker);
        return shadowOf(main).getNextStartedActivity();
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
