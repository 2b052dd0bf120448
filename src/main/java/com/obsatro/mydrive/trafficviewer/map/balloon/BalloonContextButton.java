/*
 * Image button for a balloon's popup menu. Every constructor runs init, which makes the view
 * clickable and focusable and sets the menu icon. Because init runs after the superclass
 * constructor, it replaces any image given through XML attributes.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obsatro.mydrive.R;

/**
 * Clickable image button showing the balloon's popup menu icon.
 */
public class BalloonContextButton extends AppCompatImageView {

    public BalloonContextButton(Context context) {
        super(context);
        init();
    }

    public BalloonContextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BalloonContextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        setImageResource(R.drawable.btn_actions_popup_menu);
    }
}
