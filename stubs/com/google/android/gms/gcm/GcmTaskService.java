/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). A service whose onRunTask runs, off the main
 * thread, each time GcmNetworkManager finds one of its tasks due; a run that returns
 * RESULT_RESCHEDULE is scheduled again. The service stops once no run is in progress.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmTaskService extends Service {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private int mRunning;

    public abstract int onRunTask(TaskParams params);

    /**
     * Called after the app is updated, when tasks scheduled before may have been dropped.
     */
    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !GcmNetworkManager.ACTION_TASK_READY.equals(intent.getAction())) {
            stopSelfIfIdle(startId);
            return START_NOT_STICKY;
        }
        final String tag = intent.getStringExtra(GcmNetworkManager.EXTRA_TAG);
        final Bundle extras = intent.getBundleExtra(GcmNetworkManager.EXTRA_EXTRAS);
        synchronized (this) {
            mRunning++;
        }
        mExecutor.execute(() -> {
            int result = GcmNetworkManager.RESULT_FAILURE;
            try {
                result = onRunTask(new TaskParams(tag, extras == null ? new Bundle() : extras));
            } finally {
                if (result == GcmNetworkManager.RESULT_RESCHEDULE) {
                    GcmNetworkManager.getInstance(this).reschedule(getClass().getName(), tag);
                }
                synchronized (this) {
                    mRunning--;
                }
                stopSelfIfIdle(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private synchronized void stopSelfIfIdle(int startId) {
        if (mRunning == 0) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }
}
