/*
 * Performs process-wide setup when the application starts: map library, crash recovery, analytics,
 * a disk cache, a Volley request queue, locale and cloud environment flags. A background thread
 * then creates the cloud helper and the PND connection observer. onTerminate tears these down. A
 * lock on the class object plus mIsTerminating keeps the background thread from registering
 * anything once termination has begun. A process lifecycle observer sets a preference flag each
 * time the app comes to the foreground.
 */
package com.obsatro.mydrive;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.anupcowkur.reservoir.Reservoir;
import com.bugsnag.android.Bugsnag;
import com.mapbox.mapboxsdk.Mapbox;
import com.obsatro.mydrive.commons.TTLocale;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.communication.VolleyCommunication;
import com.obsatro.mydrive.commons.events.TomTomCloudConfigState;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.dagger.components.AppComponent;
import com.obsatro.mydrive.dagger.components.DaggerAppComponent;
import com.obsatro.mydrive.services.ManagersProvider;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.trafficviewer.LastMilePndConnectionObserver;
import com.obsatro.mydrive.trafficviewer.model.MADMarkersMapper;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.navcloud.client.StubAuthenticatedSession;
import com.obsatro.pnd.PndController;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

public class MyDriveApplication extends DaggerApplication implements VolleyCommunication, HasAndroidInjector {
    @Inject ManagersProvider managersProvider;
    @Inject PndController pndController;
    @Inject AnalyticsManager analyticsManager;

    private RequestQueue mVolleyRequestQueue;
    private NavCloudHelper mNavCloudHelper;
    /**
     * Read and written only while holding the MyDriveApplication.class lock.
     */
    private boolean mIsTerminating;
    private LastMilePndConnectionObserver pndConnectionObserver;

    /**
     * Static, so the listener is stored in the StorageListenerProvider singleton independent of
     * any application instance.
     */
    public static void setStorageListener(final StubAuthenticatedSession.StorageListener listener) {
        StorageListenerProvider.INSTANCE.set(listener);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes from secondary dex files can be loaded by everything
        // that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // DaggerApplication injects the @Inject fields during super.onCreate, so analyticsManager
        // and pndController are only usable after this call.
        super.onCreate();
        // Both exceptions and UnsatisfiedLinkError, raised when the native library cannot load,
        // are swallowed so startup continues without the map library.
        try {
            Mapbox.getInstance(this, "pk.temporaryKey");
            if (Mapbox.getTelemetry() != null) {
                Mapbox.getTelemetry().setDebugLoggingEnabled(false);
            }
        } catch (UnsatisfiedLinkError | Exception e) {
            // ignore
        }
        MADMarkersMapper.ICONS.clear();
        fixKnownLeaks();
        // Must run before the exception handler is installed, because that handler's crash path
        // calls Once.beenDone and Once.markDone.
        Once.initialise(this);

        // Register app-wide automatic recovery from app crashes in possibly lost state.
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationExceptionHandler(this));
        Bugsnag.start(this);
        analyticsManager.initAnalytics(null);
        analyticsManager.initCrashlytics();
        try {
            // A failed cache init is only logged, so later cache use has no initialised store to
            // work with.
            Reservoir.init(this, 4096);
        } catch (Exception e) {
            Logger.w(e.getMessage());
        }
        mVolleyRequestQueue = Volley.newRequestQueue(this);

        // Set here for startup and again in onConfigurationChanged when the system locale changes.
        TTLocale.getInstance().setLocale(getResources().getConfiguration().locale);

        // Only the first run writes the Real/Production flags; an environment already stored is
        // kept.
        if (!TomTomCloudConfigState.typeAlreadySet()) {
            Logger.d("MyDriveApplication.run(): setting TomTomCloud environment to Real / Production");
            TomTomCloudConfigState.markTypeAsReal();
            TomTomCloudConfigState.markEnvironmentAsProduction();
        } else {
            Logger.d("MyDriveApplication.run(): skipping setting TomTomCloud environment due to been already set");
        }

        // Setup runs entirely inside the class lock. If onTerminate has already set
        // mIsTerminating, nothing is created. If setup runs first, onTerminate waits for the lock
        // and then sees mNavCloudHelper to close.
        new Thread(() -> {
            synchronized (MyDriveApplication.class) {
                if (!mIsTerminating) {
                    this.mNavCloudHelper = NavCloudHelper.getInstance(this);
                    pndConnectionObserver = new LastMilePndConnectionObserver(this, mNavCloudHelper.getNewCloudSyncManagerInstance(), analyticsManager, pndController);
                    pndConnectionObserver.register();
                }
            }
        }).start();

        // ProcessLifecycleOwner sends ON_START each time the app as a whole moves to the
        // foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // Builds the component, injects this instance's fields and returns the component as the
        // injector for the rest of the app.
        AppComponent appComponent = DaggerAppComponent.builder().application(this).build();
        appComponent.inject(this);
        return appComponent;
    }

    /**
     * Reflectively calls a static getInstance(Context) on a vendor clipboard class with the
     * application context; if the class or method is missing, the exception is ignored.
     */
    private void fixKnownLeaks() {
        try {
            Class.forName("android.sec.clipboard.ClipboardUIManager")
                    .getDeclaredMethod("getInstance", Context.class)
                    .invoke(null, this);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onTerminate() {
        if (pndConnectionObserver != null) {
            pndConnectionObserver.unregister();
        }

        // Helper cleanup and setting the flag share the lock with the startup thread, so the
        // thread cannot create a helper after this block.
        synchronized (MyDriveApplication.class) {
            if (mNavCloudHelper != null) {
                mNavCloudHelper.unregister(this);
                mNavCloudHelper.navCloudClose();
            }

            mIsTerminating = true;
        }
        super.onTerminate();
    }

    @Override
    public RequestQueue getRequestQueue() {
        return mVolleyRequestQueue;
    }

    public ManagersProvider getManagersProvider() {
        return managersProvider;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TTLocale.getInstance().setLocale(newConfig.locale);
    }

    /**
     * A non-static inner class so it can reach MyDriveApplication.this; apply writes the
     * preference asynchronously on each foreground transition.
     */
    public class AppLifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            new MyDriveServices(MyDriveApplication.this)
                    .getSharedPreferences()
                    .edit()
                    .putBoolean("SHOULD_CHECK_PEDESTRIAN_NAVIGATION_POPUP_SHOWN", true)
                    .apply();
        }
    }
}
