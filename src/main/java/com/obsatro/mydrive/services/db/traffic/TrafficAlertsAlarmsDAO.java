package com.obsatro.mydrive.services.db.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.obsatro.mydrive.services.db.DBHelper;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * DAO class for saving and retrieving {@link TrafficAlertsAlarm}s.
 */
@Log(tag = "TrafficAlertsAlarmsDAO")
public class TrafficAlertsAlarmsDAO {

    /**
     * Coordinates are kept as integer micro-degrees. The insert multiplies by this value and the
     * reads divide by it. Reads use getInt, so only whole micro-degrees come back: 52.3731234
     * returns as 52.373123. A value of 180 degrees becomes 180000000, which fits in an int.
     */
    private static final double MILLION = 1000000d;

    /**
     * Saves an alarm in the local database.
     *
     * @param context     in which the method gets called.
     * @param alarm {@link TrafficAlertsAlarm} to be saved.
     * @return The row ID of the inserted {@link TrafficAlertsAlarm} or -1 if an error occurred.
     * @throws IllegalArgumentException if the origin, destination or days of the week are missing.
     */
    public static long insertTrafficAlertsAlarm(@NonNull Context context,
                                                @NonNull TrafficAlertsAlarm alarm) throws IllegalArgumentException {
        checkParameters(alarm);
        ContentValues valuesAlarm = new ContentValues();
        // Origin and destination are stored as text and read back with UUID.fromString, so their
        // toString must be in UUID form.
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG, alarm.getFavoriteOrigin().toString());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST, alarm.getFavoriteDestination().toString());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT, alarm.getFavoriteOriginLatitude() * MILLION);
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON, alarm.getFavoriteOriginLongitude() * MILLION);
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT, alarm.getFavoriteDestinationLatitude() * MILLION);
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST_LON, alarm.getFavoriteDestinationLongitude() * MILLION);
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR, alarm.getArrivalHour());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES, alarm.getArrivalMinutes());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK,
                        alarm.getDaysOfTheWeek().toString());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ENABLED, true); // Always true on creation
        // Every operation opens the shared database and closes it before releasing this lock. The
        // class lock stops one thread's close() from shutting the database while another thread is
        // using it. This holds only while all access goes through these locked methods.
        synchronized (TrafficAlertsAlarmsDAO.class) {
            // Returns -1 on failure. That includes a second alarm for an origin and destination
            // pair already stored, which the UNIQUE constraint rejects.
            long rowID = DBHelper.getInstance(context).insert(DBHelper.TRAFFIC_ALERTS_ALARMS, null,
                                                              valuesAlarm);
            DBHelper.getInstance(context).close();
            return rowID;
        }
    }

    /**
     * Expects the cursor to be on a row that has every column. UUID.fromString throws
     * IllegalArgumentException on malformed text. getTrafficAlertsAlarm catches it and returns
     * null, while getTrafficAlertsAlarms lets it propagate after closing the cursor and the
     * database.
     */
    private static TrafficAlertsAlarm getTrafficAlertsAlarmFromCursor(final Cursor c) {
        TrafficAlertsAlarm alarm = new TrafficAlertsAlarm();
        alarm.setId(c.getLong(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_ID)));
        alarm.setFavoriteOrigin(UUID.fromString(c.getString(
                c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG))));
        alarm.setFavoriteDestination(UUID.fromString(c.getString(
                c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST))));
        alarm.setFavoriteOriginLatitude(
                c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT)) / MILLION);
        alarm.setFavoriteOriginLongitude(
                c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON)) / MILLION);
        alarm.setFavoriteDestinationLatitude(
                c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT)) / MILLION);
        alarm.setFavoriteDestinationLongitude(
                c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_FAV_DEST_LON)) / MILLION);
        alarm.setArrivalHour(c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR)));
        alarm.setArrivalMinutes(
                c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES)));
        alarm.setEnabled(c.getInt(c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_ENABLED)) == 1);
        alarm.setDaysOfTheWeek(getDaysOfTheWeek(c.getString(
                c.getColumnIndex(DBHelper.TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK))));
        return alarm;
    }

    /**
     * Filters all the alarms saved in the DB and returns the specific result of the filter.
     *
     * @param context in which the method gets called.
     * @param id      to get a specified alarm.
     * @return {@link TrafficAlertsAlarm} if there is one or null otherwise.
     */
    public static TrafficAlertsAlarm getTrafficAlertsAlarm(@NonNull Context context, long id) {
        synchronized (TrafficAlertsAlarmsDAO.class) {
            try {
                Cursor c = DBHelper.getInstance(context).query(DBHelper.TRAFFIC_ALERTS_ALARMS,
                                                               null, DBHelper.TRAFFIC_ALERTS_ALARM_ID + "=?",
                                                               new String[]{String.valueOf(id)},
                                                               null, null, null);
                if (c != null) {
                    // The cursor is closed in the inner finally before the database is closed in
                    // the outer one. The early return still runs both finally blocks.
                    try {
                        if (c.moveToFirst()) {
                            return getTrafficAlertsAlarmFromCursor(c);
                        }
                    } catch (Exception e) {
                        // A row that fails to parse is logged and reported as not found.
                        Logger.d("getTrafficAlertsAlarmFromCursor() error: " + e);
                    } finally {
                        if (!c.isClosed()) {
                            c.close();
                        }
                    }
                }
            } finally {
                DBHelper.getInstance(context).close();
            }
            Logger.d("getTrafficAlertsAlarm(), alarm not found id: " + id);
            return null;
        }
    }

    /**
     * Gets all the stored {@link TrafficAlertsAlarm}s from the DB.
     *
     * @param context in which the method gets called.
     * @return The list of {@link TrafficAlertsAlarm}s if there is any or an empty list otherwise.
     */
    public static List<TrafficAlertsAlarm> getTrafficAlertsAlarms(@NonNull Context context) {
        List<TrafficAlertsAlarm> alarmsList;
        synchronized (TrafficAlertsAlarmsDAO.class) {
            alarmsList = new ArrayList<>();
            try {
                Cursor cursor = DBHelper.getInstance(context)
                                        .query(DBHelper.TRAFFIC_ALERTS_ALARMS, null, null, null, null, null, null);

                if (cursor != null) {
                    try {
                        // When there are no rows, the method returns an empty list, never null.
                        if (cursor.moveToFirst()) {
                            Logger.d("getTrafficAlertsAlarms(), returning " + cursor.getCount() +
                                             " alarms.");
                            do {
                                alarmsList.add(getTrafficAlertsAlarmFromCursor(cursor));
                            } while (cursor.moveToNext());
                            return alarmsList;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } finally {
                DBHelper.getInstance(context).close();
            }

            Logger.d("getTrafficAlertsAlarms(), there are no alarms.");
            return alarmsList;
        }
    }

    /**
     * Updates an alarm in the local database.
     *
     * @param context     in which the method gets called.
     * @param alarm {@link TrafficAlertsAlarm} to be saved.
     * @return number of updated rows.
     * @throws IllegalArgumentException if the origin, destination or days of the week are missing.
     */
    public static long updateTrafficAlertsAlarm(@NonNull Context context,
                                                @NonNull TrafficAlertsAlarm alarm) throws IllegalArgumentException {
        checkParameters(alarm);
        long id = alarm.getId();
        ContentValues valuesAlarm = new ContentValues();
        // Only the arrival time, days and enabled flag change. Origin, destination and coordinates
        // keep their stored values, even though checkParameters still requires them. An unknown id
        // updates 0 rows.
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR, alarm.getArrivalHour());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES, alarm.getArrivalMinutes());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK,
                        alarm.getDaysOfTheWeek().toString());
        valuesAlarm.put(DBHelper.TRAFFIC_ALERTS_ALARM_ENABLED, true); // Always re-enabled on update
        synchronized (TrafficAlertsAlarmsDAO.class) {
            int rows = DBHelper.getInstance(context).update(DBHelper.TRAFFIC_ALERTS_ALARMS,
                                                            valuesAlarm,
                                                            DBHelper.TRAFFIC_ALERTS_ALARM_ID + "=?",
                                                            new String[]{Long.toString(id)});
            DBHelper.getInstance(context).close();
            return rows;
        }
    }

    /**
     * Enables a specific {@link TrafficAlertsAlarm} passed in params.
     *
     * @param context {@link Context} context in which this method gets called.
     * @param alarm   {@link TrafficAlertsAlarm} to enable.
     * @param enable  true to enable the alarm, false otherwise.
     * @return number of updated rows.
     */
    public static long enableTrafficAlertsAlarm(@NonNull Context context,
                                                @NonNull TrafficAlertsAlarm alarm,
                                                boolean enable) {
        // Only the id is read and checkParameters is not called, so an alarm with just an id is
        // enough. Returns 0 when no row has this id.
        long id = alarm.getId();
        ContentValues values = new ContentValues();
        values.put(DBHelper.TRAFFIC_ALERTS_ALARM_ENABLED, enable);
        synchronized (TrafficAlertsAlarmsDAO.class) {
            int rows = DBHelper.getInstance(context).update(DBHelper.TRAFFIC_ALERTS_ALARMS, values,
                                                            DBHelper.TRAFFIC_ALERTS_ALARM_ID + "=?",
                                                            new String[]{String.valueOf(id)});
            DBHelper.getInstance(context).close();
            return rows;
        }
    }

    /**
     * Removes a specific {@link TrafficAlertsAlarm} from the local database.
     *
     * @param context in which the method gets called.
     * @param alarm {@link TrafficAlertsAlarm} this object to remove.
     * @return number of removed rows.
     */
    public static int removeTrafficAlertsAlarm(@NonNull Context context,
                                               @NonNull TrafficAlertsAlarm alarm) {
        // Only the id is read. Returns 0 when no row matches.
        long id = alarm.getId();
        synchronized (TrafficAlertsAlarmsDAO.class) {
            int rows = DBHelper.getInstance(context).delete(DBHelper.TRAFFIC_ALERTS_ALARMS,
                                                            DBHelper.TRAFFIC_ALERTS_ALARM_ID + "=?",
                                                            new String[]{Long.toString(id)});
            DBHelper.getInstance(context).close();
            return rows;
        }
    }

    /**
     * Parses the text written by List.toString. Each Calendar day constant (SUNDAY = 1 to SATURDAY
     * = 7) is one digit, so one substring check per day is enough. The result is always in
     * Monday-to-Sunday order with no duplicates: "[1, 2, 2]" gives [2, 1]. A null or empty string
     * gives an empty list. Any stored number above 9 would match its individual digits.
     */
    static List<Integer> getDaysOfTheWeek(String daysOfTheWeek) {
        List<Integer> days = new ArrayList<>();
        if (!TextUtils.isEmpty(daysOfTheWeek)) {
            if (daysOfTheWeek.contains(String.valueOf(Calendar.MONDAY))) {
                days.add(Calendar.MONDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.TUESDAY))) {
                days.add(Calendar.TUESDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.WEDNESDAY))) {
                days.add(Calendar.WEDNESDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.THURSDAY))) {
                days.add(Calendar.THURSDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.FRIDAY))) {
                days.add(Calendar.FRIDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.SATURDAY))) {
                days.add(Calendar.SATURDAY);
            }
            if (daysOfTheWeek.contains(String.valueOf(Calendar.SUNDAY))) {
                days.add(Calendar.SUNDAY);
            }
        }
        return days;
    }

    /**
     * Checks origin, then destination, then days, so only the first missing value is reported. An
     * empty days list is rejected in the same way as null.
     */
    private static void checkParameters(@NonNull TrafficAlertsAlarm alarm) {
        if (alarm.getFavoriteOrigin() == null) {
            throw new IllegalArgumentException(
                    "checkParameters() favorite origin cannot be null.");
        } else if (alarm.getFavoriteDestination() == null) {
            throw new IllegalArgumentException(
                    "checkParameters() favorite destination cannot be null.");
        } else if (alarm.getDaysOfTheWeek() == null || alarm.getDaysOfTheWeek().isEmpty()) {
            throw new IllegalArgumentException(
                    "checkParameters() days of the week cannot be null.");
        }
    }
}
