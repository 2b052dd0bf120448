package com.obsatro.mydrive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.obsatro.mydrive.gui.activities.SplashScreenActivity;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import jonathanfinerty.once.Once;

/**
 * Custom default exception handler.
 *
 * We try to restart the application once after a crash.
 * If it happens more than once in a minute, we consider our automatic recovery failed and
 * proceed with shutting it down in default (native) fashion.
 *
 * Restart attempt involves launching of SplashScreenActivity followed by System.exit(0).
 */
@ParametersAreNonnullByDefault
public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private Activity mLiveActivity;

    public ApplicationExceptionHandler(Application application) {
        // Captured before this instance is installed as the default. Constructing it after
        // Thread.setDefaultUncaughtExceptionHandler(this) would make it delegate to itself.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only an activity between resume and pause is held. While the app is in the
                // background the field is null, so no restart screen is launched.
                mLiveActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mLiveActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Called whenever our App crashes
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final String onceKey = "AUTO_RESTART_CRASHED_APP";
        if (!Once.beenDone(TimeUnit.MINUTES, 1, onceKey)) {
            // Marked before restarting, so a second crash within one minute goes to the previous
            // default handler instead of looping restarts.
            Once.markDone(onceKey);
            triggerRebirth(mLiveActivity);
        } else {
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private static void triggerRebirth(Activity mLiveActivity) {
        // The process exits even when no activity is live, so a background crash on the first
        // attempt ends with status 0 and no restart screen.
        if (mLiveActivity != null) {
            Intent intent = new Intent(mLiveActivity, SplashScreenActivity.class);
            // The current activity is finished and the process exits right after. The new task
            // lets the splash screen start outside the dying activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mLiveActivity.finish();
            mLiveActivity.startActivity(intent);
        }

        System.exit(0);
    }
}
