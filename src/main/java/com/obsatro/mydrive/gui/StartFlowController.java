package com.obsatro.mydrive.gui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.PrivacyAgreementActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.activities.WelcomeScreenActivity;
import com.obsatro.mydrive.gui.activities.WhatsNewScreenActivity;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

import jonathanfinerty.once.Once;

/**
 * Leads the user from the splash screen through the first-run screens to the map. Each first-run
 * screen is shown until its flag is set: the welcome pages (Once "WelcomeScreen"), what's new (Once
 * "WhatsNewScreen", cleared again by SplashScreenActivity when the release brings one), the privacy
 * agreement (preference "pref_privacy_agreement_state", stored by AgreementPresenter) and the
 * connect flow (Once "SkipStartUpFlow", set by the connect flow when it ends). The extras the splash
 * built (imported location, search, route link) travel along to MainActivity.
 */
@Singleton
public class StartFlowController {

    static final String WELCOME_SCREEN = "WelcomeScreen";
    static final String WHATS_NEW_SCREEN = "WhatsNewScreen";
    static final String SKIP_START_UP_FLOW = "SkipStartUpFlow";
    static final String PRIVACY_AGREEMENT_STATE = "pref_privacy_agreement_state";

    private final Context mContext;

    @Inject
    public StartFlowController(final Application application) {
        mContext = application;
    }

    /**
     * Leaves the calling screen for the first screen still due, or for MainActivity when none is,
     * handing the extras on.
     */
    public void moveToNextScreen(final Activity activity, @Nullable final Bundle extras) {
        if (activity.isFinishing()) {
            // this screen has already handed over (a second tap, a second resume)
            return;
        }
        markDone(activity);
        final Class<? extends Activity> next = nextScreen();
        Logger.d("Start flow: " + activity.getClass().getSimpleName() + " -> " + next.getSimpleName());

        final Intent intent = new Intent(activity, next);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (next == ConnectFlowActivity.class) {
            intent.putExtra(ConnectFlowActivity.EXTRA_IN_START_UP_FLOW, true);
            intent.putExtra(ConnectFlowActivity.EXTRA_GOTO_MAP_AT_END, true);
        } else if (next == MainActivity.class) {
            // an already running map receives the new extras through onNewIntent
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        Animations.nextScreenAnimation(activity);
        activity.finish();
    }

    /**
     * A start screen comes to the front. When its step is already done (the agreement was accepted
     * meanwhile), the flow goes on.
     */
    public void onResume(final Activity activity, @Nullable final Bundle extras) {
        if (isDone(activity.getClass())) {
            moveToNextScreen(activity, extras);
        }
    }

    /**
     * The flow keeps no screen between calls (it reads its flags each time), so pausing or
     * destroying a start screen leaves nothing to release.
     */
    public void onPause() {
    }

    public void onDestroy(final boolean isChangingConfigurations) {
    }

    /** The first screen whose step is not done yet, else the map. */
    Class<? extends Activity> nextScreen() {
        if (!isDone(WelcomeScreenActivity.class)) {
            return WelcomeScreenActivity.class;
        }
        if (!isDone(WhatsNewScreenActivity.class)) {
            return WhatsNewScreenActivity.class;
        }
        if (!isDone(PrivacyAgreementActivity.class)) {
            return PrivacyAgreementActivity.class;
        }
        if (!isDone(ConnectFlowActivity.class)) {
            return ConnectFlowActivity.class;
        }
        return MainActivity.class;
    }

    private boolean isDone(final Class<?> screen) {
        if (screen == WelcomeScreenActivity.class) {
            return Once.beenDone(WELCOME_SCREEN);
        } else if (screen == WhatsNewScreenActivity.class) {
            return Once.beenDone(WHATS_NEW_SCREEN);
        } else if (screen == PrivacyAgreementActivity.class) {
            return Preferences.getBooleanPreference(mContext, PRIVACY_AGREEMENT_STATE, false);
        } else if (screen == ConnectFlowActivity.class) {
            return Once.beenDone(SKIP_START_UP_FLOW);
        }
        return false;
    }

    /** The step of the screen being left is done. */
    private void markDone(final Activity activity) {
        if (activity instanceof SplashScreenActivity) {
            // stores the app version; clears "WhatsNewScreen" when this release brings news
            SplashScreenActivity.releaseIncludesWhatsNewScreen(activity);
        } else if (activity instanceof WelcomeScreenActivity) {
            Once.markDone(WELCOME_SCREEN);
            // a new user has seen the welcome pages, so there is nothing "new" to show
            Once.markDone(WHATS_NEW_SCREEN);
        } else if (activity instanceof WhatsNewScreenActivity) {
            Once.markDone(WHATS_NEW_SCREEN);
        }
    }
}
