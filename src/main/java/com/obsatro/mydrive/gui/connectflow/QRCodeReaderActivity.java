/*
 * Runs the QR scanning screen of the connect flow: it builds a camera preview backed by a barcode
 * detector limited to QR codes, passes each detected code to a presenter, and returns the outcome
 * to the calling activity as a result code, with a PNDInformation extra on success. The presenter
 * is created at the end of onCreate and decides when to build the camera. On each resume it either
 * shows an error and leaves or schedules the camera start; this activity only carries out those
 * view actions. The camera start is deferred through a handler by the quick animation duration and
 * cancelled again in onPause, and onDestroy releases the preview.
 */
package com.obsatro.mydrive.gui.connectflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.camera.CameraSourcePreview;
import com.obsatro.mydrive.gui.activities.camera.CameraViewFinder;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.pnd.PndController;

import java.io.IOException;

/**
 * Implements the view side of QRCodeReaderContract; every navigation method sets a result and
 * finishes this activity, so the scan outcome reaches the caller as an activity result.
 */
@Log(tag = "QRCodeReaderActivity")
public class QRCodeReaderActivity extends AppCompatActivity implements QRCodeReaderContract.ViewActions {

    /**
     * Intent extra key for the scanned QR code information
     */
    public static final String QR_DATA_RESULT_ID = "QR_DATA_RESULT_ID";

    /**
     * An Activity result indicating that the QR code data read could not be parsed and contains incorrect data
     */
    public static final int RESULT_ERROR_READING_QR_DATA = 2;

    /**
     * An Activity result indicating that Google API services need to be updated
     */
    public static final int RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED = 3;

    /**
     * Request code handed to the Play services error dialog that startCameraSource shows.
     */
    private static final int REQ_CODE_HANDLE_GMS = 9001;
    /**
     * Used twice, as the vibration length and as the time giveConfirmationFeedback blocks its
     * thread, so the vibration and the blue frame last about the same 500 ms.
     */
    private static final int SCANNED_FEEDBACK_DURATION_MS = 500;
    /**
     * Preview size and frame rate requested from the CameraSource builder in createCameraSource.
     */
    private static final int CAMERA_RESOLUTION_WIDTH = 1600;
    private static final int CAMERA_RESOLUTION_HEIGHT = 1024;
    private static final float CAMERA_FPS = 15f;

    /**
     * Read from resources in onCreate; showCamera waits this long before it starts the preview.
     */
    int mQuickAnimationDurationInMS;
    ImageView mActionBarIcon;

    /**
     * The back icon listener and the detector processor read this field only when they fire, which
     * is after onCreate has assigned it.
     */
    QRCodeReaderContract.UserActions mUserActions;

    private CameraSourcePreview mPreview;
    private CameraSource mCameraSource;
    private PndController pndController;

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the main thread.
     */
    private final Handler mCameraStartHandler = new Handler();
    /**
     * Kept as a single instance because removeCallbacks matches by identity; a fresh method
     * reference on each call would never cancel the pending start.
     */
    private final Runnable mStartCameraRunnable = this::startCameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_qr_reader_activity);

        mQuickAnimationDurationInMS = getResources().getInteger(R.integer.tt_quick_animation_duration_in_ms);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Inflated against the toolbar to get its layout params but not attached, so it is
            // added explicitly below.
            View actionBar = LayoutInflater.from(this).inflate(R.layout.connect_qr_reader_actionbar_layout, toolbar, false);
            mActionBarIcon = actionBar.findViewById(R.id.iv_actionbar_back_icon);
            // Routes the icon tap through the presenter, like the system back key, until
            // disableBackButton clears this listener.
            mActionBarIcon.setOnClickListener(v -> mUserActions.backPressed());
            toolbar.addView(actionBar);
        }

        mPreview = findViewById(R.id.cameraSourcePreview);

        RelativeLayout qrCamera = findViewById(R.id.rl_qr_camera);
        if (qrCamera != null) {
            CameraViewFinder viewFinder = new CameraViewFinder(this);
            // Inserted at child index 1, so the viewfinder overlay sits above the child at index 0
            // and below any later children of the camera layout.
            qrCamera.addView(viewFinder, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The presenter constructor may call createCamera before this field is assigned; the
        // processor built then reads mUserActions only when a detection arrives, and by that time
        // the field is set.
        mUserActions = new QRCodeReaderPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-runs the presenter's checks, so losing camera permission while paused
        // sends the user back instead of restarting the camera.
        mUserActions.resume();
    }

    /**
     * Reached from dataScanned, which can run on the detector's thread: it vibrates, posts the
     * frame change to the UI thread, then blocks the calling thread for 500 ms so the blue frame
     * is visible before the presenter finishes the activity.
     */
    @Override
    public void giveConfirmationFeedback() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(SCANNED_FEEDBACK_DURATION_MS);
        runOnUiThread(this::showBlueFrame);

        // Wait briefly so that the user has time to notice the camera viewfinder turned blue
        // together with the confirmation vibration
        try {
            Thread.sleep(SCANNED_FEEDBACK_DURATION_MS);
        } catch (InterruptedException e) {
            // NO-OP on exception
        }
    }

    /**
     * A non-null argument returns RESULT_OK with the PNDInformation under QR_DATA_RESULT_ID; null
     * returns RESULT_CANCELED with no data.
     */
    @Override
    public void goToPairingBlueToothScreen(PNDInformation pndInformation) {
        if (pndInformation != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(QR_DATA_RESULT_ID, pndInformation);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void goToIncorrectCodeScreen() {
        // Custom code 2 is above RESULT_FIRST_USER (1), so it cannot be confused with RESULT_OK
        // (-1) or RESULT_CANCELED (0).
        setResult(RESULT_ERROR_READING_QR_DATA);
        finish();
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void showCamera() {
        // Cancelling first leaves at most one pending start; for example, two resumes within the
        // animation time still start the preview only once.
        mCameraStartHandler.removeCallbacks(mStartCameraRunnable);
        mCameraStartHandler.postDelayed(mStartCameraRunnable, mQuickAnimationDurationInMS);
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
        // Result code 3; this exit applies no screen animation.
        setResult(RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED);
        finish();
    }

    @Override
    public void onBackPressed() {
        mUserActions.backPressed();
    }

    @Override
    public void goBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void disableBackButton() {
        // Posted to the UI thread because dataScanned may arrive from the detector callback rather
        // than the main thread.
        runOnUiThread(() -> mActionBarIcon.setOnClickListener(null));
    }

    /**
     * Builds the detector and the camera source but starts neither; startCameraSource starts the
     * preview later. If the detector is not operational the user sees a toast, but the source is
     * still built.
     */
    void createCameraSource() {
        Context context = getApplicationContext();

        // A barcode detector restricted to QR codes; its results are passed to the detections processor.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        barcodeDetector.setProcessor(getNewCameraDetectionsProcessor());

        if (!barcodeDetector.isOperational()) {
            // isOperational() tells whether the native libraries needed for detection are
            // currently available on the device.
            Logger.w("Detector dependencies are not yet available.");

            // Low storage may prevent the native libraries from being available.
            if (hasLowStorageForCameraDependencies()) {
                Toast.makeText(this, R.string.tt_low_storage_error, Toast.LENGTH_LONG).show();
                Logger.w(getString(R.string.tt_low_storage_error));
            } else {
                Toast.makeText(this, R.string.tt_mobile_error0, Toast.LENGTH_LONG).show();
            }
        }

        // The facing comes from the contract constant, so the presenter's availability check and
        // this builder use the same value.
        CameraSource.Builder builder = new CameraSource
                .Builder(getApplicationContext(), barcodeDetector)
                .setFacing(QRCodeReaderContract.CAMERA_FACING_OPTION)
                .setRequestedPreviewSize(CAMERA_RESOLUTION_WIDTH, CAMERA_RESOLUTION_HEIGHT)
                .setRequestedFps(CAMERA_FPS);

        mCameraSource = builder
                .setAutoFocusEnabled(true)
                .build();
    }

    /**
     * Called for each processed frame; a frame with no codes is ignored, and when several codes
     * appear only the one at index 0 is reported, as its displayValue string.
     */
    private Detector.Processor<Barcode> getNewCameraDetectionsProcessor() {
        return new Detector.Processor<Barcode>() {
            @Override
            public void release() {}

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    Barcode barcode = barcodes.valueAt(0);
                    String result = barcode.displayValue;
                    Logger.d("QR code detected: " + result);

                    mUserActions.dataScanned(result);
                }
            }
        };
    }

    /**
     * ACTION_DEVICE_STORAGE_LOW is a sticky broadcast, so registering a null receiver returns the
     * current sticky intent; a non-null result means storage is low right now.
     */
    private boolean hasLowStorageForCameraDependencies() {
        IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        return registerReceiver(null, lowstorageFilter) != null;
    }

    /**
     * Swaps all four corner images to the captured drawable; if any corner is missing from the
     * layout, none is changed.
     */
    void showBlueFrame() {
        ImageView topLeft = findViewById(R.id.iv_left_top_frame_corner);
        ImageView topRight = findViewById(R.id.iv_right_top_frame_corner);
        ImageView bottomLeft = findViewById(R.id.iv_left_bottom_frame_corner);
        ImageView bottomRight = findViewById(R.id.iv_right_bottom_frame_corner);

        if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_prato_qr_frame_captured);
            topLeft.setImageDrawable(drawable);
            topRight.setImageDrawable(drawable);
            bottomLeft.setImageDrawable(drawable);
            bottomRight.setImageDrawable(drawable);
        }
    }

    /**
     * Runs from the handler on the main thread. Missing Play services only shows the error dialog,
     * and the preview is still attempted. On IOException the source is released and set to null,
     * so later calls skip the start, because only createCameraSource builds a source.
     */
    void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, REQ_CODE_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Logger.e("Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a start still waiting in the handler so the camera is not opened after the
        // screen is paused.
        mCameraStartHandler.removeCallbacks(mStartCameraRunnable);
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the camera preview.
     */
    @Override
    protected void onDestroy() {
        // The preview is released before super.onDestroy runs.
        if (mPreview != null) {
            mPreview.release();
        }
        super.onDestroy();
    }
}
