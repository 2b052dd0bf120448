/*
 * Declares both sides of the ready-to-connect screen. UserActions are what the presenter handles:
 * scanning, QR results, Bluetooth dialog dismissal, skipping, back, help and Play Services
 * updates. ViewActions are what it calls back: the Bluetooth dialog, loading, the scanner and the
 * Play Services update message.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import com.obsatro.mydrive.gui.model.PNDInformation;

public interface ReadyToConnectContract {

    /**
     * User actions handled by the ready-to-connect presenter.
     */
    interface UserActions {

        void onScanPressed();

        void dispose();

        void onNotNowPressed();

        void onBluetoothDialogDismissed();

        void onBackPressed();

        void onQRCodeScanSuccess(final PNDInformation pndInformation);

        void onQRCodeScanFailed();

        void onUpdatePlayServicesRequired();

        void onNeedHelpPressed();

        void onNoBluetoothPressed();
    }

    /**
     * Actions implemented by the ready-to-connect view.
     */
    interface ViewActions {

        void showEnablingBluetoothDialog();

        void showLoading();

        void scanQRCode();

        void showUpdatePlayServicesMessage();
    }
}
