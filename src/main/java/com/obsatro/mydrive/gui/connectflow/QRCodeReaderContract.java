package com.obsatro.mydrive.gui.connectflow;

import android.hardware.Camera;

import com.obsatro.mydrive.gui.model.PNDInformation;

/**
 * Contract between the QR reader screen and its presenter.
 */
public interface QRCodeReaderContract {

    /**
     * Camera facing options.
     */
    int CAMERA_FACING_OPTION = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Calls from the view to the presenter.
     */
    interface UserActions {

        void resume();

        void backPressed();

        /**
         * Receives the raw barcode value; a null value leads to the incorrect-code screen.
         */
        void dataScanned(String data);
    }

    /**
     * Calls from the presenter to the view.
     */
    interface ViewActions {

        /**
         * Accept and process the data from the QR code and go to the pairing screen.
         *
         * @param pndInformation The information to be processed
         */
        void goToPairingBlueToothScreen(PNDInformation pndInformation);

        /**
         * Navigate to the incorrect code screen.
         */
        void goToIncorrectCodeScreen();

        /**
         * Instructs the view to go back to the previous screen.
         */
        void goBack();

        /**
         * Display the camera viewfinder.
         */
        void showCamera();

        /**
         * Create the camera source.
         */
        void createCamera();

        /**
         * Shows an error message as a Toast.
         */
        void showMissingCameraPermissionError();

        /**
         * Shows an error message as a Toast.
         */
        void showCameraUnavailableError();

        /**
         * Finishes the current activity with a result indicating that Google API services
         * need to be updated.
         */
        void showPlayServicesUpdateRequired();

        /**
         * Optional feedback to the user, when a proper QR code has been scanned.
         */
        void giveConfirmationFeedback();

        /**
         * Disable the back button from being able to function, when a proper QR code has been scanned.
         */
        void disableBackButton();
    }

}
