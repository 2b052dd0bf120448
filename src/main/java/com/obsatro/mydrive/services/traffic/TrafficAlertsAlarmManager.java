package com.obsatro.mydrive.services.traffic;

import java.util.List;

/**
 * Each mutating call changes the database first. Only when that change succeeds does it schedule a
 * one-off configure or cancel task, tagged with the alarm id, and notify content observers. A
 * failed database change schedules nothing and returns false. Enabled alarms get configure tasks
 * and disabled or removed ones get cancel tasks.
 */
public interface TrafficAlertsAlarmManager {

    /**
     * Adds a new Traffic Alerts Alarm to the database.
     * If it is successfully added into database then a new one-off task to configure the Traffic
     * Alerts Alarm into Android system is executed.
     *
     * @param trafficAlertsAlarm TrafficAlertsAlarm to add
     * @return TrafficAlertsAlarm has been actually added
     */
    boolean addTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm);

    /**
     * Gets the Traffic Alerts Alarm from the DB.
     *
     * @param id id of the alarm
     * @return TrafficAlertsAlarm stored in the database
     */
    TrafficAlertsAlarm getTrafficAlertsAlarm(long id);

    /**
     * Gets all the Traffic Alerts Alarms stored in DB.
     *
     * @return List of TrafficAlertsAlarm
     */
    List<TrafficAlertsAlarm> getTrafficAlertsAlarms();

    /**
     * Updates the provided Traffic alerts alarm in DB. If it is successfully updated then a
     * one-off task to configure the Traffic alerts alarm into Android system is executed.
     *
     * @param updatedTrafficAlertsAlarm Traffic alerts alarm to update
     * @return true if updated in DB.
     */
    boolean updateTrafficAlertsAlarm(TrafficAlertsAlarm updatedTrafficAlertsAlarm);

    /**
     * Enables or disables the provided Traffic alerts alarm in DB.
     * If the Traffic alerts alarm exists and is has been successfully updated then a new one off
     * task to enable/disable the Traffic alerts alarm into Android system is executed.
     *
     * @param trafficAlertsAlarm Traffic alerts alarm to enable/disable
     * @param enable true or false
     * @return true if Traffic alerts alarm has been actually edited in DB
     */
    boolean enableTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm, boolean enable);

    /**
     * Removes the specified Traffic Alerts Alarm
     * If the Traffic alerts alarm exists and has been successfully removed from the DB
     * then a new one-off task to stop and delete the Traffic alerts alarm from the Android
     * system is executed.
     *
     * @param trafficAlertsAlarm Traffic Alerts Alarm to remove
     * @return true if TAA actually removed
     */
    boolean removeTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm);

    /**
     * Removes all Traffic Alerts Alarms stored in DB and executes a one-off task per TAA
     * to remove existing android alarm, notification, etc.
     */
    void removeAllTrafficAlertsAlarms();

    /**
     * Schedules all Traffic Alerts Alarms stored in DB.
     */
    void scheduleAllTrafficAlertsAlarms();
}
