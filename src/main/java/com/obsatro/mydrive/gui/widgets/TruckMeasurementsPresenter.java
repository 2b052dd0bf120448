/*
 * Keeps a truck's measurements in step with a six-field form, converting between stored values and
 * text in the current country's units. The view reports input through the UserActions methods.
 * Each field handler parses the text, stores the value or the country maximum when it is out of
 * range, and colours the field. updateUI writes hints, values and backgrounds back through
 * ViewActions once a model is set, and edit mode decides the backgrounds and triggers clamping
 * when it is switched off.
 */
package com.obsatro.mydrive.gui.widgets;

import android.widget.EditText;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.widgets.TruckMeasurementsContract.UserActions;
import com.obsatro.mydrive.gui.widgets.TruckMeasurementsContract.ViewActions;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CountryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.VehicleMeasurements;
import com.obsatro.mydrive.utils.VehicleMeasurementsUtils;

/**
 *
 * Presenter for {@link TruckMeasurementsView}.
 *
 * Process user actions: {@link UserActions}
 * Updates an UI: {@link ViewActions}
 *
 * MVP or Passive view
 */
public class TruckMeasurementsPresenter implements UserActions {

    /**
     * Appended after the second character of a US size field, so typed feet read like 12'.
     */
    private static final char FEET_SIGN = '\'';

    /**
     * Appended when a US size field reaches five characters, closing the inches part, as in
     * 12'06".
     */
    private static final char INCHES_SIGN = '\"';

    /**
     * Chooses the units for parsing, formatting and hints, and the valid ranges; EU unless the
     * two-argument constructor or setCountryType sets another.
     */
    private CountryType mCountry;

    /**
     * Null until setVehicleMeasurements. updateUI and enableEditMode check for null, but the field
     * change handlers and setCountryType read it directly, so it must be set before they are
     * called.
     */
    private VehicleMeasurements mVehicleMeasurements;

    /**
     * Starts false, so the form begins in read-only mode; getBackgroundResId reads it to pick each
     * background.
     */
    private boolean mEditMode;

    private ViewActions mView;

    public TruckMeasurementsPresenter(ViewActions view) {
        this(CountryType.EU, view);
    }

    public TruckMeasurementsPresenter(CountryType countryType, ViewActions view) {
        mCountry = countryType;
        mView = view;
    }

    /**
     * Replaces the model and at once refreshes every field from it.
     */
    @Override
    public void setVehicleMeasurements(VehicleMeasurements vehicleMeasurements) {
        mVehicleMeasurements = vehicleMeasurements;
        updateUI();
    }

    /**
     * Updates both the presenter's country and the model's without refreshing the view;
     * onCountrySelected adds the refresh.
     */
    @Override
    public void setCountryType(CountryType countryType) {
        mCountry = countryType;
        this.mVehicleMeasurements.setCountry(countryType);
    }

    //------------------------ UserActions ------------------------------------------------------//
    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Does nothing when the mode is unchanged. When leaving edit mode, out-of-range values are
     * clamped before updateUI runs, so the read-only fields display the clamped values.
     */
    @Override
    public void enableEditMode(boolean isEdit) {
        if (mEditMode != isEdit) {
            mEditMode = isEdit;
            mView.enableEditMode(mEditMode);
            if (!mEditMode && mVehicleMeasurements != null) {
                validateMeasurements();
            }
            updateUI();
        }
    }

    @Override
    public void focusIsLost() {
        updateUI();
    }

    /**
     * Toggles the mode; mEditMode already holds the new value when checked, so focus moves to the
     * first row only on entering edit mode.
     */
    @Override
    public void onEditMeasurementsClick() {
        enableEditMode(!mEditMode);
        if (mEditMode) {
            mView.focusRequestOnFirstRow();
        }
    }

    @Override
    public void onMeasurementRawClick() {
        enableEditMode(true);
    }

    @Override
    public void onCountrySelected(CountryType country) {
        setCountryType(country);
        updateUI();
    }

    /**
     * Reformats first so the feet and inch signs are in place before parsing. An out-of-range
     * entry still gets the error background, while the model stores the country maximum. hasValue
     * is passed as false, which only matters outside edit mode.
     */
    @Override
    public void onLengthChanged(EditText editText) {
        onSizeMeasurementsChanged(editText);
        float meters = VehicleMeasurementsUtils.metersFromSizeField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidLength(meters, mCountry);
        mVehicleMeasurements.setLength(isValid ? meters :
                VehicleMeasurementsUtils.getMaxLength(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    /**
     * Same steps as onLengthChanged, with the width range and maximum.
     */
    @Override
    public void onWidthChanged(EditText editText) {
        onSizeMeasurementsChanged(editText);
        float meters = VehicleMeasurementsUtils.metersFromSizeField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidWidth(meters, mCountry);
        mVehicleMeasurements.setWidth(isValid ? meters :
                VehicleMeasurementsUtils.getMaxWidth(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    /**
     * Same steps as onLengthChanged, with the height range and maximum.
     */
    @Override
    public void onHeightChanged(EditText editText) {
        onSizeMeasurementsChanged(editText);
        float meters = VehicleMeasurementsUtils.metersFromSizeField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidHeight(meters, mCountry);
        mVehicleMeasurements.setHeight(isValid ? meters :
                VehicleMeasurementsUtils.getMaxHeight(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    /**
     * Weights get no feet or inch formatting; the text goes straight to the weight parser for the
     * current country.
     */
    @Override
    public void onGrossWeightChanged(EditText editText) {
        float kilograms = VehicleMeasurementsUtils.weightFromWeightField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidGrossWeight(kilograms, mCountry);
        mVehicleMeasurements.setGrossWeight(isValid ? kilograms :
                VehicleMeasurementsUtils.getMaxGrossWeight(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    @Override
    public void onAxleWeightChanged(EditText editText) {
        float kilograms = VehicleMeasurementsUtils.weightFromWeightField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidAxleWeight(kilograms, mCountry);
        mVehicleMeasurements.setAxleWeight(isValid ? kilograms :
                VehicleMeasurementsUtils.getMaxAxleWeight(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    /**
     * The text is converted by speedFromSpeedField for the current country and checked against
     * that country's speed range.
     */
    @Override
    public void onSpeedChanged(EditText editText) {
        float kilometers = VehicleMeasurementsUtils.speedFromSpeedField(
                editText.getText().toString(), mCountry);
        boolean isValid = VehicleMeasurementsUtils.isValidMaxSpeed(kilometers, mCountry);
        mVehicleMeasurements.setMaxSpeed(isValid ? kilometers :
                VehicleMeasurementsUtils.getMaxSpeed(mCountry));
        editText.setBackgroundResource(getBackgroundResId(isValid, false));
    }

    //----- parsing feet and inches ---//
    @Override
    public boolean onSizeValueIsBackspaced(EditText editText) {
        // Only US size fields carry the feet and inch signs, so other countries return false and
        // leave the text alone.
        if (mCountry.equals(CountryType.US)) {
            // With the cursor at the very start, the whole field is cleared.
            if (editText.getSelectionStart() == 0) {
                editText.setText("");
                editText.setSelection(0);
                return true;
            }
            String text = editText.getText().toString();
            int length = text.length();
            // Lengths 3 and 6 are the points just after an auto-added sign, so two characters go
            // at once: 12' becomes 1 and 12'06" becomes 12'0, removing the sign together with the
            // digit before it.
            if (length == 6 || length == 3) {
                editText.setText(text.substring(0, length - 2));
                editText.setSelection(editText.getText().length());
                return true;
            }
        }

        return false;
    }

    /**
     * At 2 characters the foot sign is added, at 5 the inch sign, and anything past 6 is cut back:
     * 12 becomes 12', 12'06 becomes 12'06", and 12'06"7 becomes 12'06". The cursor moves to the
     * end after each rewrite so typing continues after the sign.
     */
    private void onSizeMeasurementsChanged(EditText editText) {
        if (mCountry.equals(CountryType.US)) {
            String text = editText.getText().toString();
            int length = text.length();
            if (length == 2) {
                editText.setText(text+FEET_SIGN);
                editText.setSelection(editText.getText().length());
            } else if (length == 5) {
                editText.setText(text+INCHES_SIGN);
                editText.setSelection(editText.getText().length());
            } else if (length >= 7) {
                editText.setText(text.substring(0, 6));
                editText.setSelection(editText.getText().length());
            }
        }
    }

    //------------------------ private methods --------------------------------------------------//

    /**
     * Process invalid VehicleMeasurements.
     * Set the maximum allowed value instead of invalid VehicleMeasurements.
     */
    private void validateMeasurements() {
        // Each of the six values is checked on its own, so valid ones are left untouched.
        if (!VehicleMeasurementsUtils.isValidLength(
                mVehicleMeasurements.getLength(), mCountry)) {
            mVehicleMeasurements.setLength(VehicleMeasurementsUtils.getMaxLength(mCountry));
        }
        if (!VehicleMeasurementsUtils.isValidWidth(
                mVehicleMeasurements.getWidth(),
                mCountry)) {
            mVehicleMeasurements.setWidth(VehicleMeasurementsUtils.getMaxWidth(mCountry));
        }
        if (!VehicleMeasurementsUtils.isValidHeight(
                mVehicleMeasurements.getHeight(), mCountry)) {
            mVehicleMeasurements.setHeight(VehicleMeasurementsUtils.getMaxHeight(mCountry));
        }
        if (!VehicleMeasurementsUtils.isValidGrossWeight(
                mVehicleMeasurements.getGrossWeight(), mCountry)) {
            mVehicleMeasurements.setGrossWeight(VehicleMeasurementsUtils.getMaxGrossWeight(mCountry));
        }
        if (!VehicleMeasurementsUtils.isValidAxleWeight(
                mVehicleMeasurements.getAxleWeight(), mCountry)) {
            mVehicleMeasurements.setAxleWeight(VehicleMeasurementsUtils.getMaxAxleWeight(mCountry));
        }
        if (!VehicleMeasurementsUtils.isValidMaxSpeed(
                mVehicleMeasurements.getMaxSpeed(), mCountry)) {
            mVehicleMeasurements.setMaxSpeed(VehicleMeasurementsUtils.getMaxSpeed(mCountry));
        }
    }

    /**
     * Writes all six fields in the same pattern of hint, formatted value, then background; a null
     * model leaves the view as it is.
     */
    private void updateUI() {
        if (mVehicleMeasurements == null) {
            return;
        }

        // Length
        mView.setLengthHint(VehicleMeasurementsUtils.getHintLength(mCountry));
        mView.setLengthValue(VehicleMeasurementsUtils.sizeFromMeters(mCountry, mVehicleMeasurements.getLength()));
        // hasValue is true only above zero, so a stored length of zero keeps the normal frame in
        // read-only mode.
        mView.updateLengthBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidLength(mVehicleMeasurements.getLength(), mCountry),
                mVehicleMeasurements.getLength() > 0));

        // Width
        mView.setWidthHint(VehicleMeasurementsUtils.getHintWidth(mCountry));
        mView.setWidthValue(VehicleMeasurementsUtils.sizeFromMeters(mCountry, mVehicleMeasurements.getWidth()));
        mView.updateWidthBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidWidth(mVehicleMeasurements.getWidth(), mCountry),
                mVehicleMeasurements.getWidth() > 0));

        // Height
        mView.setHeightHint(VehicleMeasurementsUtils.getHintHeight(mCountry));
        mView.setHeightValue(VehicleMeasurementsUtils.sizeFromMeters(mCountry, mVehicleMeasurements.getHeight()));
        mView.updateHeightBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidHeight(mVehicleMeasurements.getHeight(), mCountry),
                mVehicleMeasurements.getHeight() > 0));

        // Gross weight
        mView.setGrossWeightHint(VehicleMeasurementsUtils.getHintGrossWeight(mCountry));
        mView.setGrossWeightValue(VehicleMeasurementsUtils.weightFromKilograms(mCountry, mVehicleMeasurements.getGrossWeight()));
        mView.updateGrossWeightBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidGrossWeight(mVehicleMeasurements.getGrossWeight(), mCountry),
                mVehicleMeasurements.getGrossWeight() > 0));

        // Weight per axle
        mView.setWeightPerAxleHint(VehicleMeasurementsUtils.getHintAxleWeight(mCountry));
        mView.setWeightPerAxleValue(VehicleMeasurementsUtils.weightFromKilograms(mCountry, mVehicleMeasurements.getAxleWeight()));
        mView.updateAxleWeightBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidAxleWeight(mVehicleMeasurements.getAxleWeight(), mCountry),
                mVehicleMeasurements.getAxleWeight() > 0));

        // Max speed
        mView.setMaxSpeedHint(VehicleMeasurementsUtils.getHintMaxSpeed(mCountry));
        mView.setMaxSpeedValue(VehicleMeasurementsUtils.speedFromKilometers(mCountry, mVehicleMeasurements.getMaxSpeed()));
        mView.updateMaxSpeedBackground(getBackgroundResId(
                VehicleMeasurementsUtils.isValidMaxSpeed(mVehicleMeasurements.getMaxSpeed(), mCountry),
                mVehicleMeasurements.getMaxSpeed() > 0));
    }

    /**
     * In edit mode every field gets a frame, normal when valid and error when not. In read-only
     * mode a field with a value gets a transparent background and an empty one the normal frame;
     * for example, a read-only length of 12 gives transparent and 0 gives normal.
     */
    private int getBackgroundResId(boolean isValid, boolean hasValue) {
        return mEditMode ?
                isValid ?
                       R.drawable.bg_edit_route_options_normal : R.drawable.bg_edit_route_options_error
                :
                hasValue ? android.R.color.transparent : R.drawable.bg_edit_route_options_normal;
    }

}
