/*
 * Runs the scheduled one-off tasks that set up or tear down the daily Android alarm of one traffic
 * alerts alarm. Every run first clears that alarm's existing Android alarm, its check-traffic
 * tasks and its error notification. A configure run then checks the task's copy of the alarm
 * against the stored one and plans a route. It blocks on a map local to the call until a route
 * callback records a result, and from the travel time it sets a daily wake-up alarm that
 * broadcasts to TrafficAlertsAlarmCheckTrafficReceiver. The int each run returns tells
 * GcmNetworkManager whether the task is done, dropped or retried.
 */
package com.obsatro.mydrive.traffic;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.obsatro.mydrive.MyDriveServices;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.mvp.R;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log (tag = "TrafficAlertsAlarmConfigureService")
public class TrafficAlertsAlarmConfigureService extends GcmTaskService {

    // Bundle key for a run's action, with the two constants below as values. A bundle without the
    // key reads as 0 through Bundle.getInt, which is CONFIGURE.
    public static final String EXTRA_ALARM_ACTION = "EXTRA_ALARM_ACTION";
    public static final int EXTRA_ALARM_ACTION_CONFIGURE = 0;
    public static final int EXTRA_ALARM_ACTION_CANCEL = 1;

    // 30 minutes is 1,800,000 ms, the lead time subtracted from the alarm's trigger time on top of
    // the travel time.
    public static final int TIME_BEFORE_DEPARTURE_MILLIS = (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);

    /*
     * 0 = SUCCESS, there was a reply from the server with a valid travel time and the alarm is set.
     * 2 = FAILURE, the TrafficAlertsAlarm no longer exists or was edited, or the reply has no travel time.
     * 1 = RESCHEDULE, a task will try again later: route error, server timeout or interruption.
     */

    private static final int SERVER_TIMEOUT_IN_MILLIS = (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    // Supplies the route manager and the alarms manager. It is created in onCreate and can be
    // replaced through setMyDriveServices before a task runs.
    @SuppressWarnings ("FieldCanBeLocal")
    private MyDriveServices mMyDriveServices;

    // Created on the first error notification and reused afterwards, so settings from earlier
    // calls stay on it until they are overwritten.
    private NotificationCompat.Builder mBuilder;

    @Override
    public void onCreate () {
        super.onCreate();
        mMyDriveServices = new MyDriveServices(this);
    }

    // Replaces the instance made in onCreate, and later task runs use the new one.
    void setMyDriveServices (final MyDriveServices myDriveServices) {
        mMyDriveServices = myDriveServices;
    }

    // GcmTaskService calls this when the scheduler has dropped this service's tasks, as after an
    // app update. No task is rescheduled here; the event is only announced by a broadcast with the
    // action below.
    @Override
    public void onInitializeTasks () {
        Logger.d("onInitializeTasks() This method is called every time the app updates.");
        super.onInitializeTasks();

        Intent intent = new Intent();
        intent.setAction("com.obsatro.mydrive.traffic.action.ON_INITIALIZE_TASKS");
        sendBroadcast(intent);
    }

    // GcmTaskService calls this on a background thread, and a configure run may block it for up to
    // getServerTimeOut while waiting for a route reply.
    @Override
    public int onRunTask (@NonNull final TaskParams taskParams) {
        Bundle extras = taskParams.getExtras();
        // The alarm is rebuilt from the task extras, so it is the copy taken when the task was
        // scheduled, not what is stored now.
        final TrafficAlertsAlarm trafficAlertsAlarm = new TrafficAlertsAlarm(extras);
        final String tag = taskParams.getTag();
        final int action = extras.getInt(EXTRA_ALARM_ACTION);

        Logger.d("onRunTask() starting task action: " + action + ", tag: " + tag);

        // The cleanup runs for every action. A cancel run needs nothing more, and a configure run
        // starts with no alarm, task or notification left for this id.
        cancelAndroidAlarm(tag, trafficAlertsAlarm);
        cancelCheckTrafficTask(taskParams.getTag());
        cancelNotification(trafficAlertsAlarm);

        switch (action) {
            case EXTRA_ALARM_ACTION_CONFIGURE:
                // The check fails both when the stored alarm is gone and when it differs from the
                // scheduled copy.
                if (!trafficAlertsAlarm.equals(getTrafficAlertsAlarm(trafficAlertsAlarm.getId()))) {
                    Logger.d("onRunTask() TAA does not exists any more or it has been edited. Exiting.");
                    return GcmNetworkManager.RESULT_FAILURE;
                } else {
                    return configureAndroidAlarm(tag, trafficAlertsAlarm);
                }
            case EXTRA_ALARM_ACTION_CANCEL:
                return GcmNetworkManager.RESULT_SUCCESS;
            // An unknown action is treated like a cancel: the cleanup above has already run, and
            // the task ends as SUCCESS.
            default:
                return GcmNetworkManager.RESULT_SUCCESS;
        }
    }

    // Starts route planning and then blocks until a callback stores a result under tag in
    // resultMap, or until the server timeout passes. A timeout or an interrupt gives RESCHEDULE.
    // resultMap is created per call, so only this call's callbacks write to it.
    @SuppressWarnings ("unchecked")
    int configureAndroidAlarm (@NonNull final String tag,
                               @NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        final MADCoordinates favoriteOriginCoordinates = trafficAlertsAlarm.getFavoriteOriginCoordinates();
        final MADCoordinates favoriteDestinationCoordinates = trafficAlertsAlarm.getFavoriteDestinationCoordinates();
        final int arrivalHour = trafficAlertsAlarm.getArrivalHour();
        final int arrivalMinutes = trafficAlertsAlarm.getArrivalMinutes();
        final Map<String, Integer> resultMap = new HashMap<>();

        // The route time is the arrival hour and minute seven days ahead, with seconds and
        // milliseconds left at their current values. For example, a run on Monday 14:10 with
        // arrival 09:00 gives next Monday 09:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, arrivalHour);
        calendar.set(Calendar.MINUTE, arrivalMinutes);
        calendar.add(Calendar.DAY_OF_YEAR, 7);

        mMyDriveServices.getRouteManager().planRoute(
                favoriteOriginCoordinates,
                favoriteDestinationCoordinates,
                false,
                null,
                calendar.getTime(),
                RoutingQueryBuilder.ComputeTravelTime.NONE,
                0,
                new RouteManager.RouteCallbacks() {
                    @Override
                    public void onRouteUpdated (final GorRouteResponse routeResponse) {
                        // The stored alarm is read again here because it may have been deleted or
                        // edited while the route was being planned.
                        final TrafficAlertsAlarm dbAlarm = getTrafficAlertsAlarm(trafficAlertsAlarm.getId());
                        if (!trafficAlertsAlarm.equals(dbAlarm)) {
                            Logger.d("onRouteUpdated() TAA does not exists any more or it has been edited. Exiting.");
                            notifyFailure(tag);
                        } else {
                            int travelTime;
                            try {
                                // Whole minutes, truncated: 1,799 s gives 29. A null response or
                                // itinerary list, or an empty one, ends up as FAILURE.
                                travelTime = routeResponse.getItineraries().get(0).getDurationInSeconds() / 60;
                            } catch (final NullPointerException | IndexOutOfBoundsException e) {
                                notifyFailure(tag);
                                return;
                            }
                            Logger.d("onRouteUpdated() travelTime is: " + travelTime);

                            // Trigger = today's arrival time - travel time - 30 min. Arrival 09:00
                            // with 25 min travel gives 08:05. A time already past today moves to
                            // tomorrow, and the alarm then repeats daily.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, arrivalHour);
                            calendar.set(Calendar.MINUTE, arrivalMinutes);

                            calendar.add(Calendar.MINUTE, -travelTime);
                            calendar.add(Calendar.MILLISECOND, -TIME_BEFORE_DEPARTURE_MILLIS);
                            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            // The travel time goes into the broadcast intent's extras. Each daily
                            // firing carries this measured value until the next configure run
                            // replaces it.
                            setAndroidAlarm(tag, trafficAlertsAlarm, travelTime, calendar.getTimeInMillis());
                            notifySuccess(tag);

                            // The route plan is reset only on this success path.
                            mMyDriveServices.getRouteManager().resetRoutePlan();
                        }
                    }

                    @Override
                    public void onWayPointsChanged (final List<GorWayPoint> wayPointList) {}

                    @Override
                    public void onRouteStopUpdated (final int duration, final boolean isSuccess) {

                    }

                    @Override
                    public void onRouteCleared () {
                        Logger.d("onRouteCleared()");
                    }

                    @Override
                    public void onError (final int errorCode) {
                        Logger.d("onError()");
                        notificationError(trafficAlertsAlarm);
                        notifyReschedule(tag);
                    }

                    @Override
                    public void onRoutePlanningStart () {

                    }

                    @Override
                    public void onRoutePlanningStopped () {

                    }

                    // The result goes into the map as well as being signalled. A reply that
                    // arrives before the wait starts is found without waiting.
                    private void notifySuccess (final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_SUCCESS);
                            resultMap.notify();
                        }
                    }

                    private void notifyFailure (final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_FAILURE);
                            resultMap.notify();
                        }
                    }

                    private void notifyReschedule (final String tag) {
                        synchronized (resultMap) {
                            resultMap.put(tag, GcmNetworkManager.RESULT_RESCHEDULE);
                            resultMap.notify();
                        }
                    }
                },
                new RouteOptionsModel());
        try {
            synchronized (resultMap) {
                Logger.d("configureAndroidAlarm() Let's wait for a reply from the server.");
                final long deadline = System.currentTimeMillis() + getServerTimeOut();
                long remaining = getServerTimeOut();
                // The map is checked again after every wakeup, and each wait lasts only for the
                // time left before the deadline. An early or spurious wakeup therefore neither
                // ends the wait nor stretches it past the timeout. Stopping once remaining is 0 or
                // less also keeps wait(0) from being called, since wait(0) blocks with no limit.
                while (!resultMap.containsKey(tag) && remaining > 0) {
                    resultMap.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                final Integer result = resultMap.get(tag);
                if (result != null) {
                    Logger.d("configureAndroidAlarm() done waiting, there is a result: " + (result == GcmNetworkManager.RESULT_SUCCESS ? "SUCCESS" : "RESCHEDULE/FAILURE"));
                    return result;
                } else {
                    Logger.d("configureAndroidAlarm() done waiting, there is no result :( RESULT_RESCHEDULE.");
                }
            }
        } catch (final InterruptedException e) {
            Logger.d("configureAndroidAlarm() done waiting, thread has been interrupted. RESULT_RESCHEDULE.");
        }
        return GcmNetworkManager.RESULT_RESCHEDULE;
    }

    // Returns the stored copy of the alarm, which is compared with the task's copy to detect
    // deletion or edits.
    TrafficAlertsAlarm getTrafficAlertsAlarm (final long id) {
        return mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(id);
    }

    // Each alarm id gets its own data URI, e.g. id 7 gives CONTENT_URI/7. PendingIntent matching
    // compares the intent's data and component but not its extras, so calls for the same id return
    // the same PendingIntent. FLAG_UPDATE_CURRENT puts the extras given here into it, and
    // cancelAndroidAlarm can pass -1 as travel time and still match.
    private PendingIntent getPendingIntent (@NonNull final TrafficAlertsAlarm trafficAlertsAlarm,
                                            final int travelTime) {
        final Intent intent = new Intent(this, TrafficAlertsAlarmCheckTrafficReceiver.class);
        intent.setData(Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI, Long.toString(trafficAlertsAlarm.getId())));
        intent.putExtras(trafficAlertsAlarm.toBundle());
        intent.putExtra("EXTRA_ALARM_TRAVEL_TIME", travelTime);

        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // The trigger argument is wall-clock epoch milliseconds from Calendar.getTimeInMillis.
    // RTC_WAKEUP wakes the device, and setInexactRepeating lets the system shift each daily
    // firing, so it can come after the computed time.
    private void setAndroidAlarm (@NonNull final String tag,
                                  @NonNull final TrafficAlertsAlarm trafficAlertsAlarm,
                                  final int travelTime,
                                  final long calculatedTimeMilisInSeconds) {
        Logger.d("setAndroidAlarm() tag: " + tag);
        final PendingIntent pendingIntent = getPendingIntent(trafficAlertsAlarm, travelTime);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calculatedTimeMilisInSeconds, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // Cancelling the matching PendingIntent removes the repeating alarm that setAndroidAlarm set
    // for this id. When no such alarm exists, nothing changes.
    void cancelAndroidAlarm (@NonNull final String tag,
                             @NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        Logger.d("cancelAndroidAlarm() tag: " + tag);
        final PendingIntent pendingIntent = getPendingIntent(trafficAlertsAlarm, -1);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    // Two check-traffic tasks can exist for one alarm, one under tag and one under tag + "_now";
    // both are cancelled.
    void cancelCheckTrafficTask (@NonNull final String tag) {
        Logger.d("cancelCheckTrafficTask() tag: " + tag);
        NetworkTaskManagerImpl networkTaskManager = new NetworkTaskManagerImpl(this);
        networkTaskManager.cancelTask(tag, TrafficAlertsAlarmCheckTrafficService.class);
        Logger.d("cancelCheckTrafficTask() tag: " + tag + "_now");
        networkTaskManager = new NetworkTaskManagerImpl(this);
        networkTaskManager.cancelTask(tag + "_now", TrafficAlertsAlarmCheckTrafficService.class);
    }

    // Returns 30,000 ms, the longest configureAndroidAlarm waits for a route reply. The method is
    // neither private nor static, so a subclass can return another value.
    long getServerTimeOut () {
        return SERVER_TIMEOUT_IN_MILLIS;
    }

    // The notification id is the alarm id + 100, the same id that cancelNotification here and in
    // TrafficAlertsAlarmManagerImpl clears. Posting again with that id replaces an earlier error
    // notification for the same alarm.
    private void notificationError (@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(this);
        }

        // An alarm whose destination is the work favourite gets the work icon; any other
        // destination gets the home icon.
        if (FavoriteWrapper.WORK_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
            mBuilder.setSmallIcon(R.drawable.ic_work_traffic_notification_transparent);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_home_traffic_notification_transparent);
        }

        mBuilder.setContentTitle(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_title));
        final String notificationText = getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_home);
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        mBuilder.setContentText(notificationText);
        bigTextStyle.bigText(notificationText);
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setColor(getResources().getInteger(R.integer.tt_mobile_traffic_alerts_alarm_notification_background));
        mBuilder.setWhen(System.currentTimeMillis());

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify((int) (trafficAlertsAlarm.getId() + 100L), mBuilder.build());
    }

    // Uses the same id formula as notificationError, so id 7 clears notification 107. The long sum
    // is cast to int.
    void cancelNotification (@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel((int) (trafficAlertsAlarm.getId() + 100L));
    }
}
