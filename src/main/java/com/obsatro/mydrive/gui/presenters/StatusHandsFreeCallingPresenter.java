/*
 * Keeps the hands-free calling row of the status list in step with whether the saved navigation
 * device supports voice. configureFeature subscribes to the saved device and renders once right
 * away with the current flag, which is false until a device arrives. Each later non-null device
 * updates the flag and re-renders through updateFeature, which also records what a tap on the row
 * should do. onFeatureSelected follows that choice, and onPause clears the subscriptions.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.activities.status.StatusContract;
import com.obsatro.pnd.PndController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Status presenter regarding the Hands Free Calling
 */
@ParametersAreNonnullByDefault
public class StatusHandsFreeCallingPresenter implements StatusContract.UserActionsOnItem {

    /**
     * What a tap on the row leads to; set together with the row's look in updateFeature.
     */
    enum ActionGoesTo {
        NOWHERE,
        SELL_DEVICE
    }

    private final Context mContext;
    private final StatusContract.ViewActions mViewActions;
    private final ListedFeatureItem mHandsFreeCallingFeature;
    /**
     * Defaults to false, so the first render before any device arrives shows the unsupported
     * state.
     */
    private boolean mDeviceSupportsHandsFreeCalling;
    private CompositeDisposable mSubscriptions = new CompositeDisposable();
    /**
     * Written only by updateFeature and read by onFeatureSelected.
     */
    private ActionGoesTo mActionGoesTo;
    private PndController pndController;


    public StatusHandsFreeCallingPresenter(Context context, StatusContract.ViewActions viewActions,
    ListedFeatureItem statusFeature, PndController pndController) {
        mContext = context;
        mViewActions = viewActions;
        mHandsFreeCallingFeature = statusFeature;
        this.pndController = pndController;
    }

    @Override
    public void onPause() {
        if (mSubscriptions != null) {
            // clear disposes the current subscription but leaves the container usable, so a later
            // configureFeature can add a new one.
            mSubscriptions.clear();
        }
    }

    @Override
    public void configureFeature() {
        Disposable subscription = pndController.getSavedDevice()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(navigationDevice -> {
                // A null device is ignored and the row keeps its previous state.
                if (navigationDevice != null) {
                    mDeviceSupportsHandsFreeCalling = navigationDevice.voiceSupported();
                    updateFeature();
                }
            }, throwable -> Logger.d(throwable, "StatusHandsFreeCallingPresenter->configureFeature->subscription"));
        mSubscriptions.add(subscription);
        // Renders immediately without waiting for the device, so the row is pushed once now and
        // again on each non-null emission.
        updateFeature();
    }

    private void updateFeature() {
        if(mHandsFreeCallingFeature != null){
            // Supported means an active icon, no link and no action. Unsupported means an inactive
            // icon, an enabled link and a tap that opens the device promotion.
            if (mDeviceSupportsHandsFreeCalling) {
                mHandsFreeCallingFeature.setIconStatus(ListedFeatureItem.IconStatus.ACTIVE);
                mHandsFreeCallingFeature.setSubText(mContext.getString(R.string.tt_status_connected_feature_configure_on_pnd));
                mHandsFreeCallingFeature.setVisualLinkEnabled(false);
                mActionGoesTo = ActionGoesTo.NOWHERE;
            } else {
                mHandsFreeCallingFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                mHandsFreeCallingFeature.setSubText(mContext.getString(R.string.tt_status_connected_feature_unsupported_on_pnd));
                mHandsFreeCallingFeature.setVisualLinkEnabled(true);
                mActionGoesTo = ActionGoesTo.SELL_DEVICE;
            }
            mViewActions.updateFeaturesListItem(mHandsFreeCallingFeature);
        }
    }

    @Override
    public void onFeatureSelected() {
        // Only SELL_DEVICE leads anywhere; NOWHERE does nothing.
        switch (mActionGoesTo) {
            case SELL_DEVICE:
                mViewActions.showPndPromotion("handsfree_calling");
                break;
            default:
                break;
        }
    }
}
