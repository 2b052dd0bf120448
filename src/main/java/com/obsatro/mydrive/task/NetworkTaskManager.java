/*
 * Schedules one-off and periodic network tasks and cancels them by tag and service class.
 */
package com.obsatro.mydrive.task;

import com.google.android.gms.gcm.GcmTaskService;

public interface NetworkTaskManager {

    void scheduleOneoffTask(NetworkOneoffTask task);

    void schedulePeriodicTask(NetworkPeriodicTask task);

    void cancelTask(String tag, Class<? extends GcmTaskService> service);
}
