/*
 * Decides what the QR scanning screen shows and where it goes, based on Play services
 * availability, camera permission and whether the requested camera exists. It keeps only the
 * application context and the view, and acts solely through ViewActions calls. The constructor
 * builds the camera only when all three checks pass, and resume repeats the checks in a fixed
 * order, so the first failure picks the outcome. Scanned text is parsed into PNDInformation and
 * then either handed on for pairing or reported as an incorrect code.
 */
package com.obsatro.mydrive.gui.connectflow;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonSyntaxException;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.model.PNDInformation;

public class QRCodeReaderPresenter implements QRCodeReaderContract.UserActions {

    private final Context mContext;
    private final QRCodeReaderContract.ViewActions mView;

    public QRCodeReaderPresenter(@NonNull Context context, @NonNull QRCodeReaderContract.ViewActions view) {
        mContext = context.getApplicationContext();
        mView = view;

        // If any check fails, no camera is built here; resume repeats the same checks, and a
        // failure there also ends the screen.
        if (isGoogleApiAvailable() && isCameraPermissionGranted() && isRequestedCameraAvailable(QRCodeReaderContract.CAMERA_FACING_OPTION)) {
            mView.createCamera();
        }
    }

    @Override
    public void resume() {
        // Order matters: for example, with Play services present, permission granted and no
        // matching camera, the user sees the camera-unavailable toast and goBack returns
        // RESULT_CANCELED.
        if (!isGoogleApiAvailable()) {
            mView.showPlayServicesUpdateRequired();
        }
        else if (!isCameraPermissionGranted()) {
            mView.showMissingCameraPermissionError();
            mView.goBack();
        }
        else if (!isRequestedCameraAvailable(QRCodeReaderContract.CAMERA_FACING_OPTION)) {
            mView.showCameraUnavailableError();
            mView.goBack();
        }
        else {
            mView.showCamera();
        }
    }

    @Override
    public void backPressed() {
        mView.goBack();
    }

    @Override
    public void dataScanned(String data) {
        // Back is disabled before any outcome is chosen, so the toolbar icon cannot interrupt the
        // handling of a scan.
        mView.disableBackButton();
        if (data == null) {
            mView.goToIncorrectCodeScreen();
        } else {
            try {
                // Throws UnsupportedOperationException when the parsed data fails the format
                // check, which leads to the incorrect-code screen; confirmation feedback is given
                // only after a successful parse.
                PNDInformation pndInformation = parsePNDInformation(data);
                mView.giveConfirmationFeedback();
                mView.goToPairingBlueToothScreen(pndInformation);
            } catch (UnsupportedOperationException e) {
                Logger.d("Error reading URI " + e);
                mView.goToIncorrectCodeScreen();
            }
        }
    }

    protected boolean isGoogleApiAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) ==
               ConnectionResult.SUCCESS;
    }

    protected boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) ==
               PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    protected boolean isRequestedCameraAvailable(int requestedCameraId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraList = manager.getCameraIdList();
                for (String camID : cameraList) {
                    if(Integer.toString(requestedCameraId).equalsIgnoreCase(camID)) {
                        return true;
                    }
                }
                return false;
            } catch(Exception e) {
                return false;
            }
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int totalAvailableCameras = Camera.getNumberOfCameras();
        for (int id = 0; id < totalAvailableCameras; id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == requestedCameraId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a format check after parseURL, so input that parses but is not valid surfaces as an
     * UnsupportedOperationException.
     */
    private static PNDInformation parsePNDInformation(String deepLink) throws JsonSyntaxException {
        PNDInformation pndInformation = PNDInformation.parseURL(deepLink);
        if (!PNDInformation.isValidPNDInformationFormat(pndInformation)) {
            throw new UnsupportedOperationException("Error parsing contents of URI data");
        }
        return pndInformation;
    }
}
