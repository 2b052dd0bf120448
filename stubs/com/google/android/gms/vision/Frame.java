// Stand-in for Google Play services' vision Frame: one camera preview image in NV21, whose first
// width*height bytes are the luminance plane.
package com.google.android.gms.vision;

public class Frame {
    private final byte[] mNv21;
    private final int mWidth;
    private final int mHeight;

    public Frame(byte[] nv21, int width, int height) {
        mNv21 = nv21;
        mWidth = width;
        mHeight = height;
    }

    public byte[] getLuminance() {
        return mNv21;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
