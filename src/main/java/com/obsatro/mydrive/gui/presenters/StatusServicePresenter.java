/*
 * Renders one service subscription row from ServicesStatusModel callbacks. The constructor
 * registers this presenter as the model's observer. configureFeature starts the model and onPause
 * stops it. In between, the model reports loading, the retrieved subscriptions, an unavailable
 * service or a gone service. Each handler except the gone case sets the icon and subtext and
 * pushes the row. The subscription shown is the one matching this presenter's feature type, and
 * selecting the row does nothing.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;
import android.text.format.DateFormat;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.activities.status.StatusContract;
import com.obsatro.mydrive.gui.model.ServicesStatusModel;

import java.util.Date;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Status presenter regarding a Service (work with Service Status Model).
 */
@ParametersAreNonnullByDefault
public class StatusServicePresenter implements
        ServicesStatusModel.SubscriptionObserver,
        StatusContract.UserActionsOnItem {

    private final Context mContext;
    private final StatusContract.ViewActions mViewActions;
    protected final ListedFeatureItem mServiceFeature;
    /**
     * Picks which entry of the retrieved subscription list this row describes.
     */
    private final ListedFeatureItem.FeatureType mFeatureType;
    ServicesStatusModel mServicesStatusModel;

    public StatusServicePresenter(final Context context,
                                  final StatusContract.ViewActions viewActions,
                                  final ListedFeatureItem.FeatureType featureType,
                                  final ListedFeatureItem serviceFeature,
                                  final ServicesStatusModel servicesStatusModel) {
        mContext = context;
        mViewActions = viewActions;
        mFeatureType = featureType;
        mServiceFeature = serviceFeature;
        mServicesStatusModel = servicesStatusModel;
        // Registration happens once here, so start and stop in the lifecycle methods only control
        // when callbacks arrive.
        mServicesStatusModel.registerStatusUpdates(this);
    }

    @Override
    public void onPause() {
        mServicesStatusModel.stop();
    }

    @Override
    public void configureFeature() {
        mServicesStatusModel.start();
    }

    @Override
    public void retrievingSubscriptions() {
        if (mServiceFeature != null) {
            // While loading, the row shows an active icon with a loading text and no link.
            mServiceFeature.setIconStatus(ListedFeatureItem.IconStatus.ACTIVE);
            mServiceFeature.setSubText(mContext.getString(
                    R.string.tt_status_connected_services_features_loading));
            mServiceFeature.setVisualLinkEnabled(false);
            mViewActions.updateFeaturesListItem(mServiceFeature);
        }
    }

    @Override
    public void subscriptionsRetrieved(List<ServicesStatusModel.SubscriptionInfo>
                                               subscriptionInfos) {
        if (mServiceFeature != null) {
            // Selects the entry whose type matches mFeatureType.
            ServicesStatusModel.SubscriptionInfo subscriptionInfo = ServicesStatusModel.getSubscriptionByType(
                    subscriptionInfos,
                    mFeatureType);
            // An empty list or no matching entry is shown the same way as an unreachable service.
            if (subscriptionInfos.isEmpty() || subscriptionInfo == null) {
                subscriptionsServiceUnavailable();
            } else {
                String statusTemplate = mContext.getString(
                        R.string.tt_status_connected_services_features_valid_until);
                // ACTIVE gives an active icon with the valid-until date. EXPIRES_SOON gives an
                // error icon with the same date text. Any other status gives an inactive icon with
                // the expired text. The link is off in every case.
                switch (subscriptionInfo.getStatus()) {
                    case ACTIVE:
                        mServiceFeature.setIconStatus(ListedFeatureItem.IconStatus.ACTIVE);
                        mServiceFeature.setSubText(String.format(statusTemplate, getLocalDate(subscriptionInfo.getExpirationDateInMilliSecs())));
                        mServiceFeature.setVisualLinkEnabled(false);
                        break;
                    case EXPIRES_SOON:
                        mServiceFeature.setIconStatus(ListedFeatureItem.IconStatus.ERROR);
                        mServiceFeature.setSubText(String.format(statusTemplate, getLocalDate(subscriptionInfo.getExpirationDateInMilliSecs())));
                        mServiceFeature.setVisualLinkEnabled(false);
                        break;
                    default:
                        mServiceFeature.setIconStatus(ListedFeatureItem.IconStatus.INACTIVE);
                        mServiceFeature.setSubText(mContext.getString(R.string.tt_status_connected_services_features_expired));
                        mServiceFeature.setVisualLinkEnabled(false);
                        break;
                }
                mViewActions.updateFeaturesListItem(mServiceFeature);
            }
        }
    }

    private String getLocalDate(long expirationDateInMiliSeconds) {
        // Uses the device's user-chosen short date format, so the same expiry milliseconds show as
        // different strings on differently configured phones.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(mContext);
        return dateFormat.format(new Date(expirationDateInMiliSeconds));
    }

    @Override
    public void subscriptionsServiceUnavailable() {
        if (mServiceFeature != null) {
            mServiceFeature.setIconStatus(ListedFeatureItem.IconStatus.ERROR);
            mServiceFeature.setSubText(mContext.getString(
                    R.string.tt_status_connected_services_features_unavailable));
            mServiceFeature.setVisualLinkEnabled(false);
            mViewActions.updateFeaturesListItem(mServiceFeature);
        }
    }

    @Override
    public void subscriptionsServiceIsGone() {
        // Leaves the row as it is and only asks the view to prompt for an app update.
        mViewActions.showUpdateAppDialog();
    }

    @Override
    public void onFeatureSelected() {
        // do nothing at the moment
    }

}
