/*
 * Schedules and cancels background network work through GcmNetworkManager, turning
 * NetworkOneoffTask and NetworkPeriodicTask values into the GCM OneoffTask and PeriodicTask types.
 * Each call logs the tag, builds the GCM task, gets the GcmNetworkManager for the stored context
 * and hands the task over. No state is kept between calls.
 */
package com.obsatro.mydrive.task;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "NetworkTaskManagerImpl")
public class NetworkTaskManagerImpl implements NetworkTaskManager {

    /**
     * Context used to get the GcmNetworkManager on every call.
     */
    final Context mContext;

    public NetworkTaskManagerImpl(final Context context) {
        mContext = context;
    }

    @Override
    public void scheduleOneoffTask(final NetworkOneoffTask oneoffTask) {
        Logger.d("scheduleOneoffTask() scheduling a one off task with tag: " + oneoffTask.getTag());
        // Copies each field of the one-off description into the GCM builder; charging is never
        // required.
        final OneoffTask task = new OneoffTask.Builder()
                .setService(oneoffTask.getService())
                .setTag(oneoffTask.getTag())
                .setExecutionWindow(oneoffTask.getWindowStartDelaySeconds(), oneoffTask.getWindowEndDelaySeconds())
                .setRequiredNetwork(oneoffTask.getNetworkState())
                .setRequiresCharging(false)
                .setExtras(oneoffTask.getExtras())
                .setUpdateCurrent(oneoffTask.isUpdateCurrent())
                .setPersisted(oneoffTask.isPersisted())
                .build();

        final GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(mContext);
        gcmNetworkManager.schedule(task);
    }

    @Override
    public void schedulePeriodicTask(final NetworkPeriodicTask periodicTask) {
        Logger.d("schedulePeriodicTask() scheduling a periodic task with tag: " + periodicTask.getTag());
        // Same mapping for periodic tasks, with period and flex in place of an execution window.
        final PeriodicTask task = new PeriodicTask.Builder()
                .setService(periodicTask.getService())
                .setTag(periodicTask.getTag())
                .setPeriod(periodicTask.getPeriod())
                .setFlex(periodicTask.getFlex())
                .setRequiredNetwork(periodicTask.getNetworkState())
                .setRequiresCharging(false)
                .setExtras(periodicTask.getExtras())
                .setUpdateCurrent(periodicTask.isUpdateCurrent())
                .setPersisted(periodicTask.isPersisted())
                .build();

        final GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(mContext);
        gcmNetworkManager.schedule(task);
    }

    @Override
    public void cancelTask(final String tag, final Class<? extends GcmTaskService> service) {
        Logger.d("cancelTask() cancel task with tag: " + tag);
        final GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(mContext);
        // Cancels only the task that matches both the tag and the service class.
        gcmNetworkManager.cancelTask(tag, service);
    }
}
