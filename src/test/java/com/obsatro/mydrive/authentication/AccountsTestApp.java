package com.obsatro.mydrive.authentication;

import android.app.Application;

import com.obsatro.mydrive.analytics.GoogleAnalyticsManagerImpl;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import jonathanfinerty.once.Once;

/**
 * Host for the account screens without the app's Application: it injects the login screen as the
 * app's component does (with the real analytics manager) and sets up Once.
 */
public class AccountsTestApp extends Application implements HasAndroidInjector {

    @Override
    public void onCreate() {
        super.onCreate();
        Once.initialise(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return instance -> {
            if (instance instanceof LoginActivity) {
                LoginActivity_MembersInjector.injectAnalyticsManager((LoginActivity) instance,
                        new GoogleAnalyticsManagerImpl(this));
            }
        };
    }
}
