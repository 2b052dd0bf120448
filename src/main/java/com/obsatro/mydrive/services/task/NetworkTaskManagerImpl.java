/*
 * Translates the app's task descriptions into GCM OneoffTask and PeriodicTask objects and submits
 * them through GcmNetworkManager, or cancels one by tag and service. Each call logs the tag,
 * builds the library task field by field from the wrapper's getters, and fetches the manager from
 * the stored context. The only state kept between calls is that context.
 */
package com.obsatro.mydrive.services.task;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Our implementation for managing and scheduling tasks.
 */
@Log(tag = "NetworkTaskManagerImpl")
public class NetworkTaskManagerImpl implements NetworkTaskManager {

    /**
     * Kept for the life of this object and used on every call to obtain the GcmNetworkManager
     * instance.
     */
    final Context mContext;

    public NetworkTaskManagerImpl(final Context context) {
        mContext = context;
    }

    @Override
    public void scheduleOneoffTask(final NetworkOneoffTask oneoffTask) {
        Logger.d("scheduleOneoffTask() scheduling a one off task with tag: "
                + oneoffTask.getTag());
        // Every setting comes from the wrapper except charging, which is always set to not
        // required whatever the caller wants.
        OneoffTask gcmOneoffTask = new OneoffTask.Builder()
                .setService(oneoffTask.getService())
                .setTag(oneoffTask.getTag())
                .setExecutionWindow(oneoffTask.getWindowStartDelaySeconds(),
                        oneoffTask.getWindowEndDelaySeconds())
                .setRequiredNetwork(oneoffTask.getNetworkState())
                .setRequiresCharging(false)
                .setExtras(oneoffTask.getExtras())
                .setUpdateCurrent(oneoffTask.isUpdateCurrent())
                .setPersisted(oneoffTask.isPersisted())
                .build();
        // When update-current is true, the library replaces a pending task that has the same tag
        // and service instead of adding a second one.
        GcmNetworkManager.getInstance(mContext).schedule(gcmOneoffTask);
    }

    @Override
    public void schedulePeriodicTask(final NetworkPeriodicTask periodicTask) {
        Logger.d("schedulePeriodicTask() scheduling a periodic task with tag: "
                + periodicTask.getTag());
        // Follows the one-off path, but period and flex take the place of the execution window;
        // charging is again forced to not required.
        PeriodicTask gcmPeriodicTask = new PeriodicTask.Builder()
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
        GcmNetworkManager.getInstance(mContext).schedule(gcmPeriodicTask);
    }

    @Override
    public void cancelTask(final String tag, final Class<? extends GcmTaskService> service) {
        Logger.d("cancelTask() cancel task with tag: " + tag);
        // Cancellation matches on both the tag and the service class, so the same tag under
        // another service is left scheduled.
        GcmNetworkManager.getInstance(mContext).cancelTask(tag, service);
    }
}
