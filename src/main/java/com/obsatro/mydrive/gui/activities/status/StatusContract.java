/*
 * Defines the contract between the status screen and its presenter. ViewActions are what the
 * presenter asks the screen to do, UserActions are the screen events passed to the presenter, and
 * UserActionsOnItem is the narrower set a per-feature handler answers. ConnectionStatus names the
 * outcome of a connection check, and all parameters are non-null by default.
 */
package com.obsatro.mydrive.gui.activities.status;

import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

public interface StatusContract {

    enum ConnectionStatus {
        CONNECTION_STATUS_OK,
        CONNECTION_STATUS_ENABLE_NOTIFICATIONS,
        CONNECTION_STATUS_ERROR_BLUETOOTH,
        CONNECTION_STATUS_ERROR_OTHER
    }

    @ParametersAreNonnullByDefault
    interface ViewActions {
        void closeScreen();

        void showTomTomAccountScreen();

        /**
         * userActions goes to the view together with the list so that row selections can be routed
         * back to the presenter.
         */
        void displayFeaturesList(List<ListedFeatureItem> featuresList, UserActions userActions);

        void updateFeaturesListItem(ListedFeatureItem featuresListItem);

        void showNotificationsFiltering();

        void startPairingFlow();

        void showPndPromotion(String pndModel);

        void showEnableBluetoothDialog();

        void showNotificationsPairingFlow();

        void showUpdateAppDialog();

        void requestPermissions();

    }

    @ParametersAreNonnullByDefault
    interface UserActions {
        void onBackPressed();

        void onPause();

        void onResume();

        void onPairNewDevicePressed();

        void onFeatureSelected(ListedFeatureItem featureItem);

        void onUpdateAppPressedOk();

        void onUpdateAppPressedCancel();

    }

    @ParametersAreNonnullByDefault
    interface UserActionsOnItem {
        void configureFeature();

        void onPause();

        void onFeatureSelected();
    }
}
