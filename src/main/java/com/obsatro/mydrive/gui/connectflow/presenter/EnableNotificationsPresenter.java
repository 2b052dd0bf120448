/*
 * Drives the step that asks the user to grant notification access. enableNotifications records the
 * request and asks the view to open settings. checkNotificationsEnabled advances the flow once the
 * PndController no longer needs notifications enabled. Both that advance and onSkip branch on
 * whether the ConnectFlowController is in the start-up flow: in it, they first load the saved
 * device asynchronously and send analytics events carrying its name. The requested flag survives
 * recreation through the Bundle methods, and the pending device lookups sit in a
 * CompositeDisposable that dispose clears.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import android.content.Context;
import android.os.Bundle;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class EnableNotificationsPresenter implements EnableNotificationsContract.UserActions {

    private static final String TAG = EnableNotificationsPresenter.class.getSimpleName();

    private static final String KEY_NOTIFICATION_ACCESS_REQUESTED = "notification_access_requested";

    /**
     * Set by enableNotifications and read only by checkNotificationsEnabled, to log a return from
     * settings without access granted. It is saved in the Bundle so that log still fires after
     * recreation.
     */
    private boolean mNotificationAccessRequested = false;

    /**
     * clear() in dispose disposes any pending device lookup, so its callback can no longer send
     * events or navigate. The container stays usable afterwards.
     */
    private final CompositeDisposable compositeDisposables = new CompositeDisposable();

    private final ConnectFlowController mConnectFlowController;
    private final PndController pndController;
    private final EnableNotificationsContract.ViewActions mViewActions;
    private final Context mContext;
    private final AnalyticsManager mAnalyticsManager;
    private ConnectFlowNavigator navigator;

    public EnableNotificationsPresenter(
            EnableNotificationsContract.ViewActions viewActions,
            ConnectFlowController connectFlowController,
            ConnectFlowNavigator navigator,
            Context context,
            AnalyticsManager analyticsManager,
            PndController pndController) {
        mConnectFlowController = connectFlowController;
        mViewActions = viewActions;
        // The application context is kept instead of the given one, so the presenter does not hold
        // a shorter-lived context.
        mContext = context.getApplicationContext();
        mAnalyticsManager = analyticsManager;
        this.navigator = navigator;
        this.pndController = pndController;
    }

    @Override
    public void dispose() {
        compositeDisposables.clear();
    }

    @Override
    public void restoreSavedInstanceState(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, so the flag keeps its false default.
        if (savedInstanceState != null) {
            mNotificationAccessRequested = savedInstanceState.getBoolean(KEY_NOTIFICATION_ACCESS_REQUESTED);
        }
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
        // Expects a non-null Bundle; the key matches the one read in restoreSavedInstanceState.
        savedInstanceState.putBoolean(KEY_NOTIFICATION_ACCESS_REQUESTED, mNotificationAccessRequested);
    }

    @Override
    public void enableNotifications() {
        mNotificationAccessRequested = true;
        mViewActions.showNotificationsSettings();
    }

    @Override
    public void onSkip() {
        // In the start-up flow, skip waits for the saved device so that NOTIFICATIONS_NOT_ENABLED
        // and COMPLETED both carry its name. The controller's skip runs on the main thread only
        // after both events are sent. If the lookup fails, the error is logged and skip is not
        // called.
        if (mConnectFlowController.inStartUpFlow()) {
            compositeDisposables.add(pndController.getSavedDeviceSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (device) -> {
                                mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "NOTIFICATIONS_NOT_ENABLED", device.getName());
                                mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "COMPLETED", device.getName());
                                mConnectFlowController.skip();
                            },
                            (error) -> {
                                // We must fail gracefully.
                                Logger.e("Error retrieving navigation device details", error);
                            }
                    ));
        } else {
            mConnectFlowController.skip();
        }
    }

    @Override
    public void checkNotificationsEnabled() {
        // The flow advances only when the controller reports notifications are no longer needed.
        // In start-up it sends NOTIFICATIONS_ENABLED and COMPLETED, then opens ready-to-go;
        // outside start-up the navigator finishes with success.
        if (!pndController.needsNotificationsEnabled()) {
            if (mConnectFlowController.inStartUpFlow()) {
                compositeDisposables.add(pndController.getSavedDeviceSingle()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            (device) ->  {
                                mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "NOTIFICATIONS_ENABLED", device.getName());
                                mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "COMPLETED", device.getName());
                                navigator.openReadyToGo();
                            },
                            (error) -> {
                                // We must fail gracefully.
                                Logger.e("Error retrieving navigation device details", error);
                            }
                        ));
            } else {
                navigator.finishWithSuccess();
            }
        } else {
            // Nothing advances in this branch. The flag only separates a return from settings
            // without access granted from a check made before any request, for logging.
            if (mNotificationAccessRequested) {
                Logger.d("Requested notification access, but user did not enable them");
            }
        }
    }

    @Override
    public void onShowNotificationsSettingsError() {
        // When the settings screen cannot be shown, the view falls back to a manual-setup dialog.
        mViewActions.showManualSetupDialog();
    }
}
