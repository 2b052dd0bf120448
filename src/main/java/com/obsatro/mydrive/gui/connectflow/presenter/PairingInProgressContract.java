package com.obsatro.mydrive.gui.connectflow.presenter;

import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

public interface PairingInProgressContract {

    /**
     * User actions handled by the pairing presenter.
     */
    interface UserActions extends MyDrivePresenter {

        /**
         * Starts bonding. The outcome shows up as navigation or as one of the dialogs below.
         */
        void startPairing();

        void onDialogSettingsPressed();

        void onDialogOkPressed();
    }

    /**
     * Actions implemented by the pairing view.
     */
    interface ViewActions {

        void showText();

        void showErrorDialog();
        /**
         * Shown when the device is already paired and has to be unpaired first.
         */
        void showUnpairRequiredDialog();
        void showBTSettings();
    }
}
