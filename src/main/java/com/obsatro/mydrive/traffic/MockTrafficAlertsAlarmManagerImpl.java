/*
 * Keeps traffic alerts alarms in memory, with no persisting or scheduling, and hands out ids from
 * an increasing counter. Each change notifies content observers on the alerts alarms URI, when a
 * Context was given. A change to a single id uses the item URI, while new or bulk changes use the
 * base URI. Readers receive new TrafficAlertsAlarm objects built from the stored ones, while
 * update and enable change the stored object in place.
 */
package com.obsatro.mydrive.traffic;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.obsatro.mydrive.traffic.TrafficContract.AlertsAlarms;

import java.util.ArrayList;
import java.util.List;

public class MockTrafficAlertsAlarmManagerImpl implements TrafficAlertsAlarmManager {

    private final LongSparseArray<TrafficAlertsAlarm> mTrafficAlertsAlarms = new LongSparseArray<>();

    /**
     * Next id to assign; it starts at 0 and only grows, so removed ids are not reused.
     */
    private long counter = 0;

    @Nullable
    private final Context mContext;

    public MockTrafficAlertsAlarmManagerImpl(@Nullable final Context context) {
        // Holds the application context rather than the one passed in; with null, notifications
        // are skipped.
        mContext = (context != null) ? context.getApplicationContext() : null;
    }

    @Override
    public boolean addTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm alarm) {
        // The caller's alarm is changed too: it gets the new id and is enabled before a new object
        // built from it is stored.
        alarm.setId(counter);
        alarm.setEnabled(true);
        mTrafficAlertsAlarms.put(counter++, new TrafficAlertsAlarm(alarm));
        // -1 selects the base URI, so the new id is not appended here.
        notifyContentObservers(-1);
        return true;
    }

    @Override
    @Nullable
    public TrafficAlertsAlarm getTrafficAlertsAlarm(final long alarmId) {
        final TrafficAlertsAlarm alarm = mTrafficAlertsAlarms.get(alarmId);
        if (alarm == null) {
            return null;
        } else {
            return new TrafficAlertsAlarm(alarm);
        }
    }

    @Override
    public List<TrafficAlertsAlarm> getTrafficAlertsAlarms() {
        List<TrafficAlertsAlarm> alarms = new ArrayList<>();
        // LongSparseArray keeps its keys sorted, so the list comes back in ascending id order.
        for (int i = 0; i < mTrafficAlertsAlarms.size(); i++) {
            final long id = mTrafficAlertsAlarms.keyAt(i);
            alarms.add(new TrafficAlertsAlarm(mTrafficAlertsAlarms.get(id)));
        }
        return alarms;
    }

    @Override
    public boolean updateTrafficAlertsAlarm(
            @NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        final TrafficAlertsAlarm result = mTrafficAlertsAlarms.get(trafficAlertsAlarm.getId());
        if (result == null) {
            return false;
        } else {
            // Only the arrival hour and minutes are taken from the argument, and the alarm is
            // re-enabled whatever its previous state.
            result.setArrivalHour(trafficAlertsAlarm.getArrivalHour());
            result.setArrivalMinutes(trafficAlertsAlarm.getArrivalMinutes());
            result.setEnabled(true);
            notifyContentObservers(trafficAlertsAlarm.getId());
            return true;
        }
    }

    @Override
    public boolean enableTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm,
                                            boolean isEnabled) {
        final TrafficAlertsAlarm result = mTrafficAlertsAlarms.get(trafficAlertsAlarm.getId());
        if (result == null) {
            return false;
        } else {
            result.setEnabled(isEnabled);
            notifyContentObservers(trafficAlertsAlarm.getId());
            return true;
        }
    }

    @Override
    public boolean removeTrafficAlertsAlarm(@NonNull final TrafficAlertsAlarm trafficAlertsAlarm) {
        final long trafficAlertsAlarmId = trafficAlertsAlarm.getId();
        final TrafficAlertsAlarm alarm = mTrafficAlertsAlarms.get(trafficAlertsAlarmId);
        if (alarm == null) {
            return false;
        } else {
            mTrafficAlertsAlarms.remove(trafficAlertsAlarmId);
            notifyContentObservers(trafficAlertsAlarm.getId());
            return true;
        }
    }

    @Override
    public void removeAllTrafficAlertsAlarms() {
        mTrafficAlertsAlarms.clear();
        notifyContentObservers(-1L);
    }

    @Override
    public void scheduleAllTrafficAlertsAlarms() {
        // Do nothing
    }

    private void notifyContentObservers(final long trafficAlertsAlarmId) {
        if (mContext == null) {
            return;
        }
        final Uri uri;
        // Id 0 counts as a real id and gets its own item URI; only negative ids use the base URI.
        if (trafficAlertsAlarmId >= 0) {
            uri = Uri.withAppendedPath(AlertsAlarms.CONTENT_URI,
                                       Long.toString(trafficAlertsAlarmId));
        } else {
            uri = AlertsAlarms.CONTENT_URI;
        }

        // Passes no observer to exclude, and false so that the change does not request a sync to
        // the network.
        mContext.getContentResolver().notifyChange(uri, null, false);
    }
}
