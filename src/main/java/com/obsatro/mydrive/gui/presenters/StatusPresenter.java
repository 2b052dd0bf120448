/*
 * Drives the status screen: it builds a fixed list of five feature rows, hands each row to its own
 * per-feature presenter, and shows an overall connection status. The constructor creates the rows
 * and the sub-presenters. onResume registers on the "ModelEventBus" bus, subscribes to the
 * notification-connection and device-info streams, then configures every feature and displays the
 * list. onPause undoes that registration and those subscriptions and pauses each sub-presenter.
 * Connection state, device info and the notification-service flag are kept in fields and
 * recombined by updateState whenever any of them changes.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.commons.events.PndConnectionState;
import com.obsatro.mydrive.commons.events.PndInfo;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.model.CombinedPndInfoModel;
import com.obsatro.mydrive.gui.model.NotificationsConnectionModel;
import com.obsatro.mydrive.gui.model.ServicesStatusModel;
import com.obsatro.mydrive.notifications.utils.NotificationSettings;
import com.obsatro.mydrive.tomtomservices.scenarios.LoginScenario;
import com.obsatro.mydrive.utils.Preferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Logger;

@ParametersAreNonnullByDefault
public class StatusPresenter implements StatusContract.UserActions {

    @VisibleForTesting
    StatusServicePresenter mStatusTrafficPresenter;
    @VisibleForTesting
    StatusServicePresenter mStatusCamerasPresenter;
    private final StatusMyDrivePresenter mStatusMyDrivePresenter;
    @VisibleForTesting
    StatusNotificationsPresenter mStatusNotificationsPresenter;
    private final StatusHandsFreeCallingPresenter mStatusHandsFreeCallingPresenter;

    private final Context mContext;
    private final StatusContract.ViewActions mViewActions;

    /**
     * Each sub-presenter receives a reference to its own row in this list, so any change made
     * through that reference shows in the list given to the view.
     */
    final List<ListedFeatureItem> mFeaturesList;
    private boolean mPndSupportsNotifications;
    private String mPndName;
    /**
     * Null until the first connection-state event arrives on the bus. While it is null,
     * updateState reports ERROR_OTHER and does not set the device type.
     */
    private PndConnectionState mPndConnectionState;
    private boolean mNotificationsServiceConnected;
    /**
     * Holds the stream subscriptions made in onResume. onPause uses clear rather than dispose, so
     * the same container can be reused on the next resume.
     */
    private CompositeDisposable mSubscriptions = new CompositeDisposable();

    public StatusPresenter(final Context appContext, final StatusContract.ViewActions viewActions) {

        // The application context is used later for strings, preferences, notification checks and
        // startActivity.
        mContext = appContext.getApplicationContext();
        mViewActions = viewActions;
        mFeaturesList = new ListedFeatureItemArrayList();

        // A single services status model is shared by the traffic and cameras presenters.
        ServicesStatusModel servicesStatusModel = new ServicesStatusModel(appContext);
        // The list built by ListedFeatureItemArrayList holds each of the five types, so none of
        // these lookups returns null here.
        ListedFeatureItem trafficFeatureItem =
                getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.TRAFFIC);
        if (null != trafficFeatureItem) {
            // Each row gets its starting sub text before its presenter is created and before the
            // list is first displayed.
            trafficFeatureItem.setSubText(mContext.getString(R.string.tt_status_connected_services_features_loading));
        }
        mStatusTrafficPresenter = new StatusServicePresenter(
                appContext,
                viewActions,
                ListedFeatureItem.FeatureType.TRAFFIC,
                trafficFeatureItem,
                servicesStatusModel);
        ListedFeatureItem camerasFeatureItem =
                getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.CAMERAS);
        if (null != camerasFeatureItem) {
            camerasFeatureItem.setSubText(mContext.getString(R.string.tt_status_connected_services_features_loading));
        }
        mStatusCamerasPresenter = new StatusServicePresenter(
                appContext,
                viewActions,
                ListedFeatureItem.FeatureType.CAMERAS,
                camerasFeatureItem,
                servicesStatusModel);
        ListedFeatureItem mydriveFeatureItem =
                getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.MYDRIVE_ACCOUNT);
        if (null != mydriveFeatureItem) {
            // Uses the platform's built-in unknown-name string as the account row's starting text.
            mydriveFeatureItem.setSubText(mContext.getString(android.R.string.unknownName));
        }
        mStatusMyDrivePresenter = new StatusMyDrivePresenter(viewActions, mydriveFeatureItem);
        ListedFeatureItem notificationsFeatureItem =
                getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.NOTIFICATIONS);
        if (null != notificationsFeatureItem) {
            notificationsFeatureItem.setSubText(mContext
                    .getString(R.string.tt_status_connected_notifications_feature_enabled));
        }
        mStatusNotificationsPresenter = new StatusNotificationsPresenter(
                appContext,
                viewActions,
                notificationsFeatureItem);
        ListedFeatureItem handsFreeCallingFeatureItem =
                getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.HANDS_FREE_CALLING);
        if (null != handsFreeCallingFeatureItem) {
            handsFreeCallingFeatureItem.setSubText(mContext
                    .getString(R.string.tt_status_connected_hands_free_calling_feature));
        }
        mStatusHandsFreeCallingPresenter = new StatusHandsFreeCallingPresenter(
                appContext,
                viewActions,
                handsFreeCallingFeatureItem);

    }

    @Override
    public void onBackPressed() {
        mViewActions.closeScreen();
    }

    @Override
    public void onPairNewDevicePressed() {
        mViewActions.startPairingFlow();
    }

    /**
     * Mirrors onResume: it stops bus events and stream callbacks from reaching a paused screen,
     * then pauses each sub-presenter.
     */
    @Override
    public void onPause() {

        // The registry may return null; in that case there is nothing to unregister.
        StickyEventBus modelEventBus = StickyEventBusRegistry.get("ModelEventBus");
        if (null != modelEventBus) {
            modelEventBus.unregister(this);
        }

        mSubscriptions.clear();

        mStatusTrafficPresenter.onPause();
        mStatusCamerasPresenter.onPause();
        mStatusMyDrivePresenter.onPause();
        mStatusNotificationsPresenter.onPause();
        mStatusHandsFreeCallingPresenter.onPause();
    }

    @Override
    public void onResume() {

        StickyEventBus modelEventBus = StickyEventBusRegistry.get("ModelEventBus");
        if (null != modelEventBus) {
            // After registration, handleNewPndConnectionState receives PndConnectionState events
            // posted on this bus.
            modelEventBus.register(this);
        }

        // The stream works on an IO thread, and its results arrive on the main thread.
        // distinctUntilChanged drops repeated states, so updateState runs only when the state
        // actually changes.
        Disposable pndNotificationStatusSubscription = NotificationsConnectionModel
                .getNotificationConnectionObservable(mContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe((notificationsConnectionState) -> {
                            // Only BT_ENABLED_CONNECTED counts as connected; every other
                            // notification state clears the flag.
                            mNotificationsServiceConnected = notificationsConnectionState ==
                                    NotificationsConnectionModel.ConnectionState.BT_ENABLED_CONNECTED;
                            updateState();
                        },
                        (throwable) -> Logger.d(throwable, "StatusPresenter->onResume->pndNotificationStatusSubscription"));
        mSubscriptions.add(pndNotificationStatusSubscription);

        // Each device-info item is delivered on the main thread to handleNewPNDInfo.
        Disposable pndInfoSubscription = CombinedPndInfoModel
                .getPNDInfoObservable(mContext, "ModelEventBus")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleNewPNDInfo,
                        (throwable) -> Logger.d(throwable, "StatusPresenter->onResume->pndInfoSubscription"));
        mSubscriptions.add(pndInfoSubscription);

        // Runs on every resume, after the subscriptions exist, so each feature is reconfigured and
        // the list is displayed again.
        loadFeaturesList();
    }

    /**
     * A Bluetooth-off state takes precedence. Otherwise the notification pairing flow opens only
     * when the OS version supports notifications and they are not enabled. In every other case a
     * tap does nothing.
     */
    @Override
    public void onStatusTextPressed() {
        if (mPndConnectionState != null && mPndConnectionState.getState()
                .equals(PndConnectionState.ConnectionState.BT_DISABLED)) {
            mViewActions.showEnableBluetoothDialog();
        } else if (NotificationSettings.androidVersionSupportedForNotifications()
                && !NotificationSettings.areNotificationsEnabled(mContext)){
            mViewActions.showNotificationsPairingFlow();
        }
    }

    /**
     * Routes the tap to the presenter that owns the row's type. Any type outside these five
     * throws.
     */
    @Override
    public void onFeatureSelected(final ListedFeatureItem item) {
        ListedFeatureItem.FeatureType featureType = item.getType();
        switch (featureType) {
            case TRAFFIC:
                mStatusTrafficPresenter.onFeatureSelected();
                break;
            case CAMERAS:
                mStatusCamerasPresenter.onFeatureSelected();
                break;
            case MYDRIVE_ACCOUNT:
                mStatusMyDrivePresenter.onFeatureSelected();
                break;
            case NOTIFICATIONS:
                mStatusNotificationsPresenter.onFeatureSelected();
                break;
            case HANDS_FREE_CALLING:
                mStatusHandsFreeCallingPresenter.onFeatureSelected();
                break;
            default:
                throw new IllegalArgumentException("Unknown item type selected");
        }
    }

    @Override
    public void onNotificationsEnabled() {
        mStatusNotificationsPresenter.onNotificationsEnabled();
    }


    /**
     * Each sub-presenter configures its row first, then the whole shared list is shown with this
     * presenter as the listener.
     */
    private void loadFeaturesList() {
        mStatusTrafficPresenter.configureFeature();
        mStatusCamerasPresenter.configureFeature();
        mStatusMyDrivePresenter.configureFeature();
        mStatusNotificationsPresenter.configureFeature();
        mStatusHandsFreeCallingPresenter.configureFeature();

        mViewActions.displayFeaturesList(mFeaturesList, this);
    }

    /**
     * Prefilled with one row per feature in display order: traffic, cameras, account,
     * notifications, hands-free calling. Every row starts ACTIVE with empty text, and only the
     * account and notifications rows pass true as the last argument.
     */
    private static class ListedFeatureItemArrayList extends ArrayList<ListedFeatureItem> {
        private static final long serialVersionUID = -1473053242586945239L;

        private ListedFeatureItemArrayList() {
            super();
            add(new ListedFeatureItem(
                    ListedFeatureItem.FeatureType.TRAFFIC,
                    ListedFeatureItem.IconStatus.ACTIVE,
                    "",
                    false));
            add(new ListedFeatureItem(
                    ListedFeatureItem.FeatureType.CAMERAS,
                    ListedFeatureItem.IconStatus.ACTIVE,
                    "",
                    false));
            add(new ListedFeatureItem(
                    ListedFeatureItem.FeatureType.MYDRIVE_ACCOUNT,
                    ListedFeatureItem.IconStatus.ACTIVE,
                    "",
                    true));
            add(new ListedFeatureItem(
                    ListedFeatureItem.FeatureType.NOTIFICATIONS,
                    ListedFeatureItem.IconStatus.ACTIVE,
                    "",
                    true));
            add(new ListedFeatureItem(
                    ListedFeatureItem.FeatureType.HANDS_FREE_CALLING,
                    ListedFeatureItem.IconStatus.ACTIVE,
                    "",
                    false));
        }
    }


    /**
     * Linear search that returns the first row of the given type, or null when no row matches.
     */
    @Nullable
    static ListedFeatureItem getFeatureByType(
            final List<ListedFeatureItem> featuresList,
            final ListedFeatureItem.FeatureType type) {
        for (ListedFeatureItem item : featuresList) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onNewDeviceSelected() {
        // The default is true, so the screen stays open unless the preference has been stored as
        // false.
        if (!Preferences.getBooleanPreference(mContext, "PAIRING_NEEDED", true)) {
            mViewActions.closeScreen();
        }
    }

    /**
     * Removes the accounts, closes the screen, then opens the app's store page 800 ms later.
     */
    @Override
    public void onUpdateAppPressedOk() {
        AuthenticatorController.removeAccounts(mContext, "com.obsatro.mydrive", null);
        mViewActions.closeScreen();
        final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object

        // Open the store page after a short delay
        new Handler().postDelayed(() -> {
            try {
                // Tries the market: scheme first. If no activity can handle it, the
                // ActivityNotFoundException falls back to the web store page for the same package
                // id.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // NEW_TASK is required because mContext is an application context and not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        }, 800);
    }

    @Override
    public void onUpdateAppPressedCancel() {
        // Forces a logout when the app is gone, then closes the screen without opening the store.
        LoginScenario.forceLogoutWhenGone(mContext.getApplicationContext());
        mViewActions.closeScreen();
    }

    @Subscribe
    public void handleNewPndConnectionState(PndConnectionState pndConnectionState) {
        mPndConnectionState = pndConnectionState;
        updateState();
    }

    /**
     * A null info resets the state to no notification support and no model name before the status
     * is recomputed.
     */
    void handleNewPNDInfo(@Nullable PndInfo combinedPndInfo) {
        mPndSupportsNotifications =
                (null != combinedPndInfo) ? combinedPndInfo.supportsNotifications() : false;
         mPndName = (null != combinedPndInfo) ? combinedPndInfo.getModelName() : null;
        updateState();
    }

    /**
     * Example: the state is neither BT_DISABLED nor BT_ENABLED_CONNECTED, the notification service
     * is not connected, the device supports notifications, and notifications are off on a
     * supported OS. That combination gives FINISH_SETUP. If any one of the last three conditions
     * fails, the result is ERROR_OTHER.
     */
    private void updateState() {
        if (mPndConnectionState != null) {
            mViewActions.setDeviceType(mPndName);
            switch (mPndConnectionState.getState()) {
                case BT_DISABLED:
                    mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_ERROR_BLUETOOTH);
                    break;
                case BT_ENABLED_CONNECTED:
                    mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_OK);
                    break;
                default:
                    // For any other device state, a connected notification service is enough to
                    // report OK.
                    if(mNotificationsServiceConnected){
                        mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_OK);
                    }else {
                        if (mPndSupportsNotifications && NotificationSettings.androidVersionSupportedForNotifications()
                                && !NotificationSettings.areNotificationsEnabled(mContext)) {
                            mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_FINISH_SETUP);
                        } else {
                            mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_ERROR_OTHER);
                        }
                    }
                    break;
            }
        } else {
            mViewActions.setConnectionStatus(StatusContract.CONNECTION_STATUS_ERROR_OTHER);
        }
    }

}
