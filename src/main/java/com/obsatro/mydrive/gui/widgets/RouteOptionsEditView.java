package com.obsatro.mydrive.gui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.utils.UIUtils;

/**
 * Creates view from template R.layout.view_route_options_edit.
 * Managing of this view is divided into two modes: read-only mode and edit mode.
 *
 */
public class RouteOptionsEditView extends LinearLayout {

    private String mDefaultHint;

    private TextView mTxtItem;

    private TextView mTxtHint;

    private EditText mEditValue;

    /**
     * This constructor inflates nothing, so the child views stay unset. Every accessor below
     * relies on handleAttrs, which only the attribute-taking constructors call.
     */
    public RouteOptionsEditView(Context context) {
        super(context);
    }

    public RouteOptionsEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleAttrs(context, attrs, 0, 0);
    }

    public RouteOptionsEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleAttrs(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RouteOptionsEditView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        handleAttrs(context, attrs, defStyleAttr, defStyleRes);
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
        String hint = styled.getString(R.styleable.MyDriveView_mdv_itemHint);
        mDefaultHint = styled.getString(R.styleable.MyDriveView_mdv_defaultHint);
        // The values are copied out before recycle, because a TypedArray must not be read after it
        // is recycled.
        styled.recycle();

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true so the template's children become children of this LinearLayout.
        // The findViewById calls that follow depend on that.
        layoutInflater.inflate(R.layout.view_route_options_edit, this, true);
        mTxtItem = findViewById(R.id.tv_item);
        mTxtItem.setText(item);
        mTxtHint = findViewById(R.id.tv_item_hint);
        mTxtHint.setText(hint);
        mEditValue = findViewById(R.id.et_value);
        // The default hint shows only in read-only mode; enableEditMode clears it and restores it.
        mEditValue.setHint(mDefaultHint);
    }

    public EditText getEditText() {
        return mEditValue;
    }

    public String getValue() {
        return mEditValue.getText().toString();
    }

    public void setValue(CharSequence value) {
        mEditValue.setText(value);
    }

    public void setHint(CharSequence hint) {
        mTxtHint.setText(hint);
    }

    /**
     * Changing of view mode (edit-mode vs. read-only mode)
     * @param isEdit new switching of the mode
     */
    public void enableEditMode(boolean isEdit) {
        // This cast requires et_value's parent in the template to be a RelativeLayout; any other
        // parent throws ClassCastException.
        RelativeLayout.LayoutParams editParams =
                (RelativeLayout.LayoutParams) mEditValue.getLayoutParams();

        // Edit mode drops the hint and stretches the field to full width. Read-only mode restores
        // the hint, shrinks the field to its text and takes focus away from it.
        if (isEdit) {
            mEditValue.setHint(null);
            editParams.width = LayoutParams.MATCH_PARENT;
            mEditValue.setLayoutParams(editParams);
        } else {
            mEditValue.setHint(mDefaultHint);
            editParams.width = LayoutParams.WRAP_CONTENT;
            mEditValue.setLayoutParams(editParams);
            mEditValue.clearFocus();
        }
        invalidate();
    }


    public void focus() {
        mEditValue.requestFocus();
        // The whole value is selected so the first keystroke replaces it instead of appending to
        // it.
        mEditValue.selectAll();
        UIUtils.showKeyBoard(getContext(), mEditValue);
    }

    /**
     * This replaces any key listener set earlier, because the field holds only one.
     */
    public void setKeyListener(View.OnKeyListener keyListener) {
        mEditValue.setOnKeyListener(keyListener);
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        mEditValue.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * This adds the watcher rather than replacing one. Adding the same watcher twice makes it fire
     * twice, so pair each call with removeTextWatcher.
     */
    public void addTextWatcher(TruckMeasurementsView.MeasurementTextWatcher sizeTextWatcher) {
        mEditValue.addTextChangedListener(sizeTextWatcher);
    }

    public void removeTextWatcher(TruckMeasurementsView.MeasurementTextWatcher sizeTextWatcher) {
        mEditValue.removeTextChangedListener(sizeTextWatcher);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        mEditValue.setOnEditorActionListener(editorActionListener);
    }
}
