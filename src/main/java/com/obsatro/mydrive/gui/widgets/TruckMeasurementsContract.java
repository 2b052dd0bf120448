/*
 * Pairs the two halves of the truck measurements form. UserActions is what the view calls to
 * report clicks, lost focus, edits of the six fields and country changes. ViewActions is what the
 * presenter calls back to write values, hints, background resources, focus and edit mode into the
 * view. The change callbacks pass the EditText itself, so the handler can read and rewrite its
 * text.
 */
package com.obsatro.mydrive.gui.widgets;

import android.widget.EditText;

import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CountryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.VehicleMeasurements;

/**
 * Contract for truck measurements statistics
 */
public interface TruckMeasurementsContract {

    /**
     * Provider of use cases application flows.
     */
    interface UserActions {

        boolean isEditMode();

        void enableEditMode(boolean isEdit);

        void focusIsLost();

        void onEditMeasurementsClick();

        void onMeasurementRawClick();

        /**
         * TruckMeasurementsPresenter returns true only when it has rewritten the field's text
         * itself, and false otherwise.
         */
        boolean onSizeValueIsBackspaced(EditText editText);

        void onLengthChanged(EditText editText);

        void onWidthChanged(EditText editText);

        void onHeightChanged(EditText editText);

        void onGrossWeightChanged(EditText editText);

        void onAxleWeightChanged(EditText editText);

        void onSpeedChanged(EditText editText);

        void onCountrySelected(CountryType country);

        void setVehicleMeasurements(VehicleMeasurements vehicleMeasurements);

        void setCountryType(CountryType country);

    }

    /**
     *  The contract defines the mandatory interface methods for truck measurements statistics
     */
    interface ViewActions {

        void setLengthValue(String value);

        void setWidthValue(String value);

        void setHeightValue(String value);

        void setGrossWeightValue(String value);

        void setWeightPerAxleValue(String value);

        void setMaxSpeedValue(String value);

        void setLengthHint(String hint);

        void setWidthHint(String hint);

        void setHeightHint(String hint);

        void setGrossWeightHint(String hint);

        void setWeightPerAxleHint(String hint);

        void setMaxSpeedHint(String hint);

        void focusRequestOnFirstRow();

        void enableEditMode(boolean isEdit);

        /**
         * resId is a drawable or color resource set as the field's background; the presenter
         * passes a normal drawable, an error drawable or a transparent color.
         */
        void updateLengthBackground(int resId);

        void updateWidthBackground(int resId);

        void updateHeightBackground(int resId);

        void updateGrossWeightBackground(int resId);

        void updateAxleWeightBackground(int resId);

        void updateMaxSpeedBackground(int resId);
    }
}
