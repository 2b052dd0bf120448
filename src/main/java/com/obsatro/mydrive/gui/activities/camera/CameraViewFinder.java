/*
 * Paints a half-transparent black mask over everything except a centred square whose side is two
 * thirds of the view's shorter edge.
 */
package com.obsatro.mydrive.gui.activities.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Dims the camera preview outside a centred square, the area where the code is to be held.
 */
public class CameraViewFinder extends View {
    private final Paint mShade = new Paint();

    public CameraViewFinder(Context context) {
        super(context);
        // Alpha 128 of 255 lets the preview show through at about half strength.
        mShade.setColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // Four bands cover the rest: full-width strips above and below the square, then strips
        // left and right of it between those. E.g. a 1080 by 1920 view gives side 720, left 180
        // and top 600.
        canvas.drawRect(0, 0, width, top, mShade);
        canvas.drawRect(0, top + side, width, height, mShade);
        canvas.drawRect(0, top, left, top + side, mShade);
        canvas.drawRect(left + side, top, width, top + side, mShade);
    }
}
