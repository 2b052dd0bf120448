/*
 * Schedules one-off and periodic network tasks and cancels a task by tag and service class;
 * NetworkTaskManagerImpl implements it on GcmNetworkManager.
 */
package com.obsatro.mydrive.services.task;

import com.google.android.gms.gcm.GcmTaskService;

/**
 * Interface for wrappers around {@link com.google.android.gms.gcm.GcmNetworkManager} classes.
 */
public interface NetworkTaskManager {
    void scheduleOneoffTask(final NetworkOneoffTask oneoffTask);

    void schedulePeriodicTask(final NetworkPeriodicTask periodicTask);

    void cancelTask(final String tag, final Class<? extends GcmTaskService> service);
}
