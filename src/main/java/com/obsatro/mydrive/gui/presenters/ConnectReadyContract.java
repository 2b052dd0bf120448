package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.gui.model.PNDInformation;

/**
 * Contract for the screen before connecting, covering the Bluetooth check, QR code scan, help and
 * Play services update.
 */
public interface ConnectReadyContract {

    interface ViewActions {

        /**
         * Displays a QR Code scanner.
         */
        void scanQRCode();

        /**
         * Shows a dialog asking the user to enable Bluetooth.
         */
        void showEnablingBluetoothDialog();

        /**
         * Shows a loading indicator.
         */
        void showLoading();

        /**
         * Tells the user that Google Play services need an update.
         */
        void showUpdatePlayServicesMessage();

    }

    /**
     * Each scan ends in either onQRCodeScanSuccess, with the scanned device info, or
     * onQRCodeScanFailed.
     */
    interface UserActions {

        /**
         * Called when the user pressed the Back button.
         */
        void onBackPressed();

        /**
         * Called when the user pressed the next button.
         */
        void onNextPressed();

        /**
         * Called when the user asked for help.
         */
        void onNeedHelpPressed();

        /**
         * Called when the user pressed the no Bluetooth button.
         */
        void onNoBluetoothPressed();

        /**
         * Called when the user pressed the 'Not Now' button.
         */
        void onNotNowPressed();

        /**
         * Called when the Bluetooth dialog is dismissed.
         */
        void onBluetoothDialogDismissed();

        /**
         * Called when the user finished scanning a QR code with success.
         *
         * @param pndInfo contains information about the device scanned via the QR Code.
         */
        void onQRCodeScanSuccess(PNDInformation pndInfo);

        /**
         * Called when the barcode scanner fails for some reasons.
         */
        void onQRCodeScanFailed();

        /**
         * Called when an update of the Google Play Services is required.
         */
        void onUpdatePlayServicesRequired();
    }

}
