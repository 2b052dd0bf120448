/*
 * Stores traffic alerts alarms through the DAO and, after each successful write, keeps the Android
 * side in step with the database. Every add, edit, enable or remove that changes at least one row
 * sends an analytics hit where needed. It then schedules a one-off network task for
 * TrafficAlertsAlarmConfigureService, carrying the configure or cancel action plus the alarm
 * fields, and notifies content observers of the traffic URI. Edits, toggles and removals also
 * cancel the alarm's notification. All Android services are reached through the one application
 * context held here.
 */
package com.obsatro.mydrive.services.traffic;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.services.db.traffic.TrafficAlertsAlarmsDAO;
import com.obsatro.mydrive.services.task.NetworkOneoffTask;
import com.obsatro.mydrive.services.task.NetworkTaskManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import java.util.List;

@Log(tag = "TrafficAlertsAlarmManagerImpl")
public class TrafficAlertsAlarmManagerImpl implements TrafficAlertsAlarmManager {

    private static final String TAG = "TrafficAlertsAlarmManagerImpl";

    private final Context mContext;

    private final AnalyticsManager mAnalyticsManager;

    /**
     * Creates an instance of the traffic alerts alarm manager.
     *
     * @param context App's context
     */
    public TrafficAlertsAlarmManagerImpl(@NonNull final Context context) {
        // Keeping the application context means an activity passed in is not retained by this
        // long-lived manager.
        mContext = context.getApplicationContext();

        mAnalyticsManager = AnalyticsInjector.analyticsManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm)
            throws IllegalArgumentException {

        long id = TrafficAlertsAlarmsDAO.insertTrafficAlertsAlarm(mContext, trafficAlertsAlarm);
        // Only a positive row id counts as success; an id of 0 or less returns false with no task,
        // analytics or observer notification.
        if (id > 0) {
            Logger.d("addTrafficAlertsAlarm(), new alarm added id: " + id + ". Scheduling one off alarm.");
            // Set id and status enabled.
            trafficAlertsAlarm.setId(id);
            // The id and enabled flag are set on the in-memory object before scheduling, because
            // the task tag is built from getId() and the task extras from toBundle().
            trafficAlertsAlarm.setEnabled(true);
            sendAnalyticsEvent("ENABLED", trafficAlertsAlarm);
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, true);
            // -1 makes notifyContentObservers signal the whole table URI rather than a single row.
            notifyContentObservers(-1L);
            return true;
        }

        Logger.d("addTrafficAlertsAlarm(), failed to add new alarm.");
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TrafficAlertsAlarm getTrafficAlertsAlarm(final long id) {
        return TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(mContext, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TrafficAlertsAlarm> getTrafficAlertsAlarms() {
        return TrafficAlertsAlarmsDAO.getTrafficAlertsAlarms(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm updatedTrafficAlertsAlarm)
            throws IllegalArgumentException {
        long id = updatedTrafficAlertsAlarm.getId();
        // Success means the DAO reported more than zero affected rows; an unknown id gives false
        // and schedules nothing.
        boolean updated = TrafficAlertsAlarmsDAO.updateTrafficAlertsAlarm(mContext, updatedTrafficAlertsAlarm) > 0;

        if (updated) {
            Logger.d("updateTrafficAlertsAlarm(), alarm edited id: " + id + ". Scheduling one off alarm.");
            // Any successful edit leaves the alarm enabled, but the ENABLED event is sent only
            // when it was disabled before, so editing an already enabled alarm sends no analytics.
            if (!updatedTrafficAlertsAlarm.isEnabled()) {
                updatedTrafficAlertsAlarm.setEnabled(true);
                sendAnalyticsEvent("ENABLED", updatedTrafficAlertsAlarm);
            }
            // The service compares the bundled alarm with the database copy and fails the task if
            // they differ, so the object passed here should match what was just stored.
            scheduleTrafficAlertsAlarm(updatedTrafficAlertsAlarm, true);
            notifyContentObservers(updatedTrafficAlertsAlarm.getId());
            // Cancel possible previous existing notification.
            cancelNotification(updatedTrafficAlertsAlarm);
        } else {
            Logger.d("updateTrafficAlertsAlarm(), failed to edit alarm id: " + id);
        }

        return updated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean enableTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm, final boolean enable) {
        long id = trafficAlertsAlarm.getId();
        boolean enabledUpdated = TrafficAlertsAlarmsDAO.enableTrafficAlertsAlarm(mContext, trafficAlertsAlarm, enable) > 0;

        if (enabledUpdated) {
            Logger.d("enableTrafficAlertsAlarm(), alarm enabled " + enable + ", id: " + id + ". Scheduling one off alarm.");
            trafficAlertsAlarm.setEnabled(enable);
            sendAnalyticsEvent(enable ? "ENABLED" : "DISABLED", trafficAlertsAlarm);
            // true schedules the configure action and false the cancel action, which removes the
            // Android alarm, pending check traffic tasks and notification for this id.
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, enable);
            notifyContentObservers(trafficAlertsAlarm.getId());
            // Cancel possible previous existing notification.
            cancelNotification(trafficAlertsAlarm);
        } else {
            Logger.d("enableTrafficAlertsAlarm(), failed to enable " + enable + ", id: " + id);
        }
        return enabledUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        long id = trafficAlertsAlarm.getId();
        boolean removed = TrafficAlertsAlarmsDAO.removeTrafficAlertsAlarm(mContext, trafficAlertsAlarm) > 0;

        if (removed) {
            Logger.d("removeTrafficAlertsAlarm(), alarm removed id: " + id + ". Scheduling one off alarm.");
            sendAnalyticsEvent("DISABLED", trafficAlertsAlarm);
            // false sends the cancel action, so the service tears down the Android alarm and tasks
            // of a row that no longer exists.
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, false);
            notifyContentObservers(trafficAlertsAlarm.getId());
            // Cancel possible previous existing notification.
            cancelNotification(trafficAlertsAlarm);
        } else {
            Logger.d("removeTrafficAlertsAlarm(), there was no alarm with id: " + id);
        }
        return removed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAllTrafficAlertsAlarms() {
        Logger.d("removeAllTrafficAlertsAlarms()");
        // Each alarm goes through removeTrafficAlertsAlarm so it gets its own cancel task,
        // analytics hit and observer notification; an empty list does nothing.
        for (TrafficAlertsAlarm trafficAlertsAlarm : getTrafficAlertsAlarms()) {
            removeTrafficAlertsAlarm(trafficAlertsAlarm);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scheduleAllTrafficAlertsAlarms() {
        // Disabled alarms still get a task, with the cancel action, so stale Android state is
        // cleared for them too.
        for (TrafficAlertsAlarm trafficAlertsAlarm : getTrafficAlertsAlarms()) {
            /*
                If the alarm is currently in non enabled status (from the database) we
                need to remove the possible existing alarm previously scheduled
                into the Android system and cancel the possible existing notification.
                This is done by sending a one-off task to that effect.
             */
            scheduleTrafficAlertsAlarm(trafficAlertsAlarm, trafficAlertsAlarm.isEnabled());
        }
    }

    /**
     * Creates proper NetworkOneoffTask to configure or cancel one Traffic Alerts Alarm and schedules
     * it through the network task manager.
     */
    void scheduleTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm aTrafficAlertsAlarm, final boolean enabled) {

        // One tag per traffic alerts alarm
        final String tag = TrafficAlertsAlarmConfigureService.class.getSimpleName() + "_" + aTrafficAlertsAlarm.getId();

        // For id 42 the tag above is "TrafficAlertsAlarmConfigureService_42"; the service reuses
        // the task tag to cancel the check traffic tasks "..._42" and "..._42_now".
        Bundle bundle = new Bundle();

        if (enabled) {
            Logger.d("scheduleTrafficAlertsAlarm() scheduling a task to configure traffic alerts alarm with tag: " + tag);
            // The service reads this int with getInt, so a missing key would read as 0, the
            // configure action.
            bundle.putInt(TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CONFIGURE);
        } else {
            Logger.d("scheduleTrafficAlertsAlarm() scheduling a task to cancel traffic alerts alarm with tag: " + tag);
            bundle.putInt(TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION, TrafficAlertsAlarmConfigureService.EXTRA_ALARM_ACTION_CANCEL);
        }

        // Traffic alerts alarm
        bundle.putAll(aTrafficAlertsAlarm.toBundle());

        // Runs on any network state, within an execution window of 0 to 5 in the builder's units.
        NetworkOneoffTask networkOneoffTask = new NetworkOneoffTask.Builder()
                .setService(TrafficAlertsAlarmConfigureService.class)
                .setTag(tag)
                .setExecutionWindow(0L, 5L)
                .setNetworkState(NetworkOneoffTask.NETWORK_STATE_ANY)
                .setExtras(bundle)
                .setUpdateCurrent(true)
                .build();

        new NetworkTaskManagerImpl(mContext).scheduleOneoffTask(networkOneoffTask);
    }

    private void notifyContentObservers(long id) {
        // default to all uri
        Uri uri = TrafficContract.AlertsAlarms.CONTENT_URI;

        if (id >= 0) {
            // URI for a single entry
            uri = Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI, Long.toString(id));
        }

        // No observer is excluded (null), and false asks for no sync to be started.
        mContext.getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Cancels Notification when a traffic alerts alarm is deleted or edited.
     */
    void cancelNotification(TrafficAlertsAlarm trafficAlertsAlarm) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm id plus NOTIFICATION_BASE cast to int, the same formula
        // the configure service uses to post and cancel its error notification.
        notificationManager.cancel((int)(trafficAlertsAlarm.getId() + TrafficAlertsAlarmCheckTrafficService.NOTIFICATION_BASE));
    }

    private void sendAnalyticsEvent(String action, TrafficAlertsAlarm trafficAlertsAlarm) {
        String destination;
        // A work destination is reported as "home_work" and a home destination as "work_home"; any
        // other value, including null, becomes "dest_undefined".
        if(FavoriteWrapper.WORK_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
            destination = "home_work";
        } else if(FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteDestination())) {
            destination = "work_home";
        } else {
            destination = "dest_undefined";
        }

        // Each hit uses category "TRAFFIC_ALERTS" with the action ("ENABLED" or "DISABLED") and
        // the destination label.
        mAnalyticsManager.sendEventHit(TAG, "TRAFFIC_ALERTS", action, destination);
    }
}
