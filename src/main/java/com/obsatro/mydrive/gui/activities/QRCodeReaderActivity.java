/*
 * Scans a QR code with the back camera and reports the outcome to the calling screen as an
 * activity result. onCreate sets up the toolbar, the camera preview, a viewfinder overlay and the
 * presenter. The presenter drives the rest through the view actions: creating and showing the
 * camera, giving feedback once a code is read, and leaving with a result. The detections processor
 * passes the first decoded value to the presenter's dataScanned. Results are RESULT_OK with
 * PNDInformation, RESULT_CANCELED, or one of the two error codes defined here.
 */
package com.obsatro.mydrive.gui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.camera.CameraSourcePreview;
import com.obsatro.mydrive.gui.activities.camera.CameraViewFinder;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.mydrive.gui.presenters.QRCodeReaderContract;
import com.obsatro.mydrive.gui.presenters.QRCodeReaderPresenter;

import java.io.IOException;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "QRCodeReaderActivity")
public class QRCodeReaderActivity extends AppCompatActivity implements QRCodeReaderContract.ViewActions {
    /**
     * Key of the PNDInformation extra in the RESULT_OK intent.
     */
    public static final String QR_DATA_RESULT_ID = "QR_DATA_RESULT_ID";
    /**
     * Custom result codes 2 and 3 lie above RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so callers can tell them apart.
     */
    public static final int RESULT_ERROR_READING_QR_DATA = 2;
    public static final int RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED = 3;

    /**
     * The preview size and frame rate are requests; the camera source may pick the nearest
     * supported values.
     */
    private static final float CAMERA_FPS = 15.0f;
    private static final int CAMERA_RESOLUTION_WIDTH = 1600;
    private static final int CAMERA_RESOLUTION_HEIGHT = 1024;
    private static final int REQ_CODE_HANDLE_GMS = 9001;
    /**
     * Used both as the vibration length and as the time the calling thread is held after a scan.
     */
    private static final int SCANNED_FEEDBACK_DURATION_MS = 500;

    /**
     * Presenter that is set at the end of onCreate; the back icon and the detections processor
     * read it when they fire.
     */
    QRCodeReaderContract.UserActions mUserActions;
    ImageView mActionBarIcon;
    int mQuickAnimationDurationInMS;
    private CameraSourcePreview mPreview;
    /**
     * Null until createCameraSource runs, and reset to null if starting the preview fails.
     */
    private CameraSource mCameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connect_qr_reader_activity);
        mQuickAnimationDurationInMS = getResources().getInteger(R.integer.tt_quick_animation_duration_in_ms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.connect_qr_reader_actionbar_layout, toolbar, false);
            mActionBarIcon = (ImageView) customView.findViewById(R.id.iv_actionbar_icon);
            // Back clicks go to the presenter rather than finishing directly, so the presenter can
            // decide, for example after disableBackButton.
            mActionBarIcon.setOnClickListener(v -> mUserActions.backPressed());
            toolbar.addView(customView);
        }

        mPreview = (CameraSourcePreview) findViewById(R.id.cameraSourcePreview);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_qr_camera);
        if (layout != null) {
            // Inserted at child index 1 so the viewfinder is drawn above child 0 and below any
            // later children.
            layout.addView(new CameraViewFinder(this), 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mUserActions = new QRCodeReaderPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    public void giveConfirmationFeedback() {
        // vibrate(long) takes milliseconds, so this buzzes for 500 ms.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(SCANNED_FEEDBACK_DURATION_MS);
        // The frame change is posted to the UI thread because this method may be called from the
        // detection thread.
        runOnUiThread(this::showBlueFrame);
        try {
            // Holds the calling thread for the same 500 ms, so whatever the caller does next
            // follows the feedback; an interrupt only cuts the wait short.
            Thread.sleep(SCANNED_FEEDBACK_DURATION_MS);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    @Override
    public void goToPairingBlueToothScreen(@Nullable PNDInformation pndInformation) {
        // With no pairing data the caller receives RESULT_CANCELED rather than RESULT_OK with an
        // empty extra.
        if (pndInformation != null) {
            final Intent result = new Intent();
            result.putExtra(QR_DATA_RESULT_ID, pndInformation);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void goToIncorrectCodeScreen() {
        setResult(RESULT_ERROR_READING_QR_DATA);
        finish();
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void showCamera() {
        // Starting the camera is delayed by the quick animation duration; the Handler posts to the
        // looper of the thread that calls this.
        new Handler().postDelayed(this::startCameraSource, mQuickAnimationDurationInMS);
    }


    @Override
    public void createCamera() {
        createCameraSource();
    }

    @Override
    public void showMissingCameraPermissionError() {
        Toast.makeText(this, R.string.tt_camera_permission_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCameraUnavailableError() {
        Toast.makeText(this, R.string.tt_camera_unavailable_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPlayServicesUpdateRequired() {
        setResult(RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back is routed through the presenter as well, so it decides whether goBack is
        // called.
        mUserActions.backPressed();
    }

    @Override
    public void goBack() {
        setResult(RESULT_CANCELED);
        finish();
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void disableBackButton() {
        // Only the toolbar icon's listener is removed; system back still reaches the presenter
        // through onBackPressed.
        runOnUiThread(() -> mActionBarIcon.setOnClickListener(null));
    }

    //==============================================================================================
    // Camera source
    //==============================================================================================

    /**
     * Creates the camera source with a QR code detector attached.
     */
    void createCameraSource() {

        // A barcode detector restricted to QR codes; its results go to the detections processor.
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE)
                        .build();
        final Detector.Processor<Barcode> processor = getNewCameraDetectionsProcessor();
        // The processor is attached before the camera source is built, so frames are handled from
        // the first one.
        barcodeDetector.setProcessor(processor);

        // Check if the Vision API is operational.
        if (!barcodeDetector.isOperational()) {
            Logger.w("Detector dependencies are not yet available.");

            // Check for low storage.
            if (hasLowStorageForCameraDependencies()) {
                Toast.makeText(this, R.string.tt_low_storage_error, Toast.LENGTH_LONG).show();
                String storageMessage = getString(R.string.tt_low_storage_error);
                Logger.w(storageMessage);
            } else {
                Toast.makeText(this, R.string.tt_mobile_error0, Toast.LENGTH_LONG).show();
            }
            goBack();
        }

        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(CAMERA_RESOLUTION_WIDTH, CAMERA_RESOLUTION_HEIGHT)
                .setRequestedFps(CAMERA_FPS);
        // Autofocus is needed for the camera to resolve small QR codes at varying distances.
        builder.setAutoFocusEnabled(true);
        mCameraSource = builder.build();
    }

    @NonNull
    private Detector.Processor<Barcode> getNewCameraDetectionsProcessor() {
        return new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Intentionally left empty
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Frames with no barcode are ignored. When several codes are found, only the one
                // at index 0 is passed on.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    String qrData = barcodes.valueAt(0).displayValue;
                    Logger.d("QR code detected: " + qrData);
                    // Called on the detector's frame-processing thread, so the presenter may
                    // receive repeated values while the code stays in view.
                    mUserActions.dataScanned(qrData);
                }
            }
        };
    }

    private boolean hasLowStorageForCameraDependencies() {
        IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent hasLowStorage = registerReceiver(null, lowStorageFilter);
        return hasLowStorage != null;
    }

    void showBlueFrame() {
        ImageView iv_left_top_frame_corner = (ImageView) findViewById(R.id.iv_left_top_frame_corner);
        ImageView iv_right_top_frame_corner = (ImageView) findViewById(R.id.iv_right_top_frame_corner);
        ImageView iv_left_bottom_frame_corner = (ImageView) findViewById(R.id.iv_left_bottom_frame_corner);
        ImageView iv_right_bottom_frame_corner = (ImageView) findViewById(R.id.iv_right_bottom_frame_corner);

        // If any of the four corner views is missing, the frame is left unchanged.
        if (iv_left_top_frame_corner == null || iv_right_top_frame_corner == null ||
                iv_left_bottom_frame_corner == null || iv_right_bottom_frame_corner == null) {
            return;
        }
        // A single drawable instance is set on all four corners.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_prato_qr_frame_captured);

        iv_left_top_frame_corner.setImageDrawable(drawable);
        iv_right_top_frame_corner.setImageDrawable(drawable);

        iv_left_bottom_frame_corner.setImageDrawable(drawable);
        iv_right_bottom_frame_corner.setImageDrawable(drawable);
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Starts the camera source, if it exists.
     */
    void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS, such as missing or outdated Play Services, shows the
        // platform's error dialog.
        int code = api.isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            // Show the Play Services error dialog.
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, REQ_CODE_HANDLE_GMS);
            dlg.show();
        }

        // mCameraSource is null if createCamera never ran or an earlier start failed, and then
        // nothing is started.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Logger.e("Unable to start camera source.", e);
                // The source is released and cleared so later calls do not try to start it again.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // The preview is stopped on every pause and started again through the presenter after
            // resume.
            mPreview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPreview != null) {
            // The preview is released before super.onDestroy so the camera is freed while the
            // activity is still intact.
            mPreview.release();
        }
        super.onDestroy();
    }
}
