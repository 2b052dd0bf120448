// Stand-in for Google Play services' vision CameraSource: it runs the camera preview on a surface
// and feeds each preview frame to its detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraSource {
    private final Detector<?> mDetector;
    private final int mFacing;
    private final int mWidth;
    private final int mHeight;
    private final boolean mAutoFocus;
    private Camera mCamera;

    private CameraSource(Builder builder) {
        mDetector = builder.mDetector;
        mFacing = builder.mFacing;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mAutoFocus = builder.mAutoFocus;
    }

    /** Opens the camera facing as requested and starts its preview on the surface. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
                break;
            }
        }
        if (id == -1) {
            throw new IOException("no camera facing " + mFacing);
        }
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // The requested size is set as given, and Camera.setParameters throws if the camera does
        // not support it, unlike the real CameraSource, which picks the closest supported size.
        parameters.setPreviewSize(mWidth, mHeight);
        if (mAutoFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
        // Detection runs inside the preview callback, so each frame is decoded before the next is
        // handled, unlike the real CameraSource, which detects on its own thread and drops frames
        // while busy.
        camera.setPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            mDetector.receiveFrame(new Frame(data, size.width, size.height));
        });
        camera.startPreview();
        mCamera = camera;
        return this;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void release() {
        stop();
        mDetector.release();
    }

    public static class Builder {
        private final Detector<?> mDetector;
        private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private int mWidth = 1024;
        private int mHeight = 768;
        private boolean mAutoFocus;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        public Builder setFacing(int facing) {
            mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * The rate is ignored in this stub, so the camera keeps its default preview rate, unlike
         * the real CameraSource, which picks the closest supported rate.
         */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            mAutoFocus = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
