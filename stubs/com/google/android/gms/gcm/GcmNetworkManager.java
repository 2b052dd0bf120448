/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). Schedules tasks in this process: when a
 * task is due (one-off: at the start of its window; periodic: every period minus flex) and its
 * network condition holds, it starts the task's service with the tag and extras, and the service
 * runs onRunTask. A task whose network condition does not hold waits RETRY_SECONDS and tries again.
 * Tasks are kept per service and tag; scheduling the same tag again keeps the first unless
 * updateCurrent is set. Persisted tasks are not kept across process restarts.
 */
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";
    static final long RETRY_SECONDS = 30;

    private static GcmNetworkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mScheduled = new HashMap<>();
    private final Map<String, Task> mTasks = new HashMap<>();

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new GcmNetworkManager(app != null ? app : context);
        }
        return sInstance;
    }

    public synchronized void schedule(Task task) {
        String key = key(task.getServiceName(), task.getTag());
        if (mTasks.containsKey(key) && !task.isUpdateCurrent()) {
            return;
        }
        cancel(key);
        mTasks.put(key, task);
        long delaySeconds = task instanceof OneoffTask
                ? ((OneoffTask) task).getWindowStart()
                : ((PeriodicTask) task).getPeriod() - ((PeriodicTask) task).getFlex();
        post(key, delaySeconds);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        String key = key(service.getName(), tag);
        cancel(key);
        mTasks.remove(key);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        String prefix = service.getName() + "/";
        for (String key : mTasks.keySet().toArray(new String[0])) {
            if (key.startsWith(prefix)) {
                cancel(key);
                mTasks.remove(key);
            }
        }
    }

    /** Called by GcmTaskService after a run that asked to be run again. */
    synchronized void reschedule(String serviceName, String tag) {
        String key = key(serviceName, tag);
        if (mTasks.containsKey(key)) {
            post(key, RETRY_SECONDS);
        }
    }

    private void post(final String key, long delaySeconds) {
        Runnable run = () -> fire(key);
        mScheduled.put(key, run);
        mHandler.postDelayed(run, Math.max(0, delaySeconds) * 1000);
    }

    private synchronized void fire(String key) {
        mScheduled.remove(key);
        Task task = mTasks.get(key);
        if (task == null) {
            return;
        }
        if (!networkAllows(task.getRequiredNetwork())) {
            post(key, RETRY_SECONDS);
            return;
        }
        if (task instanceof OneoffTask) {
            mTasks.remove(key);
        } else {
            post(key, ((PeriodicTask) task).getPeriod());
        }
        Intent intent = new Intent(ACTION_TASK_READY)
                .setComponent(new ComponentName(mContext, task.getServiceName()))
                .putExtra(EXTRA_TAG, task.getTag());
        if (task.getExtras() != null) {
            intent.putExtra(EXTRA_EXTRAS, task.getExtras());
        }
        mContext.startService(intent);
    }

    private boolean networkAllows(int requiredNetwork) {
        if (requiredNetwork == Task.NETWORK_STATE_ANY) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return requiredNetwork != Task.NETWORK_STATE_UNMETERED || !cm.isActiveNetworkMetered();
    }

    private void cancel(String key) {
        Runnable run = mScheduled.remove(key);
        if (run != null) {
            mHandler.removeCallbacks(run);
        }
    }

    private static String key(String serviceName, String tag) {
        return serviceName + "/" + tag;
    }
}
