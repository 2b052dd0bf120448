// Stand-in for Google Play services' vision Detector (play-services-vision is not served here):
// a detector turns camera frames into detected items and hands them to its processor. Only what the
// QR reader calls, and receiveFrame, through which the camera source stand-in feeds it.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> mProcessor;

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    /** The stand-in decodes in Java, so it is always ready. */
    public boolean isOperational() {
        return true;
    }

    public abstract SparseArray<T> detect(Frame frame);

    /** Detects in one frame and passes the result to the processor. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> processor = mProcessor;
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public void release() {
        Processor<T> processor = mProcessor;
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        public Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
