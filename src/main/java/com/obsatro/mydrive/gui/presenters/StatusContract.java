/*
 * Contract between the status screen and its presenter. ViewActions are what the screen must
 * render or open. UserActions are the screen events that StatusPresenter implements.
 * UserActionsOnItem has the same method names that StatusPresenter calls on its per-feature
 * presenters. The integer codes are the values passed to setConnectionStatus.
 */
package com.obsatro.mydrive.gui.presenters;

import android.support.annotation.Nullable;

import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

public interface StatusContract {

    @ParametersAreNonnullByDefault
    interface ViewActions {

        /**
         * StatusPresenter passes itself as the listener, so taps on list rows come back to its
         * onFeatureSelected.
         */
        void displayFeaturesList(List<ListedFeatureItem> featuresList, UserActions listener);

        /**
         * Show screen to update application
         */
        void showUpdateAppDialog();

        void closeScreen();

        /**
         * Receives one of the CONNECTION_STATUS_ codes declared at the end of this interface.
         */
        void setConnectionStatus(int status);

        void showNotificationsPairingFlow();

        void startPairingFlow();

        void showEnableBluetoothDialog();

        void showNotificationsFiltering();

        void showPndPromotion(String targetAppId);

        void showTomTomAccountScreen();

        void updateFeaturesListItem(ListedFeatureItem item);

        void requestSmsPermissions();

        /**
         * StatusPresenter passes null when no device info has arrived, or when the info it
         * received was null.
         */
        void setDeviceType(@Nullable String deviceType);
    }

    @ParametersAreNonnullByDefault
    interface UserActions {

        void onBackPressed();

        void onPairNewDevicePressed();

        void onPause();

        void onResume();

        void onFeatureSelected(ListedFeatureItem item);

        void onNotificationsEnabled();

        void onStatusTextPressed();

        void onNewDeviceSelected();

        void onUpdateAppPressedOk();

        void onUpdateAppPressedCancel();
    }

    @ParametersAreNonnullByDefault
    interface UserActionsOnItem {

        void configureFeature();

        void onPause();

        void onFeatureSelected();
    }

    /**
     * StatusPresenter.updateState chooses among these four codes from the device connection state,
     * the notification service state and the notification settings.
     */
    int CONNECTION_STATUS_OK = 0;

    int CONNECTION_STATUS_FINISH_SETUP = 1;
    int CONNECTION_STATUS_ERROR_BLUETOOTH = 2;
    int CONNECTION_STATUS_ERROR_OTHER = 3;
}
