/*
 * Hosts a single SurfaceView that fills this view group and starts a CameraSource on it. Two flags
 * gate the start: start() sets mStartRequested and the surface callback sets mSurfaceAvailable.
 * startIfReady runs from both places, so the camera starts on whichever of the two comes second.
 * stop() only pauses the source, while release() frees it and drops the reference.
 */
package com.obsatro.mydrive.gui.activities.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a surface filling this view. The camera starts once both
 * start() was called and the surface exists.
 */
@Log(tag = "CameraSourcePreview")
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The flag is set before startIfReady so that a start() which came before the
                // surface now goes ahead. An IOException here has no caller to reach, so it is
                // only logged.
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Logger.e("Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Later starts wait for the next surfaceCreated.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            // Cleared after a successful start, so a recreated surface does not start the source
            // again unless start() is called anew.
            mStartRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, here only the surface, gets the view's full size in local coordinates;
            // e.g. a view from left 10 to right 730 lays its surface out 720 wide.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
