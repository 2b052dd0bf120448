/*
 * Decides, when an alarm broadcast arrives, whether traffic checks for one traffic alerts alarm
 * should start now. It rebuilds the alarm from the intent extras and drops the event unless it
 * equals the stored alarm. It then takes departure as arrival minus the travel time and moves both
 * forward a day at a time until departure is ahead and arrival falls on a selected day. If now is
 * within TIME_BEFORE_DEPARTURE_MILLIS of that departure, it schedules an immediate one-off task
 * and a periodic task on TrafficAlertsAlarmCheckTrafficService, both carrying the departure time.
 */
package com.obsatro.mydrive.services.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.task.NetworkOneoffTask;
import com.obsatro.mydrive.services.task.NetworkPeriodicTask;
import com.obsatro.mydrive.services.task.NetworkTaskManagerImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TrafficAlertsAlarmCheckTrafficReceiver extends BroadcastReceiver {

    /**
     * Intent extra holding the trip duration in minutes, which is subtracted from arrival; when
     * the extra is absent the read below yields -1, which puts departure one minute after arrival.
     */
    public static final String EXTRA_ALARM_TRAVEL_TIME = "EXTRA_ALARM_TRAVEL_TIME";

    /**
     * Formats times as hour and minute in the default locale and time zone; it is used only to log
     * the computed departure.
     */
    private final DateFormat sDateFormatter =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("onReceive() device wakes up, do we need to configure a periodic task?");
        TrafficAlertsAlarm bundleAlarm = new TrafficAlertsAlarm(intent.getExtras());
        // If the alarm does not exists any more or has been edited, then ignore the event
        if (!bundleAlarm.equals(getTrafficAlertsAlarm(context, bundleAlarm.getId()))) {
            Logger.d("onReceive() TAA does not exists any more "
                    + "or it has been edited. Exiting.");
            return;
        }
        int travelTime = intent.getIntExtra(EXTRA_ALARM_TRAVEL_TIME, -1);
        int hourOfDay = bundleAlarm.getArrivalHour();
        int minute = bundleAlarm.getArrivalMinutes();
        // Only hour and minute are set, so arrival is today at that time and keeps the current
        // seconds and milliseconds; for example, arrival 08:30 with travelTime 25 gives a
        // departure of 08:05 today.
        final Calendar arrivalTime = Calendar.getInstance();
        arrivalTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        arrivalTime.set(Calendar.MINUTE, minute);

        // Departure time is the arrival time minus the travel time
        final Calendar departureTime = (Calendar) arrivalTime.clone();
        departureTime.add(Calendar.MINUTE, -travelTime);
        Logger.d("onReceive() arrival: " + hourOfDay + ":" + minute
                + ", travelTime: " + travelTime + ", depart: "
                + sDateFormatter.format(departureTime.getTimeInMillis()));

        if (bundleAlarm.getDaysOfTheWeek() == null || bundleAlarm.getDaysOfTheWeek().isEmpty()) {
            Logger.d("onReceive() TAA has no selected day. Exiting.");
            return;
        }
        // Move forward a day at a time until departure is ahead and the arrival day is selected
        while (System.currentTimeMillis() > departureTime.getTimeInMillis()
                || !isArrivalTimeDaySelected(bundleAlarm, arrivalTime)) {
            // Departure is recomputed from arrival, so the gap between them stays equal to the
            // travel time. The loop can only end if at least one day is selected.
            arrivalTime.add(Calendar.DAY_OF_MONTH, 1);
            departureTime.setTimeInMillis(arrivalTime.getTimeInMillis());
            departureTime.add(Calendar.MINUTE, -travelTime);
        }
        // Schedule a check of the traffic once we are close to the departure time
        if (System.currentTimeMillis() >= (departureTime.getTimeInMillis()
                - TrafficAlertsAlarmConfigureService.TIME_BEFORE_DEPARTURE_MILLIS)) {
            // Example: at 07:50, with arrival 08:30 and travel 25, departure is 08:05 today, 15
            // minutes ahead, so the tasks are scheduled only if TIME_BEFORE_DEPARTURE_MILLIS is at
            // least 15 minutes; a departure farther ahead schedules nothing on this broadcast.
            scheduleTrafficAlertsCheckTraffic(context, bundleAlarm, departureTime.getTimeInMillis());
        }
    }

    /**
     * Fetches the stored alarm by id through a new services instance; comparing it with the
     * broadcast copy detects a deleted or edited alarm.
     */
    private static TrafficAlertsAlarm getTrafficAlertsAlarm(Context context, long alarmId) {
        return new MyDriveServices(context).getTrafficAlertsAlarmManager()
                .getTrafficAlertsAlarm(alarmId);
    }

    /**
     * Both tasks target TrafficAlertsAlarmCheckTrafficService with the same extras: the action,
     * the departure time and the alarm's own fields, all read back by the service. Their tags end
     * in the alarm id, so each alarm gets its own pair, and the one-off tag adds TAG_NOW_SUFFIX to
     * keep it apart from the periodic tag.
     */
    private static void scheduleTrafficAlertsCheckTraffic(final Context context,
            final TrafficAlertsAlarm alarm,
            final long departureTime) {

        // First schedule a new Check Traffic for now, then schedule a Check Traffic periodically
        final String tag = TrafficAlertsAlarmCheckTrafficService.class.getSimpleName()
                + "_" + alarm.getId();
        Logger.d("scheduleTrafficAlertsCheckTraffic() scheduling "
                + "a periodic task to check current traffic for tag: " + tag);
        Bundle bundle = new Bundle();
        bundle.putInt(
                TrafficAlertsAlarmCheckTrafficService.EXTRA_ALARM_ACTION,
                TrafficAlertsAlarmCheckTrafficService.EXTRA_ALARM_ACTION_CHECK_TRAFFIC);
        bundle.putLong(TrafficAlertsAlarmCheckTrafficService.EXTRA_ALARM_DEPARTURE_TIME,
                       departureTime);
        bundle.putAll(alarm.toBundle());

        NetworkTaskManagerImpl networkTaskManager = new NetworkTaskManagerImpl(context);
        // The one-off task has an execution window of 0 to 5 and runs with any network state; the
        // periodic task below repeats every 300 seconds, which is five minutes converted to
        // seconds, with a flex of 30.
        NetworkOneoffTask oneoffTask = new NetworkOneoffTask.Builder()
                .setService(TrafficAlertsAlarmCheckTrafficService.class)
                .setTag(tag + TrafficAlertsAlarmCheckTrafficService.TAG_NOW_SUFFIX)
                .setExecutionWindow(0L, 5L)
                .setExtras(bundle)
                .setNetworkState(NetworkOneoffTask.NETWORK_STATE_ANY)
                .setUpdateCurrent(true).build();
        networkTaskManager.scheduleOneoffTask(oneoffTask);

        // Scheduling a periodic task to check the traffic
        final NetworkPeriodicTask task = new NetworkPeriodicTask.Builder()
                .setService(TrafficAlertsAlarmCheckTrafficService.class)
                .setTag(tag)
                .setPeriod(TimeUnit.SECONDS.convert(5, TimeUnit.MINUTES))
                .setFlex(30L)
                .setExtras(bundle)
                .setNetworkState(NetworkPeriodicTask.NETWORK_STATE_ANY)
                .setUpdateCurrent(true).build();
        networkTaskManager.schedulePeriodicTask(task);
    }

    /**
     * Compares against Calendar.DAY_OF_WEEK numbering, so the stored days must use the same
     * integers; a null set counts as no day selected.
     */
    private static boolean isArrivalTimeDaySelected(TrafficAlertsAlarm bundleAlarm,
            Calendar arrivalTime) {
        return bundleAlarm.getDaysOfTheWeek() != null
                && bundleAlarm.getDaysOfTheWeek().contains(arrivalTime.get(Calendar.DAY_OF_WEEK));
    }
}
