/*
 * Variant of the selected point balloon built from the contact balloon layout, which is passed to
 * the parent constructor. Callers set its image view's drawable through setContactIcon.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obsatro.mydrive.R;

/**
 * Selected point balloon with contact icon
 */
public class ContactBalloon extends SelectedPointBalloon {

    private final ImageView mContactIcon;

    public ContactBalloon(Context context) {
        super(context, R.layout.map_contact_balloon);
        mContactIcon = mView.findViewById(R.id.iv_contact_icon);
    }

    public void setContactIcon(Drawable drawable) {
        mContactIcon.setImageDrawable(drawable);
    }

}
