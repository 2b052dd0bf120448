package com.obsatro.mydrive.gui.presenters;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;
import com.obsatro.mydrive.notifications.utils.NotificationSettings;
import com.obsatro.mydrive.utils.Preferences;

import javax.inject.Inject;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Presenter implementation. Handles actions related notifications permissions.
 */
public class ConnectNotificationsPresenter implements ConnectNotificationsContract.UserActions {

    /**
     * Saved in the instance state so that a return from the settings page after recreation still
     * knows access was asked for.
     */
    private static final String KEY_NOTIFICATION_ACCESS_REQUESTED = "notification_access_requested";
    private final Context mContext;
    private final ConnectNotificationsContract.ViewActions mViewActions;
    private final ConnectFlowContract.FlowActions mFlowActions;
    private final String mDeviceName;
    private boolean mNotificationAccessRequested = false;

    @Inject
    AnalyticsManager mAnalyticsManager;

    private static final String TAG = ConnectNotificationsPresenter.class.getSimpleName();

    /**
     * Constructor.
     *  @param viewActions View actions implementation
     * @param flowActions Flow actions implementation
     * @param context     the context
     */
    public ConnectNotificationsPresenter(@NonNull ConnectNotificationsContract.ViewActions viewActions,
                                         @NonNull ConnectFlowContract.FlowActions flowActions,
                                         @NonNull Context context) {
        mFlowActions = flowActions;
        mViewActions = viewActions;
        // Only the application context is kept. All later lookups go through it.
        mContext = context.getApplicationContext();

        // Device name sent with the analytics events. It is null when no unconfirmed device was
        // stored.
        mDeviceName = Preferences.getStringPreference(mContext,
                        "preference_selected_device_unconfirmed", null);

        // Must run in the constructor, because onSkip and checkNotificationsEnabled use
        // mAnalyticsManager.
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
        NotificationSettings.enableNotificationListener(mContext);
    }


    // Check if there is at least one notification listener running, and if it is the one of this Application.
    private boolean isOurListenerEnabled() {
        // The enabled listeners come as one string of component names, or null when none is
        // enabled.
        String listeners = Settings.Secure.getString(mContext.getContentResolver(),
                "enabled_notification_listeners");
        String ourPackageName = mContext.getPackageName();
        // True when any enabled component name contains this app's package name.
        return listeners != null && listeners.contains(ourPackageName);
    }

    @Override
    public void restoreSavedInstanceState(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the flag stays false.
        if (savedInstanceState != null) {
            mNotificationAccessRequested = savedInstanceState.getBoolean(KEY_NOTIFICATION_ACCESS_REQUESTED);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_NOTIFICATION_ACCESS_REQUESTED, mNotificationAccessRequested);
    }


    /**
     * Displays the Notification Settings page.
     */
    public void enableNotifications() {
        // Set before opening settings, so the next check knows a request was made.
        mNotificationAccessRequested = true;
        mViewActions.showNotificationsSettings();
    }

    /**
     * Called when the user skipped the notification screen.
     */
    public void onSkip(){
        // Analytics events go out only in the start-up flow. The flow's onSkip runs in both cases.
        if (mFlowActions.inStartUpFlow()) {
            mAnalyticsManager.sendEventHit(TAG,
                    "PAIRING_FLOW",
                    "NOTIFICATIONS_NOT_ENABLED",
                    mDeviceName);
            mAnalyticsManager.sendEventHit(TAG,
                    "PAIRING_FLOW",
                    "COMPLETED",
                    mDeviceName);
        }
        mFlowActions.onSkip();
    }


    /**
     * Checks if the user allowed notification access.
     * This is called right after we return from the settings page, or after a resume.
     */
    public void checkNotificationsEnabled() {
        // Without access and before any request, this call does nothing at all.
        if (isOurListenerEnabled()) { // Nice. Permission was granted
            if (mFlowActions.inStartUpFlow()) {
                mAnalyticsManager.sendEventHit(TAG,
                        "PAIRING_FLOW",
                        "NOTIFICATIONS_ENABLED",
                        mDeviceName);

                mAnalyticsManager.sendEventHit(TAG,
                        "PAIRING_FLOW",
                        "COMPLETED",
                        mDeviceName);
            }
            // Advances in both flows. Analytics events are sent only in the start-up flow.
            mFlowActions.onNext();
        } else if (mNotificationAccessRequested) {
            // User didn't grant access and we previously requested access, setup is not complete.
            // Stay on this screen.
            Logger.d("Requested notification access, but user did not enable them");
        }
    }


    /**
     * Called when the Notification Settings page could not be shown.
     */
    public void onShowNotificationsSettingsError() {
        mViewActions.showManualSetupDialog();
    }
}
