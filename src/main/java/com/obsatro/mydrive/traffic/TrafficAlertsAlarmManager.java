/*
 * Stores traffic alerts alarms and keeps their scheduled work in step with them: it adds, edits,
 * enables, removes and reads alarms, and reschedules all of them at once.
 */
package com.obsatro.mydrive.traffic;

import java.util.List;

public interface TrafficAlertsAlarmManager {

    void scheduleAllTrafficAlertsAlarms();

    boolean addTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm);

    boolean updateTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm);

    TrafficAlertsAlarm getTrafficAlertsAlarm(long id);

    List<TrafficAlertsAlarm> getTrafficAlertsAlarms();

    boolean enableTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm, boolean enable);

    boolean removeTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm);

    void removeAllTrafficAlertsAlarms();

}
