/*
 * Runs the scheduled traffic checks for one traffic alerts alarm and reports each result as a
 * notification. Each run rebuilds the alarm from the task extras and compares it with the stored
 * alarm; a deleted or edited alarm cancels the running task and its notification. A check runs
 * only while departure is ahead and within TIME_BEFORE_DEPARTURE_MILLIS. During a check,
 * checkTraffic asks the route manager for a route between the alarm's two favorite locations, then
 * blocks on a shared map until a route callback stores a result or 30 seconds pass. The callbacks
 * post the travel time and traffic delay, or a connection error, under a notification id derived
 * from the alarm id.
 */
package com.obsatro.mydrive.services.traffic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Log(tag = "TrafficAlertsAlarmCheckTrafficService")
public class TrafficAlertsAlarmCheckTrafficService extends GcmTaskService {

    public static final String EXTRA_ALARM_ACTION = "EXTRA_ALARM_ACTION";

    public static final String EXTRA_ALARM_DEPARTURE_TIME = "EXTRA_ALARM_DEPARTURE_TIME";

    /**
     * This is also the value Bundle.getInt returns when the action key is missing, so extras
     * without an action still run the traffic check.
     */
    public static final int EXTRA_ALARM_ACTION_CHECK_TRAFFIC = 0;

    /**
     * Added to the alarm id to form the notification id, so alarm 7 uses 107 both when posting and
     * when cancelling.
     */
    static final int NOTIFICATION_BASE = 100;

    /**
     * Appended to the per-alarm tag of the one-off task so that its tag differs from the periodic
     * task's tag.
     */
    public static final String TAG_NOW_SUFFIX = "_now";

    /**
     * 30 seconds, or 30000 ms: the longest time checkTraffic waits for a route result.
     */
    private static final int SERVER_TIMEOUT_IN_MILLIS =
            (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    /**
     * Passed as both delays to mean the route could not be read; notification() then shows the
     * connection error text.
     */
    private static final int TRAVEL_TIME_INVALID = -1;

    private NotificationManager mNotificationManager;

    /**
     * Created on the first notification and reused afterwards, so the icon, text, style and intent
     * are overwritten on each call.
     */
    private NotificationCompat.Builder mBuilder;

    private MyDriveServices mMyDriveServices;

    @Override
    public void onCreate() {
        super.onCreate();

        mMyDriveServices = new MyDriveServices(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Replaces the services created in onCreate, which changes where alarms and routes are read
     * from for this instance.
     */
    void setMyDriveServices(final MyDriveServices myDriveServices) {
        mMyDriveServices = myDriveServices;
    }

    @Override
    public int onRunTask(final TaskParams taskParams) {
        final Bundle bundle = taskParams.getExtras();
        TrafficAlertsAlarm alarm = new TrafficAlertsAlarm(bundle);
        // If the alarm does not exists any more or has been edited, then ignore the event
        if (!alarm.equals(getTrafficAlertsAlarm(alarm.getId()))) {
            Logger.d("onRunTask() TAA does not exists any more "
                    + "or it has been edited. Exiting.");
            // It has been deleted, then remove the periodic task
            cancelCheckTrafficTask(taskParams.getTag());
            cancelNotification(alarm);
            return GcmNetworkManager.RESULT_FAILURE;
        }
        final String tag = taskParams.getTag();
        final int action = bundle.getInt(EXTRA_ALARM_ACTION);
        Logger.d("onRunTask() starting task action: " + action + ", tag: " + tag);
        switch (action) {
            case EXTRA_ALARM_ACTION_CHECK_TRAFFIC:
                // Check the traffic only while the departure time is near and still ahead
                final long departureTime = bundle.getLong(EXTRA_ALARM_DEPARTURE_TIME);
                final long now = System.currentTimeMillis();
                // Example: with departure 08:05 and now 07:50, departure is 15 minutes ahead and
                // the check runs if that is within TIME_BEFORE_DEPARTURE_MILLIS; at 08:05 or
                // later, or before the window opens, the task cancels itself instead.
                if (now < departureTime && (departureTime - now)
                        <= TrafficAlertsAlarmConfigureService.TIME_BEFORE_DEPARTURE_MILLIS) {
                    return checkTraffic(tag, alarm);
                }
                // Cancel this task
                Logger.d("onRunTask() checkTraffic, cancel task with tag: " + tag);
                // Cancels the task under this run's own tag, which for the one-off task includes
                // TAG_NOW_SUFFIX, and clears this alarm's notification.
                cancelCheckTrafficTask(taskParams.getTag());
                cancelNotification(alarm);
                return GcmNetworkManager.RESULT_SUCCESS;
            // Any other action succeeds without doing anything.
            default:
                return GcmNetworkManager.RESULT_SUCCESS;
        }
    }

    private TimeOffsetFormatter.FormattedTimeOffset getFormattedTimeOffset(int seconds) {
        return TimeOffsetFormatter.formatTimeOffset(getApplicationContext(), seconds);
    }

    /**
     * Returns the GcmNetworkManager result that a route callback stores under this tag, or
     * RESULT_FAILURE when the wait times out or is interrupted. The calling thread stays blocked
     * until one of these happens.
     */
    int checkTraffic(final String tag, final TrafficAlertsAlarm trafficAlertsAlarm) {
        MADCoordinates origin = trafficAlertsAlarm.getFavoriteOriginCoordinates();
        MADCoordinates destination = trafficAlertsAlarm.getFavoriteDestinationCoordinates();
        // Serves as the lock, the wait condition and the result holder at once, keyed by task tag
        // and shared by the callbacks and the waiting code below.
        final Map<String, Integer> resultMap = new HashMap<>();
        mMyDriveServices.getRouteManager().planRoute(
                origin,
                destination,
                true,
                null,
                null,
                RoutingQueryBuilder.ComputeTravelTime.NONE,
                0,
                new RouteManager.RouteCallbacks() {

                    @Override
                    public void onRoutePlanningStart() {
                    }

                    @Override
                    public void onWayPointsChanged(final List<GorWayPoint> wayPoints) {
                    }

                    @Override
                    public void onRouteUpdated(GorRouteResponse routeResponse) {
                        // Checked again here because the alarm may have been deleted or edited
                        // while the route was being planned.
                        if (!trafficAlertsAlarm.equals(getTrafficAlertsAlarm(trafficAlertsAlarm
                                .getId()))) {
                            Logger.d("onRouteUpdated() TAA does not exists any more "
                                    + "or it has been edited. Exiting.");
                            cancelNotification(trafficAlertsAlarm);
                            notifyFailure(tag);
                            return;
                        }
                        int delayTraffic;
                        int delayTravel;
                        // A null anywhere in the itinerary path, or an empty itinerary list, is
                        // reported like a connection error.
                        try {
                            delayTraffic = routeResponse.getItineraries()
                                    .get(0).getSummary()
                                    .getTrafficDelayInSeconds();
                            delayTravel = routeResponse.getItineraries()
                                    .get(0).getDurationInSeconds();
                        } catch (NullPointerException | IndexOutOfBoundsException e) {
                            notification(trafficAlertsAlarm,
                                    TRAVEL_TIME_INVALID, TRAVEL_TIME_INVALID);
                            notifyFailure(tag);
                            return;
                        }
                        // Shows the first itinerary's duration and traffic delay, reports success
                        // and then clears the plan held by the route manager.
                        notification(trafficAlertsAlarm, delayTraffic, delayTravel);
                        notifySuccess(tag);
                        mMyDriveServices.getRouteManager().resetRoutePlan();
                    }

                    @Override
                    public void onRouteStopUpdated(final int stopIndex,
                                                   final boolean isLast) {
                    }

                    @Override
                    public void onError(int status) {
                        // Any planning error shows the connection error text and reports failure.
                        notification(trafficAlertsAlarm, TRAVEL_TIME_INVALID, TRAVEL_TIME_INVALID);
                        notifyFailure(tag);
                    }

                    @Override
                    public void onRouteCleared() {

                    }

                    @Override
                    public void onRoutePlanningStopped() {

                    }

                    // Each notify helper stores the result under the lock before calling notify(),
                    // so the waiter either finds the key when it enters its loop or is woken after
                    // the key is present.
                    private void notifySuccess(final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_SUCCESS);
                            resultMap.notify();
                        }
                    }

                    private void notifyFailure(final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_FAILURE);
                            resultMap.notify();
                        }
                    }

                    private void notifyReschedule(final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_RESCHEDULE);
                            resultMap.notify();
                        }
                    }
                },
                new RouteOptionsModel());
        int result = GcmNetworkManager.RESULT_FAILURE;
        try {
            synchronized (resultMap) {
                Logger.d("checkTraffic() Let's wait for a reply from the server.");
                // Waits until a result is stored for this tag or the timeout has elapsed.
                final long deadline = System.currentTimeMillis() + getServerTimeOut();
                // remaining is recomputed from a fixed deadline so that repeated or spurious
                // wakeups never stretch the total wait past the timeout; for example, with a 30000
                // ms timeout and a wakeup after 12000 ms with no key, the next wait is at most
                // 18000 ms. The remaining > 0 test also keeps 0 from reaching wait, which would
                // mean waiting with no limit.
                long remaining = getServerTimeOut();
                while (!resultMap.containsKey(tag) && remaining > 0) {
                    resultMap.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                // A key present after the loop is used even if the deadline has also passed; a
                // missing key means the request timed out, and result stays RESULT_FAILURE.
                Integer found = resultMap.get(tag);
                if (found != null) {
                    Logger.d("checkTraffic() done waiting, there is a result: " + ((found
                            == GcmNetworkManager.RESULT_SUCCESS) ? "SUCCESS" : "RESCHEDULE"
                            + "/FAILURE"));
                    result = found;
                } else {
                    Logger.d("checkTraffic() done waiting, there is no result :(" +
                                         " RESULT_FAILURE.");
                }
            }
        } catch (InterruptedException e) {
            Logger.d("checkTraffic() done waiting, thread has been interrupted. " +
                                 "RESULT_FAILURE.");
        }
        return result;
    }

    TrafficAlertsAlarm getTrafficAlertsAlarm(long alarmId) {
        return mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(alarmId);
    }

    /**
     * Builds an immutable PendingIntent for the SHOW_ROUTE action, limited to this package. The
     * alarm id in the data URI makes the intents of different alarms unequal, so each alarm gets
     * its own PendingIntent despite the shared request code 0, and FLAG_UPDATE_CURRENT refreshes
     * its extras.
     */
    private PendingIntent getPendingIntentNotification(TrafficAlertsAlarm alarm) {
        final Intent showRouteIntent = new Intent(
                "com.obsatro.mydrive.traffic.alert.action.SHOW_ROUTE");
        showRouteIntent.setPackage(getPackageName());
        showRouteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showRouteIntent.setData(Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI,
                                                     Long.toString(alarm.getId())));
        return PendingIntent.getActivity(this, 0, showRouteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the task with this tag for this service class through a new task manager.
     */
    void cancelCheckTrafficTask(final String tag) {
        Logger.d("cancelCheckTrafficTask() tag: " + tag);
        new NetworkTaskManagerImpl(this).cancelTask(tag,
                                                    TrafficAlertsAlarmCheckTrafficService.class);
    }

    /**
     * Read twice per wait in checkTraffic, once to set the deadline and once for the first wait
     * length.
     */
    long getServerTimeOut() {
        return SERVER_TIMEOUT_IN_MILLIS;
    }

    /**
     * Posts the alarm's notification, replacing any earlier one with the same id. On Android O and
     * above the builder is tied to a high-importance channel created here; older versions use the
     * builder without a channel. The icon depends on whether the destination is the work favorite,
     * while the text depends on whether it is the home favorite.
     */
    private void notification(final TrafficAlertsAlarm trafficAlertsAlarm,
                              final int delayTraffic,
                              final int delayTravel) {
        if (mBuilder == null) {
            if (MyDriveUtils.isAndroidOAndAbove()) {
                NotificationChannel channel = new NotificationChannel("com.obsatro.mydrive.commons",
                        "TomTom Traffic Checker", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                mBuilder = new NotificationCompat.Builder(this, "com.obsatro.mydrive.commons");
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }
        if (FavoriteWrapper.WORK_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
            mBuilder.setSmallIcon(R.drawable.ic_work_traffic_notification_transparent);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_home_traffic_notification_transparent);
        }
        mBuilder.setContentTitle(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_title));
        // A failed route shows only the connection error text for the destination.
        if (delayTraffic == TRAVEL_TIME_INVALID) {
            if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                setTrafficText(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_home));
            } else {
                setTrafficText(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_work));
            }
        } else {
            // Each time is formatted through TimeOffsetFormatter as a value and its units joined
            // by a space. A zero delay shows only the travel time; otherwise the delay follows in
            // parentheses. For example, delayTravel 1500 and delayTraffic 300 give the destination
            // label, the formatted 1500, and the traffic delay string built from the formatted
            // 300.
            final String travelTime = getFormattedTimeOffset(delayTravel).getTime() + " "
                    + getFormattedTimeOffset(delayTravel).getUnits();
            if (delayTraffic == 0) {
                if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                    setTrafficText(getString(R.string.tt_favorite_home) + ": " + travelTime);
                } else {
                    setTrafficText(getString(R.string.tt_favorite_work) + ": " + travelTime);
                }
            } else {
                final String deltaTime = getFormattedTimeOffset(delayTraffic).getTime() + " "
                        + getFormattedTimeOffset(delayTraffic).getUnits();
                if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                    setTrafficText(getString(R.string.tt_favorite_home) + ": " + travelTime
                            + " (" + getString(R.string.tt_mobile_plan_route_traffic_delay, deltaTime) + ")");
                } else {
                    setTrafficText(getString(R.string.tt_favorite_work) + ": " + travelTime
                            + " (" + getString(R.string.tt_mobile_plan_route_traffic_delay, deltaTime) + ")");
                }
            }
        }
        mBuilder.setContentIntent(getPendingIntentNotification(trafficAlertsAlarm));
        mBuilder.setWhen(System.currentTimeMillis());
        // The int cast produces the same id that cancelNotification computes, so both calls
        // address the same notification.
        mNotificationManager.notify((int) (NOTIFICATION_BASE + trafficAlertsAlarm.getId()), mBuilder.build());
    }

    void cancelNotification(final TrafficAlertsAlarm alarm) {
        mNotificationManager.cancel((int) (NOTIFICATION_BASE + alarm.getId()));
    }

    /**
     * Sets the text both as content text and as big text so that it shows in full when expanded,
     * then applies the background color from resources.
     */
    private void setTrafficText(String text) {
        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        mBuilder.setContentText(text);
        bigStyle.bigText(text);
        mBuilder.setStyle(bigStyle);
        mBuilder.setColor(getResources()
                .getInteger(R.integer.tt_mobile_traffic_alerts_alarm_notification_background));
    }
}
