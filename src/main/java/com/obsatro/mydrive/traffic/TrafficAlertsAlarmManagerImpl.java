/*
 * Keeps traffic alerts alarms in the database through TrafficAlertsAlarmsDAO and follows every
 * successful change with the same steps. It sends an analytics event, schedules a one-off
 * TrafficAlertsAlarmConfigureService task for that alarm, and notifies content observers. Updates,
 * toggles and removals also clear the alarm's notification. Whether the task configures or cancels
 * follows the alarm's new enabled state. Tasks use one tag per alarm id with update-current set,
 * so each change schedules under the same tag as earlier tasks for that alarm.
 */
package com.obsatro.mydrive.traffic;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.db.traffic.TrafficAlertsAlarmsDAO;
import com.obsatro.mydrive.task.NetworkOneoffTask;
import com.obsatro.mydrive.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import java.util.List;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log (tag = "TrafficAlertsAlarmManagerImpl")
public class TrafficAlertsAlarmManagerImpl implements TrafficAlertsAlarmManager {

    // Holds the application context, so an Activity or Service passed to the constructor is not
    // kept.
    private final Context mContext;
    private final AnalyticsManager mAnalyticsManager;
    private static final String TAG = "TrafficAlertsAlarmManagerImpl";

    public TrafficAlertsAlarmManagerImpl(final Context context) {
        mContext = context.getApplicationContext();
        mAnalyticsManager = AnalyticsInjector.analyticsManager();
    }

    @Override
    public boolean addTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) throws IllegalArgumentException {
        final long id = TrafficAlertsAlarmsDAO.insertTrafficAlertsAlarm(mContext, trafficAlertsAlarm);
        if (id > 0) {
            Logger.d("addTrafficAlertsAlarm(), new alarm added id: " + id + ". Scheduling one off alarm.");
            trafficAlertsAlarm.setId(id);
            trafficAlertsAlarm.setEnabled(true);
            sendAnalyticsEvent("ENABLED", trafficAlertsAlarm);
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, true);
            notifyContentObservers(-1L);
            return true;
        } else {
            Logger.d("addTrafficAlertsAlarm(), failed to add new alarm.");
            return false;
        }
    }

    @Nullable
    @Override
    public TrafficAlertsAlarm getTrafficAlertsAlarm(final long id) {
        return TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(mContext, id);
    }

    @Override
    public List<TrafficAlertsAlarm> getTrafficAlertsAlarms() {
        return TrafficAlertsAlarmsDAO.getTrafficAlertsAlarms(mContext);
    }

    @Override
    public boolean updateTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) throws IllegalArgumentException {
        final long id = trafficAlertsAlarm.getId();
        final boolean success = TrafficAlertsAlarmsDAO.updateTrafficAlertsAlarm(mContext, trafficAlertsAlarm) > 0;
        if (success) {
            Logger.d("updateTrafficAlertsAlarm(), alarm edited id: " + id + ". Scheduling one off alarm.");
            if (!trafficAlertsAlarm.isEnabled()) {
                trafficAlertsAlarm.setEnabled(true);
                sendAnalyticsEvent("ENABLED", trafficAlertsAlarm);
            }
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, true);
            notifyContentObservers(trafficAlertsAlarm.getId());
            cancelNotification(trafficAlertsAlarm);
        } else {
            Logger.d("updateTrafficAlertsAlarm(), failed to edit alarm id: " + id);
        }
        return success;
    }

    @Override
    public boolean enableTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm, final boolean isEnabled) {
        final long id = trafficAlertsAlarm.getId();
        final boolean success = TrafficAlertsAlarmsDAO.enableTrafficAlertsAlarm(mContext, trafficAlertsAlarm, isEnabled) > 0;
        if (success) {
            Logger.d("enableTrafficAlertsAlarm(), alarm enabled " + isEnabled + ", id: " + id + ". Scheduling one off alarm.");
            trafficAlertsAlarm.setEnabled(isEnabled);
            sendAnalyticsEvent(isEnabled ? "ENABLED" : "DISABLED", trafficAlertsAlarm);
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, isEnabled);
            notifyContentObservers(trafficAlertsAlarm.getId());
            cancelNotification(trafficAlertsAlarm);
        } else {
            Logger.d("enableTrafficAlertsAlarm(), failed to enable " + isEnabled + ", id: " + id);
        }
        return success;
    }

    @Override
    public boolean removeTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        final long id = trafficAlertsAlarm.getId();
        final boolean success = TrafficAlertsAlarmsDAO.removeTrafficAlertsAlarm(mContext, trafficAlertsAlarm) > 0;
        if (success) {
            Logger.d("removeTrafficAlertsAlarm(), alarm removed id: " + id + ". Scheduling one off alarm.");
            sendAnalyticsEvent("DISABLED", trafficAlertsAlarm);
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, false);
            notifyContentObservers(trafficAlertsAlarm.getId());
            cancelNotification(trafficAlertsAlarm);
        } else {
            Logger.d("removeTrafficAlertsAlarm(), there was no alarm with id: " + id);
        }
        return success;
    }

    @Override
    public void removeAllTrafficAlertsAlarms() {
        Logger.d("removeAllTrafficAlertsAlarms()");
        for (final TrafficAlertsAlarm trafficAlertsAlarm : getTrafficAlertsAlarms()) {
            removeTrafficAlertsAlarm(trafficAlertsAlarm);
        }
    }

    @Override
    public void scheduleAllTrafficAlertsAlarms() {
        for (final TrafficAlertsAlarm trafficAlertsAlarm : getTrafficAlertsAlarms()) {
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, trafficAlertsAlarm.isEnabled());
        }
    }

    void scheduleTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm, final boolean configure) {
        // For id 7 the tag is "TrafficAlertsAlarmConfigureService_7". The service cancels
        // check-traffic tasks under this tag and under this tag plus "_now".
        final String tag = TrafficAlertsAlarmConfigureService.class.getSimpleName() + "_" + trafficAlertsAlarm.getId();

        final Bundle extras = new Bundle();
        if (configure) {
            Logger.d("scheduleTrafficAlertsAlarm() scheduling a task to configure traffic alerts alarm with tag: " + tag);
            extras.putInt(TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION,
                    TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CONFIGURE);
        } else {
            Logger.d("scheduleTrafficAlertsAlarm() scheduling a task to cancel traffic alerts alarm with tag: " + tag);
            extras.putInt(TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION,
                    TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CANCEL);
        }
        // The service rebuilds the alarm from these merged extras and compares that copy with the
        // stored row.
        extras.putAll(trafficAlertsAlarm.toBundle());

        final NetworkOneoffTask task = new NetworkOneoffTask.Builder()
                .setService(TrafficAlertsAlarmConfigureService.class)
                .setTag(tag)
                .setExecutionWindow(0L, 5L)
                .setNetworkState(2)
                .setExtras(extras)
                .setUpdateCurrent(true)
                .build();

        final NetworkTaskManagerImpl networkTaskManager = new NetworkTaskManagerImpl(mContext);
        networkTaskManager.scheduleOneoffTask(task);
    }

    // A negative id notifies observers of the whole alerts alarms URI.
    private void notifyContentObservers(final long id) {
        final Uri baseUri = id >= 0 ? Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI, Long.toString(id)) : TrafficContract.AlertsAlarms.CONTENT_URI;
        mContext.getContentResolver().notifyChange(baseUri, null, false);
    }

    void cancelNotification(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        // Uses the same id formula as the service's error notification, alarm id + 100, cast to
        // int.
        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) (trafficAlertsAlarm.getId() + 100L));
    }

    private void sendAnalyticsEvent(final String action, final TrafficAlertsAlarm trafficAlertsAlarm) {
        // A work destination is labelled "home_work", a home destination "work_home", and anything
        // else "dest_undefined". The label is sent under the "TRAFFIC_ALERTS" category with the
        // given action.
        final String alert = FavoriteWrapper.WORK_ID.equals(trafficAlertsAlarm.getFavoriteDestination()) ? "home_work" : FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination()) ? "work_home" : "dest_undefined";
        mAnalyticsManager.sendEventHit(TAG, "TRAFFIC_ALERTS", action, alert);
    }
}
