package com.obsatro.mydrive.gui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obsatro.mydrive.R;

/**
 * Creates view from template R.layout.view_my_drive_switch.
 */
public class RouteOptionsSwitchView extends LinearLayout implements Checkable {

    private TextView mTxtItem;

    private SwitchCompat mSwitch;

    /**
     * As with the edit view, only the attribute-taking constructors inflate the template and set
     * mTxtItem and mSwitch.
     */
    public RouteOptionsSwitchView(Context context) {
        super(context);
    }

    public RouteOptionsSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleAttrs(context, attrs, 0, 0);
    }

    public RouteOptionsSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handleAttrs(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RouteOptionsSwitchView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
        handleAttrs(context, attrs, defStyle, resId);
    }

    /**
     * Reads the styled attributes and inflates the view's layout.
     *
     * @param context   This context
     * @param attrs     The attributes of the XML tag that is inflating the view
     * @param defStyle  An attribute in the current theme that contains a reference to a style
     *                  resource that supplies default values for the view
     * @param resId     Resource identifier of a style resource that supplies default values
     */
    private void handleAttrs(Context context, AttributeSet attrs, int defStyle, int resId) {
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.MyDriveView,
                defStyle, resId);
        String item = styled.getString(R.styleable.MyDriveView_mdv_itemText);
        boolean checked = styled.getBoolean(R.styleable.MyDriveView_mdv_initiallyChecked, false);
        Drawable icon = styled.getDrawable(R.styleable.MyDriveView_mdv_icon);
        styled.recycle();

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_my_drive_switch, this, true);
        ImageView imgIcon = findViewById(R.id.iv_icon);
        // Without an icon attribute, the image from the template is left as it is.
        if (icon != null) {
            imgIcon.setImageDrawable(icon);
        }
        mTxtItem = findViewById(R.id.tv_item);
        mTxtItem.setText(item);
        mSwitch = findViewById(R.id.cb_check);
        // This runs before any listener can be attached, so setting the initial state notifies
        // nobody.
        mSwitch.setChecked(checked);
    }

    /**
     * The checked state lives only in the switch; this view keeps no copy of it.
     */
    @Override
    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    @Override
    public void toggle() {
        mSwitch.setChecked(!isChecked());
    }

    /**
     * The listener also fires for setChecked and toggle calls, not just for taps.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public String getText() {
        return mTxtItem.getText().toString();
    }
}
