/*
 * Gates the QR camera behind three checks, in order: Play Services, camera permission and an
 * available camera. It also turns scanned text into device information for pairing. The
 * constructor creates the camera only when all three checks pass, and resume repeats them in the
 * same order, either showing the first failure's message or showing the camera. Each scan disables
 * the back button first, then either forwards the parsed information to the Bluetooth pairing
 * screen or routes to the incorrect-code screen.
 */
package com.obsatro.mydrive.gui.presenters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonSyntaxException;
import com.obsatro.mydrive.gui.model.PNDInformation;

import com.obsatro.mydrive.commons.logging.Logger;

public class QRCodeReaderPresenter implements QRCodeReaderContract.UserActions {

    private final Context mContext;

    private final QRCodeReaderContract.ViewActions mView;

    public QRCodeReaderPresenter(@NonNull Context context, @NonNull QRCodeReaderContract.ViewActions view) {
        // Stores the application context, which outlives the screen that created the presenter.
        mContext = context.getApplicationContext();
        mView = view;

        if (isGoogleApiAvailable()
                && isCameraPermissionGranted()
                && isRequestedCameraAvailable(QRCodeReaderContract.CAMERA_FACING_OPTION)) {
            mView.createCamera();
        }
    }

    @Override
    public void resume() {
        // A Play Services failure only shows a message and stays on the screen, while the
        // permission and camera failures also go back.
        if (!isGoogleApiAvailable()) {
            mView.showPlayServicesUpdateRequired();
        } else if (!isCameraPermissionGranted()) {
            mView.showMissingCameraPermissionError();
            mView.goBack();
        } else if (!isRequestedCameraAvailable(QRCodeReaderContract.CAMERA_FACING_OPTION)) {
            mView.showCameraUnavailableError();
            mView.goBack();
        } else {
            mView.showCamera();
        }
    }

    @Override
    public void backPressed() {
        mView.goBack();
    }

    @Override
    public void dataScanned(@Nullable String contents) {
        // The back button is disabled before any outcome, whether the scan is valid or not.
        mView.disableBackButton();
        if (contents == null) {
            // Null contents go straight to the incorrect-code screen without parsing.
            mView.goToIncorrectCodeScreen();
        } else {
            try {
                PNDInformation pndInformation = parsePNDInformation(contents);
                mView.giveConfirmationFeedback();
                mView.goToPairingBlueToothScreen(pndInformation);
            } catch (UnsupportedOperationException e) {
                Logger.d("Error reading URI " + e);
                mView.goToIncorrectCodeScreen();
            }
        }
    }

    @VisibleForTesting
    protected boolean isGoogleApiAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    @VisibleForTesting
    protected boolean isCameraPermissionGranted() {
        int result = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @VisibleForTesting
    protected boolean isRequestedCameraAvailable(int cameraFacing) {
        // Starts false, so no match, or any exception from the camera service, reports the camera
        // as unavailable.
        boolean result = false;
        // On API 21 and later, the camera2 id list is searched for an id equal to the decimal text
        // of cameraFacing; for example, 0 matches the id "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                for (String id : cameraIds) {
                    if (Integer.toString(cameraFacing).equalsIgnoreCase(id)) {
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                result = false;
            }

        } else {
            // On older APIs, each camera's facing constant is compared to cameraFacing, reusing
            // one CameraInfo for every lookup.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == cameraFacing) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @NonNull
    private static PNDInformation parsePNDInformation(@NonNull String contents) throws JsonSyntaxException {

        PNDInformation pndInformation = PNDInformation.parseURL(contents);

        // A URL that parses but fails the format check is rejected with
        // UnsupportedOperationException, which dataScanned routes to the incorrect-code screen.
        if (!PNDInformation.isValidPNDInformationFormat(pndInformation)) {
            throw new UnsupportedOperationException("Error parsing contents of URI data");
        }
        return pndInformation;
    }
}
