/*
 * Declares the camera option and the two sides of the QR scanning screen: the view handles camera
 * setup, error messages and navigation after a scan, and the user side reports resume, back
 * presses and scanned text.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.gui.model.PNDInformation;

public interface QRCodeReaderContract {

    // back-facing camera
    int CAMERA_FACING_OPTION = 0;

    interface ViewActions {

        void goBack();

        void disableBackButton();

        void createCamera();

        void showCamera();

        void showPlayServicesUpdateRequired();

        void showMissingCameraPermissionError();

        void showCameraUnavailableError();

        void giveConfirmationFeedback();

        void goToPairingBlueToothScreen(PNDInformation pndInformation);

        void goToIncorrectCodeScreen();
    }

    interface UserActions {

        void resume();

        void backPressed();

        void dataScanned(String data);
    }
}
