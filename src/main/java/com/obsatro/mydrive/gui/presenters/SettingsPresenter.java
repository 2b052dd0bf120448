/*
 * Loads stored settings into the settings view on resume, and writes preferences back as the user
 * changes toggles and options. On resume it also subscribes to the saved navigation device to find
 * out whether it supports notifications. It then labels the notifications entry according to which
 * permission is still missing. That subscription is cleared on pause. Measurement units are stored
 * as locale strings rather than as a unit value.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.data.UserPreferences;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.services.route.RouteManagerImpl;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.model.NavigationDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SettingsPresenter implements SettingsContract.UserActions {

    /**
     * Holds the device subscription made in onResume. clear() disposes it but leaves the container
     * usable, so the next onResume can add a new one.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final SettingsContract.ViewActions mViewActions;
    private final Context mContext;
    private final AnalyticsManager mAnalyticsManager;
    private final PndController pndController;
    /**
     * Always false, so onResume always tells the view to hide the connectivity settings.
     */
    private static final boolean hasAppLinkSetting = false;

    // Locales whose measurement units match each units option
    private static final String localeForKilometers = Locale.ITALY.toString();
    /**
     * Locale.toString gives "it_IT", "en_GB" and "en_US" for these three, and the view receives
     * the same strings through setUnits.
     */
    private static final String localeForMilesAndYards = Locale.UK.toString();
    private static final String localeForMilesAndFeet = Locale.US.toString();

    public SettingsPresenter(final SettingsContract.ViewActions viewActions, final Context context,
                             final AnalyticsManager analyticsManager, PndController pnd) {
        mViewActions = viewActions;
        // The application context is kept, so the presenter does not hold on to the calling
        // screen's context.
        mContext = context.getApplicationContext();
        mAnalyticsManager = analyticsManager;
        pndController = pnd;
    }

    @Override
    public void onPause() {
        compositeDisposable.clear();
    }

    @Override
    public void onResume() {
        int numAlternatives = Preferences.getIntegerPreference(mContext.getApplicationContext(),
                "pref_nr_alternative_routes", RouteManagerImpl.DEFAULT_NUMBER_ALTERNATIVE_ROUTES);
        // Any nonzero stored count counts as enabled. The toggle itself only ever writes 2 or 0.
        mViewActions.setAlternativeRoutesEnabled(numAlternatives != 0);

        // The default true means contacts are sorted by first name, matching what
        // onOrderContactsByFirstNamePressed stores.
        final boolean sortByName = Preferences.getBooleanPreference(mContext.getApplicationContext(), "PREFERENCE_ORDER_CONTACTS_BY_NAME", true);
        mViewActions.setContactsSorting(sortByName);

        // When no units were chosen, the device default locale string is used, and it may match
        // none of the three unit locales.
        final String localeForSelectedOfUnits = Preferences.getStringPreference(mContext.getApplicationContext(), "PREFERENCE_LOCALE_FOR_SELECTED_UNITS", Locale.getDefault().toString());

        mViewActions.setUnits(localeForSelectedOfUnits);

        // Errors are only logged, so the notifications setting keeps whatever state the view
        // already had.
        compositeDisposable.add(pndController.getSavedDevice()
                .observeOn(AndroidSchedulers.mainThread())
                .map(NavigationDevice::notificationsSupported)
                .subscribe(supported -> {
                    mViewActions.setEnableNotificationsSetting(supported);
                    // This checks in the same order as onNotificationsPressed, so the label always
                    // describes the action a tap will take.
                    if (supported) {
                        if (pndController.needsNotificationsEnabled()) {
                            mViewActions.setNotificationsAccessNeededText();
                        } else if (pndController.needsSmsPermissionEnabled()) {
                            mViewActions.setSmsPermissionNeededText();
                        } else {
                            mViewActions.setNotificationFilteringText();
                        }
                    }
                }, e -> Logger.e("Error retrieving device details", e))
        );

        mViewActions.setShowConnectivitySettings(hasAppLinkSetting);
    }

    @Override
    public void onNotificationsPressed() {
        // Notification access is checked before SMS permission, and the filtering options open
        // only once neither is needed.
        if (pndController.needsNotificationsEnabled()) {
            mViewActions.showNotificationsSettings(); // inform Android that we need notification access
        } else if (pndController.needsSmsPermissionEnabled()) {
            mViewActions.requestSmsPermissions(); // inform Android that we need SMS capabilities
        } else {
            mViewActions.showNotificationsFiltering(); // Present filtering options to the user
        }
    }

    @Override
    public void onShowNotificationsSettingsError() {
        mViewActions.showManualSetupDialog();
    }

    @Override
    public void onConnectivityTogglePressed(boolean enabled) {
        // Stored through UserPreferences rather than Preferences, and no analytics event is sent.
        UserPreferences.getInstance(mContext).setConnectivityServiceAvailable(enabled);
    }

    @Override
    public void onOrderContactsByFirstNamePressed() {
        Preferences.storeBooleanPreference(mContext.getApplicationContext(), "PREFERENCE_ORDER_CONTACTS_BY_NAME", true);
    }

    @Override
    public void onOrderContactsByLastNamePressed() {
        Preferences.storeBooleanPreference(mContext.getApplicationContext(), "PREFERENCE_ORDER_CONTACTS_BY_NAME", false);
    }

    @Override
    public void onUnitsKilometersPressed() {
        Preferences.storeStringPreference(mContext.getApplicationContext(), "PREFERENCE_LOCALE_FOR_SELECTED_UNITS", localeForKilometers);
    }

    @Override
    public void onUnitsMilesAndYardsPressed() {
        Preferences.storeStringPreference(mContext.getApplicationContext(), "PREFERENCE_LOCALE_FOR_SELECTED_UNITS", localeForMilesAndYards);
    }

    @Override
    public void onUnitsMilesAndFeetPressed() {
        Preferences.storeStringPreference(mContext.getApplicationContext(), "PREFERENCE_LOCALE_FOR_SELECTED_UNITS", localeForMilesAndFeet);
    }

    @Override
    public void onShowAlternativeRoutesTogglePressed(boolean enabled) {
        // Enabling always stores 2 alternatives, whatever the default count read in onResume was.
        // The analytics event is skipped when no manager was given.
        Preferences.storeIntegerPreference(mContext.getApplicationContext(), "pref_nr_alternative_routes", enabled ? 2 : 0);
        if (mAnalyticsManager != null) {
            mAnalyticsManager.sendEventHit("Settings", "ROUTE", enabled ? "ALTERNATIVES_ENABLED" : "ALTERNATIVES_DISABLED", null);
        }
    }
}
