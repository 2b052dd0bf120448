package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

/**
 * Contract for the Bluetooth pairing screen.
 */
public interface ConnectPairingContract {
    /**
     * Extends MyDrivePresenter, so implementations also receive resume, pause and destroy.
     */
    interface UserActions extends MyDrivePresenter {
        /**
         * Called when an attempt to start a pairing has been requested.
         *
         * @param deviceAddress the address of the device the user is trying to pair with.
         */
        void startPairing(String deviceAddress);

        /**
         * Called when the user selects 'Settings' in the dialog.
         */
        void onDialogSettingsPressed();

        /**
         * Called when the user selects 'Ok' in the dialog.
         */
        void onDialogOkPressed();
    }

    /**
     * Dialogs shown here end through onDialogOkPressed or onDialogSettingsPressed, and both step
     * the flow back.
     */
    interface ViewActions {
        /**
         * Show the screen with text explaining what is happening.
         */
        void showText();

        /**
         * Takes the user to the Bluetooth Settings page.
         */
        void showBTSettings();

        /**
         * Shows the instructions about how to unpair the device if it is already paired with another phone
         */
        void showUnpairRequiredDialog();

        /**
         * Shows a dialog saying that an error occurred during the pairing and that it is better to go to the settings.
         */
        void showErrorDialog();
    }
}
