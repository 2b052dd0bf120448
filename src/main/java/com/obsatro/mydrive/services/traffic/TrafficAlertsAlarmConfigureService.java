package com.obsatro.mydrive.services.traffic;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * It configures or cancels the Android alarm of a given traffic alert alarm.
 * </p>
 * <p>
 *     Runs as a {@link com.google.android.gms.gcm.GcmTaskService}.
 * </p>
 */
@Log(tag = "TrafficAlertsAlarmConfigureService")
public class TrafficAlertsAlarmConfigureService extends GcmTaskService {

    /**
     * Integer extra that selects the action. A bundle without this key reads as 0 and is treated
     * as configure.
     */
    public static final String EXTRA_ALARM_ACTION = "EXTRA_ALARM_ACTION";

    public static final int EXTRA_ALARM_ACTION_CONFIGURE = 0;

    public static final int EXTRA_ALARM_ACTION_CANCEL = 1;

    /**
     * 30 minutes = 1,800,000 ms, which fits in an int. The alarm goes off this long before the
     * computed departure time.
     */
    public static final int TIME_BEFORE_DEPARTURE_MILLIS = (int)TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);

    /**
     * 30 seconds = 30,000 ms. This is how long onRunTask blocks waiting for a route callback
     * before giving up with RESULT_RESCHEDULE.
     */
    private static final int SERVER_TIMEOUT_IN_MILLIS = (int)TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    private MyDriveServices mMyDriveServices;

    @Override
    public void onCreate() {
        super.onCreate();
        mMyDriveServices = new MyDriveServices(this);
    }

    /**
     * Replaces the services created in onCreate. Whatever is set here is used for route planning
     * and the database lookups.
     */
    void setMyDriveServices(MyDriveServices myDriveServices) {
        mMyDriveServices = myDriveServices;
    }

    @Override
    public void onInitializeTasks() {
        // This method is called every time the app updates.
        Logger.d("onInitializeTasks() This method is called every time the app updates.");

        super.onInitializeTasks();

        // The event is announced as a broadcast. No alarm or task is touched here.
        Intent initializeIntent = new Intent();
        initializeIntent.setAction("com.obsatro.mydrive.traffic.action.ON_INITIALIZE_TASKS");
        sendBroadcast(initializeIntent);
    }

    /**
     * <p>
     *     It executes task: it first deletes the previous scheduled check traffic, previous
     *     android alarm and notification and then, for the configure action, re-creates and
     *     schedules a new alarm.
     * </p>
     * The traffic alerts alarm is read from the task extras, and EXTRA_ALARM_ACTION
     * can have only two values: configure or cancel.
     */
    @Override
    public int onRunTask(TaskParams taskParams) {

        Bundle bundleExtras = taskParams.getExtras();

        // This is the alarm as it was when the task was scheduled, rebuilt from the task extras.
        // It can differ from the database copy by the time the task runs.
        TrafficAlertsAlarm trafficAlertsAlarm = new TrafficAlertsAlarm(bundleExtras);
        String tag = taskParams.getTag();
        int alarmAction = bundleExtras.getInt(EXTRA_ALARM_ACTION);

        Logger.d("onRunTask() starting task action: " + alarmAction + ", tag: " + tag);

        // Cancel always (existent) android alarm and (possible) previous scheduled check traffic task
        cancelAndroidAlarm(tag, trafficAlertsAlarm);
        // This runs for both actions, so configure always starts from zero. That means no Android
        // alarm, no pending tag or tag_now check-traffic task, and no error notification.
        cancelCheckTrafficTask(taskParams.getTag());
        cancelNotification(trafficAlertsAlarm);

        if(EXTRA_ALARM_ACTION_CONFIGURE == alarmAction) {

            TrafficAlertsAlarm trafficAlertsAlarmFromDB = getTrafficAlertsAlarm(trafficAlertsAlarm.getId());

            // A missing row or a later edit fails the comparison. The task then ends with
            // RESULT_FAILURE so it is not retried, because each edit schedules its own task under
            // the same tag.
            if(!trafficAlertsAlarm.equals(trafficAlertsAlarmFromDB)) {
                Logger.d("onRunTask() TAA does not exists any more or it has been edited. Exiting.");
                return GcmNetworkManager.RESULT_FAILURE;
            }

            // Configure android alarm
            return configureAndroidAlarm(tag, trafficAlertsAlarm);

        } else {

            // Nothing else to do.
            return GcmNetworkManager.RESULT_SUCCESS;
        }
    }

    /**
     * <p>
     *     It plans the route of the given traffic alert alarm to get the travel time and sets
     *     the Android alarm before the departure time.
     * </p>
     * <p>
     *     This method is synchronous, it waits to be notified by the route callbacks.
     * </p>
     * @return GcmNetworkManager.RESULT_SUCCESS, RESULT_RESCHEDULE or RESULT_FAILURE
     */
    int configureAndroidAlarm(final String tag, final TrafficAlertsAlarm trafficAlertsAlarm) {
        final MADCoordinates favoriteOriginCoordinates = trafficAlertsAlarm.getFavoriteOriginCoordinates();
        final MADCoordinates favoriteDestinationCoordinates = trafficAlertsAlarm.getFavoriteDestinationCoordinates();
        final int arrivalHour = trafficAlertsAlarm.getArrivalHour();
        final int arrivalMinutes = trafficAlertsAlarm.getArrivalMinutes();

        // This result is returned when no callback stores a result before the wait ends, or when
        // the wait is interrupted.
        int res = GcmNetworkManager.RESULT_RESCHEDULE;

        // The callbacks write to this map and this thread reads it. It is keyed by tag, and its
        // monitor carries the wait/notify handshake.
        final Map<String, Integer> resultMap = new HashMap<>();

        // Calculate arrivalTime, base + 7 days
        Calendar arrivalTimeCal = Calendar.getInstance();
        arrivalTimeCal.set(Calendar.HOUR_OF_DAY, arrivalHour);
        arrivalTimeCal.set(Calendar.MINUTE, arrivalMinutes);
        arrivalTimeCal.add(Calendar.DAY_OF_YEAR, 7);
        final Date arrivalTime = arrivalTimeCal.getTime();

        RouteManager.RouteCallbacks routeCallback = new RouteManager.RouteCallbacks() {
            @Override
            public void onRoutePlanningStart() {
                //ignore
            }

            @Override
            public void onRouteUpdated(GorRouteResponse response) {

                // Route planning can outlast an edit or removal, so the database is checked again
                // before any alarm is set.
                if(!trafficAlertsAlarm.equals(getTrafficAlertsAlarm(trafficAlertsAlarm.getId()))) {
                    Logger.d("onRouteUpdated() TAA does not exists any more or it has been edited. Exiting.");
                    notifyFailure(tag);
                    return;
                }

                int travelTime = 0;
                try {
                    // Integer division truncates, so 1,799 s becomes 29 minutes. A null response
                    // or a null or empty itinerary list ends the task as a failure.
                    travelTime = response.getItineraries().get(0).getDurationInSeconds() / 60;
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    notifyFailure(tag);
                    return;
                }
                Logger.d("onRouteUpdated() travelTime is: " + travelTime);

                // Set alarm to go off with the following rule:
                // Start the alert branch after (ArrivalTime - TravelTime - 30 min.)
                Calendar alarmTimeCal = Calendar.getInstance();
                alarmTimeCal.set(Calendar.HOUR_OF_DAY, arrivalHour);
                alarmTimeCal.set(Calendar.MINUTE, arrivalMinutes);
                alarmTimeCal.add(Calendar.MINUTE, -travelTime);
                alarmTimeCal.add(Calendar.MILLISECOND, -TIME_BEFORE_DEPARTURE_MILLIS);
                if (alarmTimeCal.getTimeInMillis() < System.currentTimeMillis()) {
                    alarmTimeCal.add(Calendar.DAY_OF_YEAR, 1);
                }

                // Set Android alarm
                setAndroidAlarm(tag, trafficAlertsAlarm, travelTime, alarmTimeCal.getTimeInMillis());
                // The result is stored before the route plan is reset.
                notifySuccess(tag);
                mMyDriveServices.getRouteManager().resetRoutePlan();
            }

            @Override
            public void onRouteCleared() {
                Logger.d("onRouteCleared()");
            }

            @Override
            public void onRouteStopUpdated(int stopIndex, boolean isLast) {
                //ignore
            }

            @Override
            public void onError(int error) {
                Logger.d("onError()");
                // A connection-error notification is shown under id + 100, and the task asks to be
                // rescheduled.
                notificationError(trafficAlertsAlarm);
                notifyReschedule(tag);
            }

            @Override
            public void onRoutePlanningStopped() {
                //ignore
            }

            @Override
            public void onWayPointsChanged(List<GorWayPoint> wayPoints) {
                //ignore
            }

            // The put and the notify happen under the same lock the waiter holds, so the value is
            // visible once the waiter wakes.
            private void notifySuccess(String tag) {
                synchronized (resultMap) {
                    resultMap.put(tag, GcmNetworkManager.RESULT_SUCCESS);
                    resultMap.notify();
                }
            }

            private void notifyFailure(String tag) {
                synchronized (resultMap) {
                    resultMap.put(tag, GcmNetworkManager.RESULT_FAILURE);
                    resultMap.notify();
                }
            }

            private void notifyReschedule(String tag) {
                synchronized (resultMap) {
                    resultMap.put(tag, GcmNetworkManager.RESULT_RESCHEDULE);
                    resultMap.notify();
                }
            }
        };

        // Results come back only through routeCallback. This method then blocks below until a
        // result arrives or the timeout passes.
        mMyDriveServices.getRouteManager().planRoute(favoriteOriginCoordinates,
                favoriteDestinationCoordinates,
                false,
                null,
                arrivalTime,
                RoutingQueryBuilder.ComputeTravelTime.NONE,
                0,
                routeCallback,
                new RouteOptionsModel());

        try {
            synchronized (resultMap) {
                Logger.d("configureAndroidAlarm() Let's wait for a reply from the server.");
                // This waits up to getServerTimeOut() ms and releases the lock while waiting, until
                // a result is stored for this tag; one stored before the wait began is found at once.
                final long deadline = System.currentTimeMillis() + getServerTimeOut();
                long remaining = getServerTimeOut();
                while (!resultMap.containsKey(tag) && remaining > 0) {
                    resultMap.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                Integer result = resultMap.get(tag);
                if (result != null) {
                    // This log line does not tell failure apart from reschedule.
                    Logger.d("configureAndroidAlarm() done waiting, there is a result: " + (result == GcmNetworkManager.RESULT_SUCCESS ? "SUCCESS" : "RESCHEDULE/FAILURE"));
                    res = result.intValue();
                } else {
                    Logger.d("configureAndroidAlarm() done waiting, there is no result :( RESULT_RESCHEDULE.");
                }
            }
        } catch (InterruptedException e) {
            Logger.d("configureAndroidAlarm() done waiting, thread has been interrupted. RESULT_RESCHEDULE.");
        }

        return res;
    }

    TrafficAlertsAlarm getTrafficAlertsAlarm(long id) {
        return mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(id);
    }

    /**
     * Gets the android {@link PendingIntent} that corresponds to the given traffic alert alarm.
     */
    private PendingIntent getPendingIntent(TrafficAlertsAlarm trafficAlertsAlarm, int travelTime) {
        // The PendingIntent is identified by component, data URI and request code 0, so each alarm
        // id gets its own. Extras are not part of the match, and FLAG_UPDATE_CURRENT overwrites
        // them on an existing one.
        final Intent intent = new Intent(this, TrafficAlertsAlarmCheckTrafficReceiver.class);
        intent.setData(Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI, Long.toString(trafficAlertsAlarm.getId())));
        intent.putExtras(trafficAlertsAlarm.toBundle());
        intent.putExtra("EXTRA_ALARM_TRAVEL_TIME", travelTime);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Schedules the given traffic alerts alarm.
     */
    private void setAndroidAlarm(String tag, TrafficAlertsAlarm trafficAlertsAlarm, int travelTime, long timeMills) {
        Logger.d("setAndroidAlarm() tag: " + tag);
        PendingIntent pi = getPendingIntent(trafficAlertsAlarm, travelTime);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Configure repeating alarm every 24 hours.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeMills, AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Cancels the Android alarm of the given traffic alerts alarm.
     */
    void cancelAndroidAlarm(String tag, TrafficAlertsAlarm trafficAlertsAlarm) {
        Logger.d("cancelAndroidAlarm() tag: " + tag);
        // Extras do not affect matching, so the travel time passed here does not change which
        // alarm is cancelled.
        PendingIntent pi = getPendingIntent(trafficAlertsAlarm, -1);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * Cancels the check traffic tasks of the given tag.
     */
    void cancelCheckTrafficTask(String tag) {
        Logger.d("cancelCheckTrafficTask() tag: " + tag);
        // Deletes both the tag and the tag_now tasks:
        new NetworkTaskManagerImpl(this).cancelTask(tag, TrafficAlertsAlarmCheckTrafficService.class);
        Logger.d("cancelCheckTrafficTask() tag: " + tag + "_now");
        new NetworkTaskManagerImpl(this).cancelTask(tag + "_now", TrafficAlertsAlarmCheckTrafficService.class);
    }

    /**
     * It returns the amount of time to wait for a reply after the planRoute call.
     */
    long getServerTimeOut() {
        // This is package-private, so the wait length can be changed by overriding it.
        return SERVER_TIMEOUT_IN_MILLIS;
    }

    /**
     * One builder is reused for every error notification of this service instance.
     */
    private NotificationCompat.Builder mBuilder;
    private void notificationError(TrafficAlertsAlarm taa) {

        if(mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(this);
        }

        if(FavoriteWrapper.WORK_ID.equals(taa.getFavoriteDestination())) {
            mBuilder.setSmallIcon(R.drawable.ic_work_traffic_notification_transparent);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_home_traffic_notification_transparent);
        }

        mBuilder.setContentTitle(this.getString(R.string.tt_mobile_traffic_alerts_alarm_notification_title));

        // The same text is used whatever the destination; only the icon depends on it.
        String connectionError = this.getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_home);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        mBuilder.setContentText(connectionError);
        bigTextStyle.bigText(connectionError);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setColor(this.getResources().getInteger(R.integer.tt_mobile_traffic_alerts_alarm_notification_background));
        mBuilder.setWhen(System.currentTimeMillis());

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is the alarm id + 100 cast to int, so id 7 gives 107.
        // cancelNotification in both classes must use the same formula.
        notificationManager.notify((int)(taa.getId() + TrafficAlertsAlarmCheckTrafficService.NOTIFICATION_BASE), mBuilder.build());
    }

    /**
     * Cancels the notification of the given traffic alerts alarm.
     */
    void cancelNotification(TrafficAlertsAlarm trafficAlertsAlarm) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int)(trafficAlertsAlarm.getId() + TrafficAlertsAlarmCheckTrafficService.NOTIFICATION_BASE));
    }
}
