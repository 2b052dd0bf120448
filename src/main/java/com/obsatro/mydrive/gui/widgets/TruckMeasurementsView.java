/*
 * Hosts a form of six truck measurement fields and a row of country choices, and forwards each
 * user action to a presenter that it creates itself; the presenter answers through the ViewActions
 * callbacks here. Input flows from text watchers and from key, focus, editor and click listeners
 * into the presenter. Output comes back as hints, values, background resources and edit-mode
 * switches. Values the presenter writes are set with the field's watcher detached, so they are not
 * reported back as user edits. Edit mode is state shared by view and presenter: gaining focus
 * turns it on, Done or Enter turns it off, and the country row and keyboard follow it.
 */
package com.obsatro.mydrive.gui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CountryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.VehicleMeasurements;

/**
 * Acts as both the presenter's view and the shared editor-action and focus listener for all six
 * measurement fields.
 */
public class TruckMeasurementsView extends LinearLayout implements TruckMeasurementsContract.ViewActions,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Each field keeps its own watcher instance so the same object can be detached and reattached
     * around programmatic writes and backspace handling.
     */
    private LengthTextWatcher mLengthTextWatcher;
    private RouteOptionsEditView mLengthView;

    private WidthTextWatcher mWidthTextWatcher;
    private RouteOptionsEditView mWidthView;

    private HeightTextWatcher mHeightTextWatcher;
    private RouteOptionsEditView mHeightView;

    private GrossWeightTextWatcher mGrossWeightTextWatcher;
    private RouteOptionsEditView mGrossWeightView;

    private AxleWeightTextWatcher mAxleWeightTextWatcher;
    private RouteOptionsEditView mAxleWeightView;

    private SpeedTextWatcher mMaxSpeedTextWatcher;
    private RouteOptionsEditView mMaxSpeedView;

    private View mEUView;
    private View mUKView;
    private View mUSView;
    private View mCAView;
    private View mOtherView;
    /**
     * Country view currently shown as selected; it is null until the first country click, which is
     * why the listener checks it before clearing the old highlight.
     */
    private View mCountrySelected;
    private TruckMeasurementsContract.UserActions mPresenter;
    /**
     * Local copy of the edit-mode flag, compared in enableEditMode so that repeated calls with the
     * same value do nothing.
     */
    private boolean mEditMode;
    private View mLtCountrySelection;

    /**
     * Shared by the five country views and the edit icon. The icon is told apart by id and only
     * reports the edit request, while a country click moves the single selected highlight to the
     * clicked view and reports the matching CountryType.
     */
    private final OnClickListener mOnCountrySelectionClickListener = view -> {
        if (view.getId() == R.id.iv_edit_measurements) {
            mPresenter.onEditMeasurementsClick();
        } else {
            if (mCountrySelected != null) {
                mCountrySelected.setSelected(false);
            }
            mCountrySelected = view;
            view.setSelected(true);
            switch (view.getId()) {
                case R.id.tv_eu:
                    mPresenter.onCountrySelected(CountryType.EU);
                    break;
                case R.id.tv_uk:
                    mPresenter.onCountrySelected(CountryType.UK);
                    break;
                case R.id.tv_us:
                    mPresenter.onCountrySelected(CountryType.US);
                    break;
                case R.id.tv_ca:
                    mPresenter.onCountrySelected(CountryType.CA);
                    break;
                case R.id.tv_other:
                    mPresenter.onCountrySelected(CountryType.OTHER);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set on every measurement field by setMutualListeners. The presenter is told of the click
     * before focus() is called on the matching field, so it sees the click first.
     */
    private final OnClickListener mOnRawClickListener = view -> {
        switch (view.getId()) {
            case R.id.et_length:
                mPresenter.onMeasurementRawClick();
                mLengthView.focus();
                break;
            case R.id.et_width:
                mPresenter.onMeasurementRawClick();
                mWidthView.focus();
                break;
            case R.id.et_height:
                mPresenter.onMeasurementRawClick();
                mHeightView.focus();
                break;
            case R.id.et_gross_weight:
                mPresenter.onMeasurementRawClick();
                mGrossWeightView.focus();
                break;
            case R.id.et_axle_weight:
                mPresenter.onMeasurementRawClick();
                mAxleWeightView.focus();
                break;
            case R.id.et_max_speed:
                mPresenter.onMeasurementRawClick();
                mMaxSpeedView.focus();
                break;
            default:
                break;
        }
    };

    /**
     * Acts only on a key-down of DEL in the length, width or height field. Other keys, key-ups and
     * the other three fields return false, so the platform deletes as usual and the field's
     * watcher reports the change.
     */
    private final OnKeyListener mMeasurementsKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // The watcher is detached while the presenter rewrites the text for the backspace,
                // so that rewrite does not fire onLengthChanged part-way. The change is then
                // reported once, explicitly, after reattaching. Returning the presenter's result
                // means true consumes the DEL key and stops the platform's own deletion.
                if (v.equals(mLengthView.getEditText())) {
                    mLengthView.removeTextWatcher(mLengthTextWatcher);
                    boolean result = mPresenter.onSizeValueIsBackspaced(mLengthView.getEditText());
                    mLengthView.addTextWatcher(mLengthTextWatcher);
                    mPresenter.onLengthChanged(mLengthView.getEditText());
                    return result;
                } else if (v.equals(mWidthView.getEditText())) {
                    mWidthView.removeTextWatcher(mWidthTextWatcher);
                    boolean result = mPresenter.onSizeValueIsBackspaced(mWidthView.getEditText());
                    mWidthView.addTextWatcher(mWidthTextWatcher);
                    mPresenter.onWidthChanged(mWidthView.getEditText());
                    return result;
                } else if (v.equals(mHeightView.getEditText())) {
                    mHeightView.removeTextWatcher(mHeightTextWatcher);
                    boolean result = mPresenter.onSizeValueIsBackspaced(mHeightView.getEditText());
                    mHeightView.addTextWatcher(mHeightTextWatcher);
                    mPresenter.onHeightChanged(mHeightView.getEditText());
                    return result;
                }
            }
            return false;
        }
    };

    /**
     * Each constructor passes its arguments to the matching LinearLayout constructor and then runs
     * the same setup.
     */
    public TruckMeasurementsView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public TruckMeasurementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public TruckMeasurementsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public TruckMeasurementsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout into this view and creates the presenter before any listener is
     * attached, so listener bodies can call mPresenter without a null check. Each measurement
     * field gets its watcher first and then the shared listeners.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_truck_measurements, this, true);

        mPresenter = new TruckMeasurementsPresenter(this);

        mLtCountrySelection = findViewById(R.id.ll_countries);
        mEUView = findViewById(R.id.tv_eu);
        mEUView.setOnClickListener(mOnCountrySelectionClickListener);
        mUKView = findViewById(R.id.tv_uk);
        mUKView.setOnClickListener(mOnCountrySelectionClickListener);
        mUSView = findViewById(R.id.tv_us);
        mUSView.setOnClickListener(mOnCountrySelectionClickListener);
        mCAView = findViewById(R.id.tv_ca);
        mCAView.setOnClickListener(mOnCountrySelectionClickListener);
        mOtherView = findViewById(R.id.tv_other);
        mOtherView.setOnClickListener(mOnCountrySelectionClickListener);
        // The edit icon is not kept in a field; enableEditMode looks it up again by id when edit
        // mode ends, to use it when hiding the keyboard.
        findViewById(R.id.iv_edit_measurements).setOnClickListener(mOnCountrySelectionClickListener);

        mLengthTextWatcher = new LengthTextWatcher();
        mLengthView = findViewById(R.id.et_length);
        mLengthView.addTextWatcher(mLengthTextWatcher);
        setMutualListeners(mLengthView);

        mWidthTextWatcher = new WidthTextWatcher();
        mWidthView = findViewById(R.id.et_width);
        mWidthView.addTextWatcher(mWidthTextWatcher);
        setMutualListeners(mWidthView);

        mHeightTextWatcher = new HeightTextWatcher();
        mHeightView = findViewById(R.id.et_height);
        mHeightView.addTextWatcher(mHeightTextWatcher);
        setMutualListeners(mHeightView);

        mGrossWeightTextWatcher = new GrossWeightTextWatcher();
        mGrossWeightView = findViewById(R.id.et_gross_weight);
        mGrossWeightView.addTextWatcher(mGrossWeightTextWatcher);
        setMutualListeners(mGrossWeightView);

        mAxleWeightTextWatcher = new AxleWeightTextWatcher();
        mAxleWeightView = findViewById(R.id.et_axle_weight);
        mAxleWeightView.addTextWatcher(mAxleWeightTextWatcher);
        setMutualListeners(mAxleWeightView);

        mMaxSpeedTextWatcher = new SpeedTextWatcher();
        mMaxSpeedView = findViewById(R.id.et_max_speed);
        mMaxSpeedView.addTextWatcher(mMaxSpeedTextWatcher);
        setMutualListeners(mMaxSpeedView);
    }

    /**
     * Hands the measurements to the presenter first, then clicks the stored country's view so the
     * same click listener updates the highlight and reports the country. For example, a US
     * measurement deselects any earlier choice, selects the US view and calls
     * onCountrySelected(US). The measurements argument must not be null, since getCountry is
     * called on it.
     */
    public void setVehicleMeasurements(VehicleMeasurements measurements) {
        mPresenter.setVehicleMeasurements(measurements);
        switch (measurements.getCountry()) {
            case EU:
                mEUView.performClick();
                break;
            case UK:
                mUKView.performClick();
                break;
            case US:
                mUSView.performClick();
                break;
            case CA:
                mCAView.performClick();
                break;
            case OTHER:
                mOtherView.performClick();
                break;
            default:
                break;
        }
    }

    public boolean isEditMode() {
        return mPresenter.isEditMode();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            mPresenter.enableEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if ((view instanceof EditText) && hasFocus && !isEditMode()) {
            mPresenter.enableEditMode(true);
            UIUtils.showKeyBoard(getContext(), view);
            ((EditText) view).selectAll();
        } else if (!hasFocus) {
            mPresenter.focusIsLost();
        }
    }

    @Override
    public void setLengthHint(String units) {
        mLengthView.setHint(units);
    }

    @Override
    public void setWidthHint(String units) {
        mWidthView.setHint(units);
    }

    @Override
    public void setHeightHint(String units) {
        mHeightView.setHint(units);
    }

    @Override
    public void setGrossWeightHint(String units) {
        mGrossWeightView.setHint(units);
    }

    @Override
    public void setWeightPerAxleHint(String units) {
        mAxleWeightView.setHint(units);
    }

    @Override
    public void setMaxSpeedHint(String units) {
        mMaxSpeedView.setHint(units);
    }

    @Override
    public void setLengthValue(String measurementValue) {
        mLengthView.removeTextWatcher(mLengthTextWatcher);
        mLengthView.setValue(measurementValue);
        mLengthView.addTextWatcher(mLengthTextWatcher);
    }

    @Override
    public void setWidthValue(String measurementValue) {
        mWidthView.removeTextWatcher(mWidthTextWatcher);
        mWidthView.setValue(measurementValue);
        mWidthView.addTextWatcher(mWidthTextWatcher);
    }

    @Override
    public void setHeightValue(String measurementValue) {
        mHeightView.removeTextWatcher(mHeightTextWatcher);
        mHeightView.setValue(measurementValue);
        mHeightView.addTextWatcher(mHeightTextWatcher);
    }

    @Override
    public void setGrossWeightValue(String measurementValue) {
        mGrossWeightView.removeTextWatcher(mGrossWeightTextWatcher);
        mGrossWeightView.setValue(measurementValue);
        mGrossWeightView.addTextWatcher(mGrossWeightTextWatcher);
    }

    @Override
    public void setWeightPerAxleValue(String measurementValue) {
        mAxleWeightView.removeTextWatcher(mAxleWeightTextWatcher);
        mAxleWeightView.setValue(measurementValue);
        mAxleWeightView.addTextWatcher(mAxleWeightTextWatcher);
    }

    @Override
    public void setMaxSpeedValue(String measurementValue) {
        mMaxSpeedView.removeTextWatcher(mMaxSpeedTextWatcher);
        mMaxSpeedView.setValue(measurementValue);
        mMaxSpeedView.addTextWatcher(mMaxSpeedTextWatcher);
    }

    @Override
    public void updateLengthBackground(int background) {
        mLengthView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void updateWidthBackground(int background) {
        mWidthView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void updateHeightBackground(int background) {
        mHeightView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void updateGrossWeightBackground(int background) {
        mGrossWeightView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void updateAxleWeightBackground(int background) {
        mAxleWeightView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void updateMaxSpeedBackground(int background) {
        mMaxSpeedView.getEditText().setBackgroundResource(background);
    }

    @Override
    public void enableEditMode(boolean enable) {
        if (mEditMode != enable) {
            mEditMode = enable;
            mLengthView.enableEditMode(enable);
            mWidthView.enableEditMode(enable);
            mHeightView.enableEditMode(enable);
            mGrossWeightView.enableEditMode(enable);
            mAxleWeightView.enableEditMode(enable);
            mMaxSpeedView.enableEditMode(enable);
            if (enable) {
                mLtCountrySelection.setVisibility(VISIBLE);
            } else {
                mLtCountrySelection.setVisibility(GONE);
                UIUtils.hideKeyboard(getContext(), findViewById(R.id.iv_edit_measurements));
            }
            mPresenter.enableEditMode(enable);
        }
    }

    @Override
    public void focusRequestOnFirstRow() {
        mLengthView.focus();
    }

    /**
     * Attaches the four listeners that every field shares; each shared listener then picks its
     * branch from the view or field it receives.
     */
    private void setMutualListeners(RouteOptionsEditView view) {
        view.setKeyListener(mMeasurementsKeyListener);
        view.setEditorActionListener(this);
        view.setFocusChangeListener(this);
        view.setOnClickListener(mOnRawClickListener);
    }

    /**
     * Base for the six per-field watchers. The before and during callbacks are empty, so the
     * presenter hears about a change only once the text is final, through afterTextChanged in a
     * subclass. getEditText lets each subclass pass its own field's inner EditText to the
     * presenter.
     */
    public abstract class MeasurementTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public abstract EditText getEditText();
    }

    /**
     * Reads mLengthView on each call rather than holding the EditText, and reports the final text
     * through onLengthChanged.
     */
    private class LengthTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mLengthView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onLengthChanged(getEditText());
        }
    }

    /**
     * Reports width edits; backspace in this field is handled by the key listener, which detaches
     * this watcher while the presenter rewrites the text.
     */
    private class WidthTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mWidthView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onWidthChanged(getEditText());
        }
    }

    /**
     * Reports height edits, with the same backspace arrangement as width and length.
     */
    private class HeightTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mHeightView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onHeightChanged(getEditText());
        }
    }

    /**
     * Reports gross weight edits; with no backspace handling for this field, every deletion also
     * arrives here.
     */
    private class GrossWeightTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mGrossWeightView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onGrossWeightChanged(getEditText());
        }
    }

    /**
     * Reports axle weight edits through onAxleWeightChanged, the same way as gross weight.
     */
    private class AxleWeightTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mAxleWeightView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onAxleWeightChanged(getEditText());
        }
    }

    /**
     * Attached to the max speed field and reports through onSpeedChanged. Like gross weight and
     * axle weight, this field has no branch in mMeasurementsKeyListener, so each edit reaches the
     * presenter only through this watcher.
     */
    private class SpeedTextWatcher extends MeasurementTextWatcher {
        @Override
        public EditText getEditText() {
            return mMaxSpeedView.getEditText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPresenter.onSpeedChanged(getEditText());
        }
    }
}
