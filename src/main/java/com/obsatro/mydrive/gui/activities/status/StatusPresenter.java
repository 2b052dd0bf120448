/*
 * Drives the status screen's list of five features: traffic, cameras, account, notifications and
 * hands-free calling. The items are built once, and each is handed to its own sub-presenter. On
 * creation and on every resume, each sub-presenter reconfigures its item and the same list is then
 * passed to the view. Screen events are routed here: selections go to the matching sub-presenter,
 * pause is sent to all of them, and the update-app answer either just closes the screen or removes
 * accounts and opens the store page.
 */
package com.obsatro.mydrive.gui.activities.status;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.model.ServicesStatusModel;
import com.obsatro.mydrive.gui.presenters.StatusHandsFreeCallingPresenter;
import com.obsatro.mydrive.gui.presenters.StatusMyDrivePresenter;
import com.obsatro.mydrive.gui.presenters.StatusNotificationsPresenter;
import com.obsatro.mydrive.gui.presenters.StatusServicePresenter;
import com.obsatro.pnd.PndController;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StatusPresenter implements StatusContract.UserActions {

    /**
     * Fixed list of the five features in display order; items start with ACTIVE icons and empty
     * sub text, and the presenter constructor then sets an initial sub text on each.
     */
    private static class ListedFeatureItemArrayList extends ArrayList<ListedFeatureItem> {

        private static final long serialVersionUID = -1473053242586945239L;

        private ListedFeatureItemArrayList() {
            add(new ListedFeatureItem(ListedFeatureItem.FeatureType.TRAFFIC, ListedFeatureItem.IconStatus.ACTIVE, "", false));
            add(new ListedFeatureItem(ListedFeatureItem.FeatureType.CAMERAS, ListedFeatureItem.IconStatus.ACTIVE, "", false));
            add(new ListedFeatureItem(ListedFeatureItem.FeatureType.MYDRIVE_ACCOUNT, ListedFeatureItem.IconStatus.ACTIVE, "", true));
            add(new ListedFeatureItem(ListedFeatureItem.FeatureType.NOTIFICATIONS, ListedFeatureItem.IconStatus.ACTIVE, "", true));
            add(new ListedFeatureItem(ListedFeatureItem.FeatureType.HANDS_FREE_CALLING, ListedFeatureItem.IconStatus.ACTIVE, "", false));
        }
    }

    private final StatusContract.ViewActions mViewActions;
    /**
     * Sub-presenters change these items in place, and this same list object is given to the view
     * on every load.
     */
    final List<ListedFeatureItem> mFeaturesList;

    /**
     * Cleared in onPause, dropping any subscriptions it holds at that point.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    StatusServicePresenter mStatusTrafficPresenter;
    StatusServicePresenter mStatusCamerasPresenter;
    StatusNotificationsPresenter mStatusNotificationsPresenter;

    private final Context mContext;
    private final StatusMyDrivePresenter mStatusMyDrivePresenter;
    private final StatusHandsFreeCallingPresenter mStatusHandsFreeCallingPresenter;

    public StatusPresenter(Context context, AnalyticsManager analyticsManager, PndController pndController, StatusContract.ViewActions viewActions) {
        // Keeping the application context rather than the passed one avoids holding an activity
        // for the presenter's lifetime; the model and sub-presenters still receive the original
        // context.
        mContext = context.getApplicationContext();

        mViewActions = viewActions;

        mFeaturesList = new ListedFeatureItemArrayList();
        // One model instance is shared by the traffic and cameras presenters.
        ServicesStatusModel servicesStatusModel = new ServicesStatusModel(context, analyticsManager, pndController);

        // The null check covers a type missing from the list; with the fixed list above each
        // lookup finds its item.
        ListedFeatureItem trafficItem = getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.TRAFFIC);
        if (trafficItem != null) {
            // Initial sub text shown before the first configureFeature call on this item.
            trafficItem.setSubText(mContext.getString(R.string.tt_status_connected_services_features_loading));
        }
        mStatusTrafficPresenter = new StatusServicePresenter(context, viewActions, ListedFeatureItem.FeatureType.TRAFFIC, trafficItem, servicesStatusModel);

        ListedFeatureItem camerasItem = getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.CAMERAS);
        if (camerasItem != null) {
            camerasItem.setSubText(mContext.getString(R.string.tt_status_connected_services_features_loading));
        }
        mStatusCamerasPresenter = new StatusServicePresenter(context, viewActions, ListedFeatureItem.FeatureType.CAMERAS, camerasItem, servicesStatusModel);

        ListedFeatureItem myDriveAccountItem = getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.MYDRIVE_ACCOUNT);
        if (myDriveAccountItem != null) {
            myDriveAccountItem.setSubText(mContext.getString(android.R.string.unknownName));
        }
        mStatusMyDrivePresenter = new StatusMyDrivePresenter(viewActions, myDriveAccountItem);

        ListedFeatureItem notificationsItem = getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.NOTIFICATIONS);
        if (notificationsItem != null) {
            notificationsItem.setSubText(mContext.getString(R.string.tt_status_connected_notifications_feature_enabled));
        }
        mStatusNotificationsPresenter = new StatusNotificationsPresenter(context, viewActions, notificationsItem, pndController);

        ListedFeatureItem handsfreeItem = getFeatureByType(mFeaturesList, ListedFeatureItem.FeatureType.HANDS_FREE_CALLING);
        if (handsfreeItem != null) {
            handsfreeItem.setSubText(mContext.getString(R.string.tt_status_connected_hands_free_calling_feature));
        }
        mStatusHandsFreeCallingPresenter = new StatusHandsFreeCallingPresenter(context, viewActions, handsfreeItem, pndController);

        // First configure-and-display pass, so the view already receives the list during
        // construction.
        loadFeaturesList();
    }

    @Override
    public void onBackPressed() {
        mViewActions.closeScreen();
    }

    @Override
    public void onPairNewDevicePressed() {
        mViewActions.startPairingFlow();
    }

    @Override
    public void onPause() {
        // Subscriptions are disposed first, then all five sub-presenters are paused, the same five
        // that loadFeaturesList reconfigures on resume.
        compositeDisposable.clear();
        mStatusTrafficPresenter.onPause();
        mStatusCamerasPresenter.onPause();
        mStatusMyDrivePresenter.onPause();
        mStatusNotificationsPresenter.onPause();
        mStatusHandsFreeCallingPresenter.onPause();
    }

    @Override
    public void onResume() {
        // Every resume reconfigures all items and passes the list to the view again.
        loadFeaturesList();
    }

    @Override
    public void onFeatureSelected(ListedFeatureItem featureItem) {
        // Dispatch by item type, e.g. a tap on the CAMERAS row calls only the cameras presenter's
        // onFeatureSelected.
        switch (featureItem.getType()) {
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
            // A type with no case here throws instead of being silently ignored.
            default:
                throw new IllegalArgumentException("Unknown item type selected");
        }
    }

    /**
     * Each sub-presenter updates its own item first, so the view gets the list after the latest
     * configuration, along with this presenter as its UserActions.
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
     * Linear scan that returns the first item of the given type, or null if none matches or the
     * list is empty.
     */
    static ListedFeatureItem getFeatureByType(List<ListedFeatureItem> featuresList, final ListedFeatureItem.FeatureType type) {
        for (ListedFeatureItem item : featuresList) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onUpdateAppPressedOk() {
        // Accounts of the given type are removed before the screen is closed.
        AuthenticatorController.removeAccounts(mContext, "com.obsatro.mydrive", null);
        mViewActions.closeScreen();
        final String appPackageName = mContext.getPackageName();
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread with one, such as the UI thread; the store opens 800 ms after closeScreen.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                // The market: scheme is tried first; if no app handles it,
                // ActivityNotFoundException falls back to the web store page for the same package.
                // NEW_TASK is needed because the start comes from the application context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        }, 800L);
    }

    @Override
    public void onUpdateAppPressedCancel() {
        // Cancel only closes the screen and leaves accounts untouched.
        mViewActions.closeScreen();
    }
}
