package com.obsatro.mydrive.services.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.services.MyDriveServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/** Traffic alerts and the map's plan-route action through the real app and the stand-in servers. */
@RunWith(StartApp.WithStubServers.class)
public class TrafficAlertsAndRouteJobsTest {

    private Context app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
    }

    @Test
    public void anAddedAlarmIsConfiguredCheckedAndNotifies() throws Exception {
        // arrive in 20 minutes today, a kilometre across Amsterdam
        Calendar arrival = Calendar.getInstance();
        arrival.add(Calendar.MINUTE, 20);
        TrafficAlertsAlarm alarm = new TrafficAlertsAlarm();
        alarm.setFavoriteOrigin(UUID.randomUUID());
        alarm.setFavoriteDestination(UUID.randomUUID());
        alarm.setFavoriteOriginLatitude(52.3731);
        alarm.setFavoriteOriginLongitude(4.8922);
        alarm.setFavoriteDestinationLatitude(52.3800);
        alarm.setFavoriteDestinationLongitude(4.9000);
        alarm.setArrivalHour(arrival.get(Calendar.HOUR_OF_DAY));
        alarm.setArrivalMinutes(arrival.get(Calendar.MINUTE));
        alarm.setDaysOfTheWeek(Collections.singletonList(arrival.get(Calendar.DAY_OF_WEEK)));
        alarm.setEnabled(true);
        TrafficAlertsAlarmManager manager = new MyDriveServices(app).getTrafficAlertsAlarmManager();
        assertTrue(manager.addTrafficAlertsAlarm(alarm));
        try {
            configuredCheckedAndNotified();
        } finally {
            // the app's database outlives the test
            manager.removeTrafficAlertsAlarm(alarm);
        }
    }

    private void configuredCheckedAndNotified() throws Exception {
        // the configure task plans the route and sets the Android alarm
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PendingIntent check = null;
        for (int i = 0; i < 100 && check == null; i++) {
            runStartedServices();
            for (ShadowAlarmManager.ScheduledAlarm due : alarms.getScheduledAlarms()) {
                if (shadowOf(due.operation).getSavedIntent().getComponent().getClassName()
                        .equals(TrafficAlertsAlarmCheckTrafficReceiver.class.getName())) {
                    check = due.operation;
                }
            }
        }
        assertNotNull("the alarm was not configured", check);
        // it is due already (departure is less than 30 minutes away): it goes off, its receiver
        // schedules the check, which plans again and notifies
        check.send();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            runStartedServices();
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        String text = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        // the stand-in routes without traffic delay: the travel time shows with no delay part
        assertTrue(text, text.startsWith(app.getString(R.string.tt_favorite_work) + ": "));
        assertTrue(text, !text.contains("("));
    }

    @Test
    public void theMarkersPlanRouteActionPlansARoute() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.365);
        here.setLongitude(4.86);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = find(main.findViewById(android.R.id.content), MapView.class);
        float x = mapView.getWidth() / 3f;
        float y = mapView.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        View route = null;
        for (int i = 0; i < 100 && (route == null || !route.isEnabled() || route.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            route = main.findViewById(R.id.b_action_route);
        }
        assertNotNull(route);
        route.performClick();
        ViewGroup summary = null;
        for (int i = 0; i < 200 && (summary == null || summary.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            summary = main.findViewById(R.id.tt_route_panel);
        }
        assertNotNull("no route panel", summary);
        assertTrue("no route summary", summary.getChildCount() > 0);
        assertTrue(summary.isShown());
    }

    /** Plays Android's part: a service the GCM stand-in starts is created and handed its intent. */
    private void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started;
        while ((started = shadowOf((Application) app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
