/*
 * Runs scheduled traffic checks for a traffic alerts alarm as a GCM network task. Each run
 * rebuilds the alarm from the task extras and confirms it still matches the stored alarm. Only
 * inside the window before departure does it plan a route from the origin favorite to the
 * destination favorite. checkTraffic then blocks the task thread on a shared result map until a
 * route callback stores SUCCESS or FAILURE under the task tag, or a 30-second limit passes. The
 * callbacks post or replace one notification per alarm, showing travel time and traffic delay or a
 * connection error text.
 */
package com.obsatro.mydrive.traffic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.obsatro.mydrive.MyDriveServices;
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.mvp.R;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "TrafficAlertsAlarmCheckTrafficService")
public class TrafficAlertsAlarmCheckTrafficService extends GcmTaskService {

    /**
     * Bundle keys read from the task extras in onRunTask. The action selects what the run does,
     * and the departure time, compared with System.currentTimeMillis, bounds the check window.
     */
    public static final String EXTRA_ALARM_ACTION = "EXTRA_ALARM_ACTION";
    public static final String EXTRA_ALARM_DEPARTURE_TIME = "EXTRA_ALARM_DEPARTURE_TIME";
    public static final String TAG_NOW_SUFFIX = "_now";

    public static final int EXTRA_ALARM_ACTION_CHECK_TRAFFIC = 0;

    /**
     * notification treats a traffic delay equal to this marker as a connection error rather than a
     * travel time.
     */
    private static final int TRAVEL_TIME_INVALID = -1;
    /**
     * Thirty seconds converted to milliseconds, 30000, returned by getServerTimeOut as the wait
     * limit in checkTraffic.
     */
    private static final int SERVER_TIMEOUT_IN_MILLIS =
            (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);


    /**
     * Notification ids are this base plus the alarm id, so alarm 7 posts and cancels id 107, and
     * each alarm keeps one notification that later runs replace.
     */
    static final int NOTIFICATION_BASE = 100;
    private NotificationManager mNotificationManager;
    /**
     * Created by the first notification call and then reused, so each later notification
     * overwrites icon, text, style and intent on the same builder.
     */
    private NotificationCompat.Builder mBuilder;
    private MyDriveServices mMyDriveServices;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are set here before any task runs, so a services object passed to
        // setMyDriveServices before onCreate would be replaced.
        mMyDriveServices = new MyDriveServices(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Replaces the services used for route planning and alarm lookup after onCreate.
     */
    void setMyDriveServices(MyDriveServices myDriveServices) {
        mMyDriveServices = myDriveServices;
    }


    @Override
    public int onRunTask(@NonNull TaskParams taskParams) {
        Bundle bundle = taskParams.getExtras();

        // The alarm rebuilt from the extras is compared with the stored one of the same id; a
        // deleted or edited alarm no longer equals it, so the task and its notification are
        // cancelled and FAILURE is returned.
        TrafficAlertsAlarm trafficAlertsAlarm = new TrafficAlertsAlarm(bundle);
        if (!trafficAlertsAlarm.equals(getTrafficAlertsAlarm(trafficAlertsAlarm.getId()))) {
            Logger.d("onRunTask() TAA does not exists any more or it has been edited. Exiting.");
            cancelCheckTrafficTask(taskParams.getTag());
            cancelNotification(trafficAlertsAlarm);
            return GcmNetworkManager.RESULT_FAILURE;
        }
        String tag = taskParams.getTag();
        // Bundle.getInt yields 0 when the key is absent, which equals
        // EXTRA_ALARM_ACTION_CHECK_TRAFFIC, so extras without an action still take the traffic
        // branch.
        int action = bundle.getInt(EXTRA_ALARM_ACTION);
        Logger.d("onRunTask() starting task action: " + action + ", tag: " + tag);
        switch (action) {
            case EXTRA_ALARM_ACTION_CHECK_TRAFFIC:
                long departureTime = bundle.getLong(EXTRA_ALARM_DEPARTURE_TIME);
                long now = System.currentTimeMillis();

                // The check runs only while departure is still ahead and no further away than
                // TIME_BEFORE_DEPARTURE_MILLIS. A run after departure, or one without a departure
                // extra (getLong gives 0), cancels the task and the notification and reports
                // SUCCESS.
                if (now < departureTime && departureTime - now <= TrafficAlertsAlarmConfigureService.TIME_BEFORE_DEPARTURE_MILLIS) {
                    return checkTraffic(tag, trafficAlertsAlarm);
                }
                Logger.d("onRunTask() checkTraffic, cancel task with tag: " + tag);
                cancelCheckTrafficTask(taskParams.getTag());
                cancelNotification(trafficAlertsAlarm);
                return GcmNetworkManager.RESULT_SUCCESS;
            default:
                break;
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private  TimeOffsetFormatter.FormattedTimeOffset getFormattedTimeOffset(int timeInSeconds){
        return TimeOffsetFormatter.formatTimeOffset(getApplicationContext(), timeInSeconds);
    }

    /**
     * Starts route planning with callbacks, then blocks on resultMap until a callback stores this
     * tag's result. The returned GcmNetworkManager result is FAILURE on timeout or interruption.
     */
    int checkTraffic(@NonNull final String tag, @NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {

        MADCoordinates source = trafficAlertsAlarm.getFavoriteOriginCoordinates();
        MADCoordinates destination = trafficAlertsAlarm.getFavoriteDestinationCoordinates();
        // Shared by the callbacks and the waiting thread; it is both the result store keyed by tag
        // and the monitor for wait and notify.
        final Map<String, Integer> resultMap = new HashMap<>();

        mMyDriveServices.getRouteManager().planRoute(source, destination, true,
                null, null, RoutingQueryBuilder.ComputeTravelTime.NONE,
                0, new RouteManager.RouteCallbacks() {
                    @Override
                    public void onRouteUpdated(GorRouteResponse gorRouteResponse) {
                        // Route planning is asynchronous, so the alarm is checked again because it
                        // may have been deleted or edited meanwhile. Its notification is then
                        // cancelled.
                        if (!trafficAlertsAlarm.equals(getTrafficAlertsAlarm(trafficAlertsAlarm.getId()))) {
                            Logger.d("onRouteUpdated() TAA does not exists any more or it has been edited. Exiting.");
                            cancelNotification(trafficAlertsAlarm);
                            notifyFailure(tag);
                            return;
                        }
                        // Placeholders replaced by the first itinerary's values; the catch path
                        // passes -1 directly instead.
                        int destinationDelay = -1;
                        int destinationArrivalTime = -1;
                        try {
                            // Only the first itinerary is used. A missing summary or list makes
                            // the chained call throw NullPointerException, and an empty list
                            // throws IndexOutOfBoundsException; both are handled like a server
                            // error.
                            destinationDelay = gorRouteResponse.getItineraries().get(0)
                                    .getSummary().getTrafficDelayInSeconds();
                            destinationArrivalTime = gorRouteResponse.getItineraries().get(0).getDurationInSeconds();
                        } catch (NullPointerException | IndexOutOfBoundsException exception) {
                            notification(trafficAlertsAlarm, -1,-1);
                            notifyFailure(tag);
                            return;
                        }
                        notification(trafficAlertsAlarm, destinationDelay, destinationArrivalTime);
                        notifySuccess(tag);
                        // Clears the planned route from the route manager once the notification is
                        // posted and the result is stored.
                        mMyDriveServices.getRouteManager().resetRoutePlan();
                    }

                    @Override
                    public void onError(int errorCode) {
                        notification(trafficAlertsAlarm, -1,-1);
                        notifyFailure(tag);
                    }

                    // Each of these helpers stores the result under the lock and wakes the thread
                    // waiting in checkTraffic. Because the key is stored before notify, the wait
                    // loop still finds it even if the result arrived before waiting began.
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

                    // The remaining callbacks play no part in a single travel-time check and do
                    // nothing.
                    @Override
                    public void onRouteCleared() {
                    }

                    @Override
                    public void onRoutePlanningStart() {
                    }

                    @Override
                    public void onRoutePlanningStopped() {
                    }

                    @Override
                    public void onRouteStopUpdated(int i, boolean b) {
                    }

                    @Override
                    public void onWayPointsChanged(List<GorWayPoint> list) {
                    }
                }, new RouteOptionsModel());

        try {
            synchronized (resultMap) {
                Logger.d("checkTraffic() Let's wait for a reply from the server.");
                // Block until a route callback stores a result or the timeout expires
                final long deadline = System.currentTimeMillis() + getServerTimeOut();
                long remaining = getServerTimeOut();
                // Looping on the key, rather than waiting once, handles wakeups that carry no
                // result and recomputes the time left. With the 30000 ms limit, a wakeup at 12000
                // ms without a result waits again for about 18000 ms.
                while (!resultMap.containsKey(tag) && remaining > 0) {
                    resultMap.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                // Null here means the deadline passed before any callback stored a result.
                Integer job = resultMap.get(tag);
                if (job != null) {
                    Logger.d("checkTraffic() done waiting, there is a result: "
                            + ((job == GcmNetworkManager.RESULT_SUCCESS) ? "SUCCESS" : "RESCHEDULE/FAILURE"));
                    return job;
                }
                Logger.d("checkTraffic() done waiting, there is no result :( RESULT_FAILURE.");
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported as FAILURE, like a timeout.
            Logger.d("checkTraffic() done waiting, thread has been interrupted. RESULT_FAILURE.");
        }
        return GcmNetworkManager.RESULT_FAILURE;
    }

    /**
     * onRunTask and onRouteUpdated compare the task's alarm against this lookup to detect deletion
     * or edits.
     */
    TrafficAlertsAlarm getTrafficAlertsAlarm(long id) {
        return mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(id);
    }

    /**
     * The intent's data is the alarm's content URI with the id appended, for example
     * CONTENT_URI/7. Because the data differs per alarm, request code 0 with FLAG_UPDATE_CURRENT
     * still yields a separate PendingIntent for each alarm.
     */
    private PendingIntent getPendingIntentNotification(@NonNull TrafficAlertsAlarm trafficAlertsAlarm) {
        Intent intent = new Intent("com.obsatro.mydrive.traffic.alert.action.SHOW_ROUTE");
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI,
                Long.toString(trafficAlertsAlarm.getId())));

        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    void cancelCheckTrafficTask(@NonNull String tag) {
        Logger.d("cancelCheckTrafficTask() tag: " + tag);
        // Cancels the scheduled task with this tag for this service class through the network task
        // manager.
        NetworkTaskManagerImpl taskManager = new NetworkTaskManagerImpl(this);
        taskManager.cancelTask(tag, TrafficAlertsAlarmCheckTrafficService.class);
    }

    /**
     * Non-private and non-final, so a subclass in this package can change the wait; checkTraffic
     * reads it for both the deadline and the first wait.
     */
    long getServerTimeOut() {
        return SERVER_TIMEOUT_IN_MILLIS;
    }

    /**
     * Posts or replaces this alarm's notification. A delay of TRAVEL_TIME_INVALID shows the
     * connection-error text, a delay of 0 shows only the formatted travel time, and any other
     * delay is added in brackets after the travel time.
     */
    private void notification(@NonNull TrafficAlertsAlarm trafficAlertsAlarm, int trafficDelay, int arrivalTime) {
        if (mBuilder == null) {
            // On Android O and above a channel must exist before posting, so a high-importance
            // channel is created and the builder is bound to its id.
            if (MyDriveUtils.isAndroidOAndAbove()) {
                String channelId = "com.obsatro.mydrive.commons";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String channelName = "TomTom Traffic Checker";
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
                mBuilder = new NotificationCompat.Builder(this, channelId);
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }

        // The icon tests for the work favorite while the texts below test for home, so a
        // destination that is neither gets the home icon but the work wording.
        if(FavoriteWrapper.WORK_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
            mBuilder.setSmallIcon(R.drawable.ic_work_traffic_notification_transparent);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_home_traffic_notification_transparent);
        }

        mBuilder.setContentTitle(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_title));

        if (trafficDelay == TRAVEL_TIME_INVALID) {
            if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                setTrafficText(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_home));
            } else {
                setTrafficText(getString(R.string.tt_mobile_traffic_alerts_alarm_notification_connection_error_work));
            }
            
        } else {

            // arrivalTime is the itinerary duration in seconds, formatted by TimeOffsetFormatter
            // into a value and a unit joined by a space.
            String arrival = getFormattedTimeOffset(arrivalTime).getTime() + " "+
                    getFormattedTimeOffset(arrivalTime).getUnits();

            if (trafficDelay == 0){
                if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                    setTrafficText(getString(R.string.tt_favorite_home) + ": " + arrival);
                } else {
                    setTrafficText(getString(R.string.tt_favorite_work) + ": " + arrival);
                }
            } else {
                String delay = getFormattedTimeOffset(trafficDelay).getTime() + " "+
                        getFormattedTimeOffset(trafficDelay).getUnits();
                if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
                    setTrafficText(getString(R.string.tt_favorite_home) + ": " +  arrival +
                            " (" + getString(R.string.tt_mobile_plan_route_traffic_delay, delay ) + ")");
                } else {
                    setTrafficText(getString(R.string.tt_favorite_work) + ": " + arrival +
                            " (" + getString(R.string.tt_mobile_plan_route_traffic_delay, delay ) + ")");
                }

            }
        }

        mBuilder.setContentIntent(getPendingIntentNotification(trafficAlertsAlarm));
        mBuilder.setWhen(System.currentTimeMillis());

        // Posting with the same id replaces this alarm's previous notification.
        mNotificationManager.notify(
                NOTIFICATION_BASE + (int) trafficAlertsAlarm.getId(), mBuilder.build());
    }

    void cancelNotification(@NonNull TrafficAlertsAlarm trafficAlertsAlarm) {
        mNotificationManager.cancel(NOTIFICATION_BASE + (int) trafficAlertsAlarm.getId());
    }

    /**
     * Sets the collapsed text and a BigTextStyle with the same text, so a long message is shown in
     * full when expanded, plus the accent color from resources.
     */
    private void setTrafficText(String trafficString) {

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        mBuilder.setContentText(trafficString);
        bigStyle.bigText(trafficString);
        mBuilder.setStyle(bigStyle);
        mBuilder.setColor(getResources().getInteger(R.integer.tt_mobile_traffic_alerts_alarm_notification_background));
    }

}
