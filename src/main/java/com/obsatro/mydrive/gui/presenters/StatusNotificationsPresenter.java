/*
 * Sets the notifications row of the status list from device support, phone support and the
 * controller's permission needs, and decides what a tap does. configureFeature subscribes to the
 * saved device, and each emitted device re-renders the row through updateFeature, which applies a
 * fixed order of checks. In the fully enabled case a second subscription loads the enabled per-app
 * notification filters on the computation scheduler and may downgrade the row. A static idling
 * listener is incremented before that load and decremented after success or error. onPause clears
 * both subscriptions.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.activities.status.StatusContract;
import com.obsatro.mydrive.trafficviewer.IdlingResourceListener;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.Support;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Status presenter regarding the notifications (filtering)
 */
@ParametersAreNonnullByDefault
public class StatusNotificationsPresenter implements StatusContract.UserActionsOnItem {

    /**
     * What a tap on the row leads to; onFeatureSelected maps each value to one view call.
     */
    enum ActionGoesTo {
        FILTER_NOTIFICATIONS,
        FLOW_ENABLE_NOTIFICATIONS_FILTERING,
        REQUEST_PERMISSIONS,
        SELL_DEVICE,
        NOWHERE
    }

    private final Context mContext;
    private final StatusContract.ViewActions mViewActions;
    private final ListedFeatureItem mNotificationsFeature;
    private final CompositeDisposable mSubscriptions;
    private final PndController pndController;

    /**
     * Starts as NOWHERE, so a tap before the first device arrives does nothing.
     */
    private ActionGoesTo mActionGoesTo;

    // notified while the list of enabled notifications is loading
    private static IdlingResourceListener sLoadingIdlingResourceListener;

    /**
     * Static, so one listener is shared by every instance and the last one registered wins;
     * passing null turns the counting off.
     */
    public static void registerLoadingIdlingResourceListener(IdlingResourceListener listener) {
        sLoadingIdlingResourceListener = listener;
    }

    public StatusNotificationsPresenter(Context context, StatusContract.ViewActions viewActions, ListedFeatureItem notificationsFeature, PndController pndController) {
        mContext = context;
        mViewActions = viewActions;
        mNotificationsFeature = notificationsFeature;
        mActionGoesTo = ActionGoesTo.NOWHERE;
        mSubscriptions = new CompositeDisposable();
        this.pndController = pndController;
    }

    @Override
    public void onPause() {
        // Disposes the device subscription and any pending enabled-notifications load.
        mSubscriptions.clear();
    }

    @Override
    public void configureFeature() {
        // Each emission re-renders the row, passing whether the device supports notifications.
        Disposable subscription = pndController.getSavedDevice()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(navigationDevice -> updateFeature(navigationDevice.notificationsSupported()),
                    throwable -> Logger.d(throwable, "StatusNotificationsPresenter->configureFeature->subscription"));
        mSubscriptions.add(subscription);
    }

    private void updateFeature(boolean supported) {
        // Both flags are read fresh on every update, so the row follows permission changes
        // whenever the device stream emits again.
        boolean enableNotifications = pndController.needsNotificationsEnabled();
        boolean enableSms = pndController.needsSmsPermissionEnabled();

        if (mNotificationsFeature != null) {
            // Checks run in priority order. Unsupported device leads to the promotion. Unsupported
            // phone Android version leads nowhere. Notifications still needing enabling lead to
            // the pairing flow. SMS permission still needed leads to a permission request.
            // Otherwise the row shows filtering. Example: supported device and phone,
            // needsNotificationsEnabled false and needsSmsPermissionEnabled true gives
            // REQUEST_PERMISSIONS.
            if (!supported) {
                mNotificationsFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                mNotificationsFeature.setSubText(mContext.getString(R.string.tt_status_connected_feature_unsupported_on_pnd));
                mNotificationsFeature.setVisualLinkEnabled(true);
                mActionGoesTo = ActionGoesTo.SELL_DEVICE;
            } else if (!Support.INSTANCE.androidVersionSupportedForNotifications()) {
                mNotificationsFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                mNotificationsFeature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_unsupported_on_phone));
                mNotificationsFeature.setVisualLinkEnabled(false);
                mActionGoesTo = ActionGoesTo.NOWHERE;
            } else if (enableNotifications) {
                // The general feature, which allows the user to enable notification on the TomTom device.
                mNotificationsFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                mNotificationsFeature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_disabled));
                mNotificationsFeature.setVisualLinkEnabled(true);
                mActionGoesTo = ActionGoesTo.FLOW_ENABLE_NOTIFICATIONS_FILTERING;
            } else if (enableSms) {
                // All the other features, such as the ability to filter which apps are allowed to bring notifications, require the
                // system to be able to intercept notifications and SMS on the phone.
                mNotificationsFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                mNotificationsFeature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_permissions_required));
                mNotificationsFeature.setVisualLinkEnabled(true);
                mActionGoesTo = ActionGoesTo.REQUEST_PERMISSIONS;
            } else {
                mNotificationsFeature.setIconStatus(ListedFeatureItem.IconStatus.ACTIVE);
                mNotificationsFeature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_enabled));
                mNotificationsFeature.setVisualLinkEnabled(true);
                // The row is first marked active and pushed by the line below; the async load then
                // pushes it again, possibly as inactive.
                updateStateBasedOnActiveApps(mNotificationsFeature);
                mActionGoesTo = ActionGoesTo.FILTER_NOTIFICATIONS;
            }
            mViewActions.updateFeaturesListItem(mNotificationsFeature);
        }
    }

    @Override
    public void onFeatureSelected() {
        // Covers all five values; NOWHERE does nothing.
        switch (mActionGoesTo) {
            case FILTER_NOTIFICATIONS:
                mViewActions.showNotificationsFiltering();
                break;
            case FLOW_ENABLE_NOTIFICATIONS_FILTERING:
                mViewActions.showNotificationsPairingFlow();
                break;
            case SELL_DEVICE:
                mViewActions.showPndPromotion("smartphone_notifications");
                break;
            case REQUEST_PERMISSIONS:
                mViewActions.requestPermissions();
                break;
            case NOWHERE:
                break;
        }
    }

    /**
     * Refines an already active row by whether any apps are allowed to bring notifications, then
     * pushes it again.
     */
    private void updateStateBasedOnActiveApps(final ListedFeatureItem feature) {
        if (sLoadingIdlingResourceListener != null) {
            // Increments before subscribing so the idling counter shows work in progress for the
            // whole load.
            sLoadingIdlingResourceListener.increment();
        }
        Disposable subscription = pndController.getEnabledNotifications()
                .subscribeOn(getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appNotificationFilterSettings -> {
                    // A non-empty filter list keeps the row active with the enabled text. An empty
                    // list turns it inactive with the no-apps-selected text, though the tap action
                    // stays FILTER_NOTIFICATIONS.
                    if (!appNotificationFilterSettings.isEmpty()) {
                        feature.setIconStatus(ListedFeatureItem.IconStatus.ACTIVE);
                        feature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_enabled));
                    } else {
                        feature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                        feature.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_no_apps_selected));
                    }
                    mViewActions.updateFeaturesListItem(feature);
                    // Decrements only after the view has been updated, so the counter drops back
                    // only once the row shows its final state.
                    if (sLoadingIdlingResourceListener != null) {
                        sLoadingIdlingResourceListener.decrement();
                    }
                }, throwable -> {
                    // Errors are logged and the idling resource is released.
                    Logger.d(throwable, "StatusNotificationsPresenter->updateStateBasedOnActiveApps->subscription");
                    if (sLoadingIdlingResourceListener != null) {
                        sLoadingIdlingResourceListener.decrement();
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Package-private, so a subclass in the same package can override it to supply another
     * scheduler for the filter load.
     */
    Scheduler getComputationScheduler() {
        return Schedulers.computation();
    }
}
