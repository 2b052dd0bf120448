package com.obsatro.mydrive.services.traffic;

import android.content.Context;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock implementation for managing traffic alarms.
 */
public class MockTrafficAlertsAlarmManagerImpl implements TrafficAlertsAlarmManager {

    private final LongSparseArray<TrafficAlertsAlarm> mTrafficAlertsAlarms;
    private final Context mContext;

    /**
     * Next id to assign; it starts at 0 and only increases, so ids of removed alarms are never
     * reused within this instance.
     */
    private long counter = 0;

    public MockTrafficAlertsAlarmManagerImpl(Context context) {
        mTrafficAlertsAlarms = new LongSparseArray<>();
        // Stores the application context; null is accepted and only turns off change
        // notifications.
        mContext = context != null ? context.getApplicationContext() : null;
    }

    @Override
    public boolean addTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertsAlarm) {
        // The caller's object is changed too: it receives the new id and is marked enabled before
        // a copy is stored, so the caller learns the id. For example, the first two adds get ids 0
        // and 1. The method always returns true.
        trafficAlertsAlarm.setId(counter);
        trafficAlertsAlarm.setEnabled(true);
        mTrafficAlertsAlarms.put(counter++, new TrafficAlertsAlarm(trafficAlertsAlarm));
        // -1 makes notifyContentObservers signal the whole collection URI rather than one alarm's
        // URI.
        notifyContentObservers(-1);
        return true;
    }

    @Override
    public TrafficAlertsAlarm getTrafficAlertsAlarm(long id) {
        TrafficAlertsAlarm trafficAlert = mTrafficAlertsAlarms.get(id);
        return (trafficAlert != null ? new TrafficAlertsAlarm(trafficAlert) : null);
    }

    @Override
    public List<TrafficAlertsAlarm> getTrafficAlertsAlarms() {
        List<TrafficAlertsAlarm> alarms = new ArrayList<>();
        // LongSparseArray keeps its keys sorted, so this index walk returns copies in ascending id
        // order.
        for (int i = 0; i < mTrafficAlertsAlarms.size(); i++) {
            long key = mTrafficAlertsAlarms.keyAt(i);
            alarms.add(new TrafficAlertsAlarm(mTrafficAlertsAlarms.get(key)));
        }
        return alarms;
    }

    @Override
    public void scheduleAllTrafficAlertsAlarms() {

    }

    @Override
    public boolean updateTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertAlarm) {
        // Only arrival hour and minutes are taken from the argument, and the stored alarm is
        // re-enabled; its other fields are ignored. Returns false if no alarm has that id.
        TrafficAlertsAlarm oldAlarm = mTrafficAlertsAlarms.get(trafficAlertAlarm.getId());
        if (oldAlarm == null) {
            return false;
        }

        oldAlarm.setArrivalHour(trafficAlertAlarm.getArrivalHour());
        oldAlarm.setArrivalMinutes(trafficAlertAlarm.getArrivalMinutes());
        oldAlarm.setEnabled(true);

        notifyContentObservers(trafficAlertAlarm.getId());
        return true;
    }

    @Override
    public boolean enableTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertAlarm, boolean enable) {
        TrafficAlertsAlarm oldAlarm = mTrafficAlertsAlarms.get(trafficAlertAlarm.getId());
        if (oldAlarm == null) {
            return false;
        }

        oldAlarm.setEnabled(enable);

        notifyContentObservers(trafficAlertAlarm.getId());
        return true;
    }

    @Override
    public boolean removeTrafficAlertsAlarm(TrafficAlertsAlarm trafficAlertAlarm) {
        long id = trafficAlertAlarm.getId();
        TrafficAlertsAlarm alarm = mTrafficAlertsAlarms.get(id);
        if (alarm == null) {
            return false;
        }

        // Looking the id up first lets the method return false for an unknown id instead of
        // silently doing nothing.
        mTrafficAlertsAlarms.remove(id);

        notifyContentObservers(trafficAlertAlarm.getId());
        return true;
    }

    @Override
    public void removeAllTrafficAlertsAlarms() {
        mTrafficAlertsAlarms.clear();
        notifyContentObservers(-1);
    }

    private void notifyContentObservers(long id) {
        if (mContext == null) {
            return;
        }
        // A non-negative id targets that alarm's URI, e.g. id 5 gives CONTENT_URI/5; any negative
        // id uses the base URI. No observer is excluded and no sync is requested.
        Uri uri = (id >= 0
                ? Uri.withAppendedPath(TrafficContract.AlertsAlarms.CONTENT_URI, Long.toString(id))
                : TrafficContract.AlertsAlarms.CONTENT_URI);
        mContext.getContentResolver().notifyChange(uri, null, false);
    }
}
