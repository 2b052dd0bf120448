/*
 * Hosts a React Native screen in an Android activity and bridges it to NavCloud login, string
 * resources and analytics. On creation it checks for a stored OAuth token. With a token, it starts
 * React at once and then probes the Gor repository, logging in again and restarting React if the
 * probe fails. Without one, it shows a loading layout, logs in off the main thread and then starts
 * React. Subclasses supply the component name, the props and one native module. Lifecycle, back
 * and menu-key events go to the React instance manager once it exists.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;
import com.google.common.collect.Lists;
import com.obsatro.gor.GorRepositoriesFactory;
import com.obsatro.gor.GorRepository;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.reactHelpers.MADReactInstanceManager;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.utils.Preferences;
import com.obsatro.navcloud.client.domain.OAuth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import com.obsatro.mydrive.commons.localisation.DistanceLocalizer;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * As a ReactPackage the activity returns its own native modules and no view managers; subclasses
 * fill in the three abstract hooks.
 */
public abstract class ReactNativeBaseActivity extends AppCompatActivity
        implements DefaultHardwareBackBtnHandler,
        ReactPackage {

    /**
     * Module name under which JavaScript finds the shared module built in getGeneralReactListener.
     */
    public static final String GENERAL_REACT_LISTENER = "GeneralReactListener";

    private static final String CODE_US = "US";
    private static final String CODE_PR = "PR";
    private static final String CODE_GB = "GB";

    /**
     * Created by the first initiateReactNative call and reused afterwards; while it is null, the
     * lifecycle, back and key handlers skip React.
     */
    protected ReactInstanceManager mReactInstanceManager;
    protected ReactRootView mReactRootView;
    /**
     * Set by the injector call in the constructor, so it is filled before any bridge method can
     * use it.
     */
    @Inject
    AnalyticsManager mAnalyticsManager;
    /**
     * Holds the token-probe and login subscriptions so onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    protected ReactNativeBaseActivity() {
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true allows one login attempt when no token is stored; the retry after login passes
        // false.
        configureGorToken(true);
    }

    /**
     * getNewNavcloudToken calls back with false after both success and failure, so the login
     * branch runs at most once per onCreate.
     */
    private void configureGorToken(boolean configureToken) {
        NavCloudHelper navCloudHelper = NavCloudHelper.getInstance(this);
        OAuth authToken = navCloudHelper.getOauthToken();
        if (authToken != null || !configureToken) {
            initiateReactNative();
            GorRepository gorRepository = GorRepositoriesFactory.getGorRepository(this);
            Context context = this;

            // The tags request only matters for its effect on the token; on error, login runs on
            // the computation thread and React is restarted on the UI thread, unmounting the root
            // view mounted just above.
            disposables.add(gorRepository.getPublishingTags()
                    .subscribeOn(Schedulers.computation())
                    .subscribe(tags -> {
                        //Dummy Operation To Get the valid token
                    }, throwable -> {
                        Logger.d("Exception has occurred while performing safetyCheck for reactnative "+ throwable.getMessage());
                        MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context);
                        ((Activity) context).runOnUiThread(this::initiateReactNative);
                    }));
        } else {
            // This layout holds the pb_loading progress bar that initiateReactNative hides once
            // React starts.
            setContentView(R.layout.activity_reactnative);
            getNewNavcloudToken(this);
        }
    }

    private void getNewNavcloudToken(final Context context) {
        ReactNativeBaseActivity context1 = this;
        // defer delays the blocking login call until subscription so it runs on the computation
        // scheduler, and the result comes back on the main thread because configureGorToken ends
        // in setContentView.
        disposables.add(Observable.defer(() -> Observable.just(
                MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(authenticationResult -> {
                    // Whatever the login outcome, false forces the React branch so login is not
                    // repeated.
                    context1.configureGorToken(false);
                }, throwable -> {
                    context1.configureGorToken(false);
                }));
    }

    /**
     * Can run twice for one activity, at startup and again after a failed token probe. The manager
     * and accessor flags are set only the first time, while the root view is rebuilt on every
     * call.
     */
    private void initiateReactNative() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The bar exists only when the loading layout was shown, so a null lookup is expected.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (mReactInstanceManager == null) {
            mReactInstanceManager = MADReactInstanceManager.manager(getApplication(), this, this);
            ReadableNativeArray.setUseNativeAccessor(true);
            ReadableNativeMap.setUseNativeAccessor(true);
        }

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactRootView = new ReactRootView(this);
        // The subclass supplies both the component name to mount and its props, which are built
        // again on each restart.
        mReactRootView.startReactApplication(mReactInstanceManager, getReactNativeContainer(), getInitialProps());
        setContentView(mReactRootView);
    }

    /**
     * React Native calls this when JavaScript does not consume a back press forwarded by
     * onBackPressed; calling AppCompatActivity's handler, not this class's override, keeps control
     * from looping back into React.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
        finish();
    }


    /**
     * Screen-specific native module, exposed next to the general one by createNativeModules.
     */
    protected abstract ReactContextBaseJavaModule getReactListener(ReactApplicationContext reactApplicationContext);


    @Nullable
    protected abstract Bundle getInitialProps();

    @Nullable
    protected abstract String getReactNativeContainer();


    @Override
    protected void onPause() {
        super.onPause();

        // An AssertionError raised by the React host is logged instead of ending the callback;
        // onResume and onDestroy do the same.
        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostPause(this);
            } catch (AssertionError ex) {
                Logger.e("Exception during React native pause - " + ex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostResume(this, this);
            } catch (AssertionError ex) {
                Logger.e("Exception during React native Resume - " + ex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops token callbacks from touching the activity after destruction; a
        // fresh composite is kept because a disposed one immediately disposes anything added
        // later.
        if (disposables != null) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
        super.onDestroy();

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }

        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostDestroy(this);
            } catch (AssertionError ex) {
                Logger.e("Exception during React native Destroy - " + ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With React running, the press goes to JavaScript first and comes back through
        // invokeDefaultOnBackPressed if unhandled.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, @NonNull final KeyEvent event) {
        // The menu key opens the React developer options dialog and is consumed; other keys take
        // the default path.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public List<NativeModule> createNativeModules(final ReactApplicationContext reactApplicationContext) {
        return Lists.newArrayList(getReactListener(reactApplicationContext),
                getGeneralReactListener(reactApplicationContext));
    }

    @Override
    @SuppressWarnings("NullableProblems") // super class does not define nullability, but we're empty at least
    public List<ViewManager> createViewManagers(final ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    /**
     * Each key is resolved as a string resource name. When interpolationStrings holds the key, its
     * value becomes the only String.format argument, so a resource reading "Open %s" with value
     * "ROAD TRIPS" yields "Open ROAD TRIPS"; other keys stay unformatted.
     */
    @CheckResult
    protected WritableNativeMap getLocalizedStrings(final String[] strings, @Nullable final Map<String, String> interpolationStrings) {
        WritableNativeMap resultMap = new WritableNativeMap();

        for (final String key : strings) {
            String localizedString = getStringResourceByName(key);

            if (interpolationStrings != null && interpolationStrings.containsKey(key)) {
                String interpolationString = interpolationStrings.get(key);
                localizedString = String.format(localizedString, interpolationString);
            }

            resultMap.putString(key, localizedString);
        }

        return resultMap;
    }

    @NonNull
    @CheckResult
    protected String getStringResourceByName(final String resourceName) {
        String packageName = getPackageName();
        // getIdentifier returns 0 for an unknown name and getString then throws
        // Resources.NotFoundException, so every key must exist as a string resource.
        int resId = getResources().getIdentifier(resourceName, "string", packageName);
        return getString(resId);
    }

    @CheckResult
    private ReactContextBaseJavaModule getGeneralReactListener(final ReactApplicationContext reactApplicationContext) {
        // Anonymous module shared by every subclass; it reads the token helper and analytics
        // manager of the enclosing activity.
        return new ReactContextBaseJavaModule(reactApplicationContext) {
            // Rejects the promise when there is no token or its identifier is null or empty.
            @ReactMethod()
            public void getToken(Promise promise) {
                NavCloudHelper nch = NavCloudHelper.getInstance(ReactNativeBaseActivity.this);
                OAuth token = nch.getOauthToken();
                if (token != null) {
                    String oAuthCode = token.getToken().getIdentifier();
                    if (oAuthCode != null && !oAuthCode.isEmpty()) {
                        promise.resolve(oAuthCode);
                        return;
                    }
                }
                promise.reject(new Exception("Token is missing"));
            }

            @ReactMethod()
            public void sendScreenSeenEvent(String screenName) {
                // Null or empty screen names are dropped without sending a hit.
                if (TextUtils.isEmpty(screenName)) {
                    return;
                }

                mAnalyticsManager.sendScreenHit(screenName);
            }

            // numericValue is sent as a long when it parses, so "42" adds 42. Values such as "4.2"
            // or "abc", and a null value, send the event without a number.
            @ReactMethod
            public void sendAnalyticsEvent(String category, String action, String label, String value,
                                           String numericValue) {
                if (TextUtils.isEmpty(category)) {
                    return;
                }
                if (numericValue == null) {
                    mAnalyticsManager.sendEventHit(category, action, label, value);
                } else {
                    try {
                        long l = Long.parseLong(numericValue);
                        mAnalyticsManager.sendEventHit(category, action, label, value, l);
                    } catch (Exception e) {
                        mAnalyticsManager.sendEventHit(category, action, label, value);
                    }
                }
            }

            @Override
            public String getName() {
                return GENERAL_REACT_LISTENER;
            }
        };
    }

    /**
     * JavaScript receives ordinal(), so NONE=0, KILOMETERS=1, MILESYARDS=2 and MILESFEETS=3;
     * reordering changes what it receives. currentPreference never returns NONE.
     */
    public enum Units {
        NONE,
        KILOMETERS,
        MILESYARDS,
        MILESFEETS;

        @CheckResult
        public static Units currentPreference(final Context context) {
            // Falls back to the device locale when no choice is stored.
            String selectedLocale = Preferences.
                    getStringPreference(context, "PREFERENCE_LOCALE_FOR_SELECTED_UNITS",
                            Locale.getDefault().toString());
            Locale distanceLocale = DistanceLocalizer.stringToLocale(selectedLocale);
            String countryCode = distanceLocale.getCountry().toUpperCase();
            Units preferredUnit;
            // Country GB gives MILESYARDS, US or PR give MILESFEETS, and any other country,
            // including an empty one, gives KILOMETERS.
            switch (countryCode) {
                case CODE_GB:
                    preferredUnit = MILESYARDS;
                    break;
                case CODE_US:
                case CODE_PR:
                    preferredUnit = MILESFEETS;
                    break;
                default:
                    preferredUnit = KILOMETERS;
                    break;
            }
            return preferredUnit;
        }
    }
}
