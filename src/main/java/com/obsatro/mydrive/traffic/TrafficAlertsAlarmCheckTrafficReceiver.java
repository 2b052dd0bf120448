package com.obsatro.mydrive.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obsatro.mydrive.MyDriveServices;
import com.obsatro.mydrive.task.NetworkOneoffTask;
import com.obsatro.mydrive.task.NetworkPeriodicTask;
import com.obsatro.mydrive.task.NetworkTaskManagerImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * TrafficAlertsAlarmCheckTrafficReceiver is a {@link android.content.BroadcastReceiver} that
 * schedules traffic checks for a Traffic Alerts Alarm when its departure time is near.
 */
public class TrafficAlertsAlarmCheckTrafficReceiver extends BroadcastReceiver {

    /**
     * Carries the (average) travel time for the given route.
     */
    public static final String EXTRA_ALARM_TRAVEL_TIME = "EXTRA_ALARM_TRAVEL_TIME";

    /**
     * DateFormat used to print (date)time.
     */
    final private DateFormat sDateFormatter = new SimpleDateFormat("HH:mm",
                                                                   Locale.getDefault());

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive() device wakes up, do we need to configure a periodic task?");

        TrafficAlertsAlarm recTaa = new TrafficAlertsAlarm(intent.getExtras());
        // A deleted record comes back as null, and equals rejects it. So a deleted alarm exits the
        // same way as an edited one.
        TrafficAlertsAlarm storedTaa = getTrafficAlertsAlarm(context, recTaa.getId());
        // is this TAA still valid? It may have been disabled or edited and hence no longer equal.
        if (!recTaa.equals(storedTaa)) {
            Logger.d("onReceive() TAA does not exists any more or it has been edited. Exiting.");
            return;
        }

        // The travel time is in minutes, because it is subtracted as Calendar.MINUTE. When the
        // extra is missing it reads -1.
        int averageTravelTime = intent.getIntExtra(EXTRA_ALARM_TRAVEL_TIME, -1);
        int arrivalHour = recTaa.getArrivalHour();
        int arrivalMinutes = recTaa.getArrivalMinutes();

        // Create arrival and departure Calendar instances for 'today', that is, right now.
        Calendar arrivalCalendar = Calendar.getInstance();
        // Only hour and minute are set. The date, seconds and milliseconds keep their current
        // values.
        arrivalCalendar.set(Calendar.HOUR_OF_DAY, arrivalHour);
        arrivalCalendar.set(Calendar.MINUTE, arrivalMinutes);
        // Cloned so that departure can be shifted without moving arrival. Both calendars then
        // advance together in the loop below.
        Calendar departureCalendar = (Calendar) arrivalCalendar.clone();
        departureCalendar.add(Calendar.MINUTE, -averageTravelTime);

        Logger.d("onReceive() arrival: " + arrivalHour + ":" + arrivalMinutes + ", travelTime: " + averageTravelTime
                + ", depart: " + sDateFormatter.format(departureCalendar.getTimeInMillis()));

        if (recTaa.getDaysOfTheWeek() == null || recTaa.getDaysOfTheWeek().isEmpty()) {
            Logger.d("onReceive() TAA has no selected day. Exiting.");
            return;
        }
        // Keep adding '1 day' to the departureCalendar(s) until they are in the future AND
        // the scheduled departure time is for a day that is supported by the TAA.
        while (System.currentTimeMillis() > departureCalendar.getTimeInMillis()
            || !isArrivalTimeDaySelected(recTaa, arrivalCalendar)) {
            // Departure is recomputed from arrival, so it stays at arrival minus travel
            // time. For example, arrival 08:30 and travel 45 gives departure 07:45. At 09:00 that
            // time has passed, so both move to the next selected day. The day check uses the
            // arrival day, not the departure day.
            arrivalCalendar.add(Calendar.DAY_OF_MONTH, 1);
            departureCalendar.setTimeInMillis(arrivalCalendar.getTimeInMillis());
            departureCalendar.add(Calendar.MINUTE, -averageTravelTime);
        }

        // If we're within the TIME_BEFORE_DEPARTURE_MILLIS window then receiving this broadcast
        // means that we woke up again and hence should check traffic-reports every X minutes.
        if (System.currentTimeMillis()
                >= (departureCalendar.getTimeInMillis() - TrafficAlertsAlarmConfigureService.TIME_BEFORE_DEPARTURE_MILLIS)) {
            // Reached only when now is within TIME_BEFORE_DEPARTURE_MILLIS of the departure;
            // otherwise nothing is scheduled.
            scheduleTrafficAlertsCheckTraffic(context, recTaa, departureCalendar.getTimeInMillis());
        }
    }

    /**
     * Get the (last stored) version of the {@link TrafficAlertsAlarm} record for the given ID from
     * the database.
     */
    private static TrafficAlertsAlarm getTrafficAlertsAlarm(@NonNull Context context,
                                                            long trafficAlertId) {
        return (new MyDriveServices(context)).getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(trafficAlertId);
    }

    /**
     * Schedules (OneOff and Periodic) tasks that check traffic reports for the given TAA.
     *
     * @param departureTime the time of departure.
     * @param taa the TAA to schedule the traffic report checks for.
     */
    private static void scheduleTrafficAlertsCheckTraffic(@NonNull Context context,
                                                          @NonNull TrafficAlertsAlarm taa,
                                                          long departureTime) {
        // The tag contains the alarm ID, so each alarm's tasks have tags distinct from those of
        // other alarms.
        String taaTag = TrafficAlertsAlarmCheckTrafficService.class.getSimpleName() + "_" + taa.getId();
        Logger.d("scheduleTrafficAlertsCheckTraffic() scheduling a periodic task to check current traffic for tag: " + taaTag);
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_ALARM_ACTION", 0);
        extras.putLong("EXTRA_ALARM_DEPARTURE_TIME", departureTime);
        // The alarm's keys are merged into the same Bundle as the two extras above, so none of
        // them may share those key names.
        extras.putAll(taa.toBundle());                          // turn the TAA into a serializable bundle

        NetworkTaskManagerImpl taskManager = new NetworkTaskManagerImpl(context);
        // A one-off check runs alongside the periodic one. The "_now" suffix keeps its tag
        // distinct from the periodic task's tag.
        taskManager.scheduleOneoffTask(new NetworkOneoffTask.Builder()
                .setService(TrafficAlertsAlarmCheckTrafficService.class)
                .setTag(taaTag + "_now")
                .setExecutionWindow(0L, 5L)
                .setExtras(extras)
                .setNetworkState(2)
                .setUpdateCurrent(true)
                .build());
        // The period is given in seconds: 5 minutes converts to 300.
        taskManager.schedulePeriodicTask(new NetworkPeriodicTask.Builder()
                .setService(TrafficAlertsAlarmCheckTrafficService.class)
                .setTag(taaTag)
                .setPeriod(TimeUnit.SECONDS.convert(5L, TimeUnit.MINUTES))
                .setFlex(30L)
                .setExtras(extras)
                .setNetworkState(2)
                .setUpdateCurrent(true)
                .build());
    }

    /**
     * Determines whether or not the day-of-the-week extracted from the {@link Calendar} is supported
     * by the {@link TrafficAlertsAlarm}.
     *
     * @return true if supported; false otherwise.
     */
    private static boolean isArrivalTimeDaySelected(@NonNull TrafficAlertsAlarm recTaa,
                                                    @NonNull Calendar arrivalCalendar) {
        // Entries must be Calendar.DAY_OF_WEEK values, 1 (Sunday) through 7 (Saturday). A null
        // list matches no day.
        return (recTaa.getDaysOfTheWeek() != null
                && recTaa.getDaysOfTheWeek().contains(arrivalCalendar.get(Calendar.DAY_OF_WEEK)));
    }
}
