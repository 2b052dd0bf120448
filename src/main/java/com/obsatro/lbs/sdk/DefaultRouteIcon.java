/*
 * Provides a dark gray drawable with rounded corners, used as a default route icon.
 */
package com.obsatro.lbs.sdk;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;

/**
 * This will draw a rounded-corner rectangle.
 */
public class DefaultRouteIcon extends PaintDrawable {

    private int width = 20;
    private int height = 20;

    /**
     * Constructor.
     */
    public DefaultRouteIcon() {
        super(Color.DKGRAY);
        // Bounds come from the fields, so the icon covers 20 by 20 pixels from the origin.
        this.setBounds(0, 0, this.width, this.height);
        this.setCornerRadius(3);
    }

}
