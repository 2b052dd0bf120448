/*
 * Lets the user edit routing options: vehicle type (car, motorbike, truck, or a van or camper
 * variant), route type (fastest, shortest or thrilling), camper subtype, truck and van
 * measurements, hazmat settings and what to avoid on the route. The starting RouteOptionsModel
 * arrives as a parcelable extra and is handed to a RouteOptionsPresenter. Clicks go to the
 * presenter, which holds the model, and the ViewActions setters update the widgets. Each vehicle
 * type has its own group of option views, and setSelectedOptionVisibility shows the group for the
 * chosen mode. On back, the presenter's model is saved with
 * RouteOptionsModel.storeRouteOptionsModel before the screen closes.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.presenters.RouteOptionsContract;
import com.obsatro.mydrive.gui.presenters.RouteOptionsPresenter;
import com.obsatro.mydrive.gui.widgets.AvoidOnRouteView;
import com.obsatro.mydrive.gui.widgets.HazmatView;
import com.obsatro.mydrive.gui.widgets.TruckMeasurementsView;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteType;

/**
 * Route options
 */

public class RouteOptionsActivity extends AppCompatActivity implements RouteOptionsContract.ViewActions {
    /**
     * Also serves as the extra key that onCreate reads the starting model from.
     */
    public static final String TAG = RouteOptionsActivity.class.getSimpleName();

    /**
     * Set in onCreate. Every listener and onBackPressed goes through it, so none of them may run
     * before onCreate finishes.
     */
    RouteOptionsContract.UserActions mUserActions;

    private AvoidOnRouteView mAvoidOnRouteView;
    private HazmatView mHazmatView;
    private RadioButton mShortest;
    private RadioButton mFastest;
    private RadioButton mThrill;
    private RadioButton mCamperLight;
    private RadioButton mCamperHeavy;
    private RadioButton mCarCaravan;
    private ImageButton mCar;
    private ImageButton mMotorBike;
    private ImageButton mTruck;
    private ImageButton mVan;

    private View mInclCarBike;
    private View mInclTruck;
    private View mInclVan;
    private View mInclCaravan;

    private TruckMeasurementsView mTruckMeasurementsView;
    private TruckMeasurementsView mVanMeasurementsView;


    /**
     * Only tells the presenter which route type was clicked. The radio buttons are checked through
     * setFastestRouteSelected and the related setters.
     */
    private final View.OnClickListener mRouteTypeRadioGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_route_options_fastest:
                    mUserActions.onFastestRouteClick();
                    break;
                case R.id.rb_route_options_shortest:
                    mUserActions.onShortestRouteClick();
                    break;
                case R.id.rb_route_options_thrill:
                    mUserActions.onThrillRouteSelected();
                    break;
                default:
                    Logger.e("Click on unknown view " + v);
                    break;

            }
        }
    };

    /**
     * Used only by the three camper subtype buttons and shares no state with the route type
     * listener.
     */
    private final View.OnClickListener mCamperTypeRadioGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_route_options_camper_light:
                    mUserActions.onCamperLightClick();
                    break;

                case R.id.rb_route_options_camper_heavy:
                    mUserActions.onCamperHeavyClick();
                    break;

                case R.id.rb_route_options_car_with_caravan:
                    mUserActions.onCarWithCaravanClick();
                    break;

                default:
                    Logger.e("Click on unknown view " + v);
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_options_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarActivityKt.initializeToolbar(this, toolbar, view -> onBackPressed(), R.string.tt_route_planner_options_title);
        }

        // setupUI runs before the presenter is built, so every view field is assigned before the
        // presenter, which is given this activity as its view, can call back into it.
        setupUI();

        Intent intent = getIntent();

        // This is null when the launching intent carries no such extra, and the presenter receives
        // it unchanged.
        RouteOptionsModel routeOptionsModel = intent.getParcelableExtra(TAG);
        mUserActions = new RouteOptionsPresenter(getApplicationContext(), this, routeOptionsModel);

        // Re-read from the presenter, so the widgets below are filled from the model the presenter
        // holds, not from the raw extra.
        routeOptionsModel = mUserActions.getRouteOptionsModel();

        mTruckMeasurementsView.setVehicleMeasurements(routeOptionsModel.getTruckRouteModel().getVehicleMeasurements());
        mVanMeasurementsView.setVehicleMeasurements(routeOptionsModel.getVanRouteModel().getVehicleMeasurements());
        mHazmatView.setHazmat(routeOptionsModel.getTruckRouteModel().getHazmat());
        mAvoidOnRouteView.setAvoidOnRoute(routeOptionsModel);
    }

    @Override
    public void onBackPressed() {
        RouteOptionsModel routeOptionsModel = mUserActions.getRouteOptionsModel();
        // Reset the route type when selected for Truck and Campers.
        routeOptionsModel.setRouteType(routeOptionsModel.isTruck() || routeOptionsModel.isCamper()
                ? RouteType.FASTEST : routeOptionsModel.getRouteType());
        // For example, a truck model with SHORTEST chosen is saved as FASTEST, while a car with
        // SHORTEST keeps SHORTEST. The save happens on every back press, whether or not anything
        // changed.
        RouteOptionsModel.storeRouteOptionsModel(this, routeOptionsModel);

        // Calls finish directly rather than super.onBackPressed, and the previous-screen animation
        // follows it.
        finish();
        Animations.previousScreenAnimation(this);
    }

    public void setupUI() {
        mInclCarBike = findViewById(R.id.incl_route_option_car_motorbike);
        mInclTruck = findViewById(R.id.incl_route_options_truck);
        mInclVan = findViewById(R.id.incl_route_options_van);
        mInclCaravan = findViewById(R.id.incl_route_option_caravan);

        mFastest = findViewById(R.id.rb_route_options_fastest);
        mShortest = findViewById(R.id.rb_route_options_shortest);
        mThrill = findViewById(R.id.rb_route_options_thrill);

        mCamperLight = findViewById(R.id.rb_route_options_camper_light);
        mCamperHeavy = findViewById(R.id.rb_route_options_camper_heavy);
        mCarCaravan = findViewById(R.id.rb_route_options_car_with_caravan);

        mCar = findViewById(R.id.vehicle_car);
        mMotorBike = findViewById(R.id.vehicle_motorbike);
        mTruck = findViewById(R.id.vehicle_truck);
        mVan = findViewById(R.id.vehicle_van);

        mTruckMeasurementsView = findViewById(R.id.ll_vehicle_measurements);
        mHazmatView = findViewById(R.id.ll_hazmat);
        mAvoidOnRouteView = findViewById(R.id.ll_avoid_on_route);
        mVanMeasurementsView = findViewById(R.id.ll_vehicle_van_measurements);

        // The isSelected guard makes a tap on the already selected vehicle do nothing. Car and
        // motorbike, unlike truck and van, also hide the keyboard and turn off edit mode in both
        // measurement views before switching.
        mCar.setOnClickListener((v) -> {
            if (!v.isSelected()) {
                UIUtils.hideKeyboard(RouteOptionsActivity.this, v);
                mTruckMeasurementsView.enableEditMode(false);
                mVanMeasurementsView.enableEditMode(false);
                mUserActions.onVehicleTypeSelected(TravelMode.CAR);
                // The avoid-on-route view is refreshed from the presenter's model after the
                // vehicle change.
                setAvoidOnRouteSelections(mUserActions.getRouteOptionsModel());
            }
        });

        mMotorBike.setOnClickListener((v) -> {
            if (!v.isSelected()) {
                UIUtils.hideKeyboard(RouteOptionsActivity.this, v);
                mTruckMeasurementsView.enableEditMode(false);
                mVanMeasurementsView.enableEditMode(false);
                mUserActions.onVehicleTypeSelected(TravelMode.MOTORCYCLE);
                setAvoidOnRouteSelections(mUserActions.getRouteOptionsModel());
            }
        });

        mTruck.setOnClickListener((v) -> {
            if (!v.isSelected()) {
                mUserActions.onVehicleTypeSelected(TravelMode.TRUCK);
                setAvoidOnRouteSelections(mUserActions.getRouteOptionsModel());
            }
        });

        // The van button has no single travel mode: the checked camper subtype picks CAMPER_HEAVY
        // or CAR_WITH_CARAVAN, and anything else, including no subtype checked, falls back to
        // CAMPER. For example, with caravan checked, a van tap selects CAR_WITH_CARAVAN.
        mVan.setOnClickListener((v) -> {
            if (!v.isSelected()) {
                if (mCamperHeavy.isChecked()) {
                    mUserActions.onVehicleTypeSelected(TravelMode.CAMPER_HEAVY);
                } else if (mCarCaravan.isChecked()) {
                    mUserActions.onVehicleTypeSelected(TravelMode.CAR_WITH_CARAVAN);
                } else {
                    mUserActions.onVehicleTypeSelected(TravelMode.CAMPER);
                }
                setAvoidOnRouteSelections(mUserActions.getRouteOptionsModel());
            }
        });

        mFastest.setOnClickListener(mRouteTypeRadioGroupClick);
        mShortest.setOnClickListener(mRouteTypeRadioGroupClick);
        mThrill.setOnClickListener(mRouteTypeRadioGroupClick);

        mCamperLight.setOnClickListener(mCamperTypeRadioGroupClick);
        mCamperHeavy.setOnClickListener(mCamperTypeRadioGroupClick);
        mCarCaravan.setOnClickListener(mCamperTypeRadioGroupClick);
    }

    @Override
    public void setCarSelected(boolean selected) {
        // Deselecting only clears the button state. The visible group changes only on selection,
        // so it follows the vehicle selected most recently.
        mCar.setSelected(selected);
        if (selected) {
            setSelectedOptionVisibility(TravelMode.CAR);
        }
    }

    @Override
    public void setMotorbikeSelected(boolean selected) {
        mMotorBike.setSelected(selected);
        if (selected) {
            setSelectedOptionVisibility(TravelMode.MOTORCYCLE);
        }
    }

    @Override
    public void setTruckSelected(boolean selected) {
        mTruck.setSelected(selected);
        if (selected) {
            setSelectedOptionVisibility(TravelMode.TRUCK);
        }
    }

    @Override
    public void setVanSelected(boolean selected) {
        mVan.setSelected(selected);
        if (selected) {
            // Visibility uses VAN here, while the van button sends a camper travel mode to the
            // presenter.
            setSelectedOptionVisibility(TravelMode.VAN);
        }
    }

    @Override
    public void setThrillingRouteSelected(boolean selected) {
        mThrill.setChecked(selected);
    }

    @Override
    public void setFastestRouteSelected(boolean selected) {
        mFastest.setChecked(selected);
    }

    @Override
    public void setShortestRouteSelected(boolean selected) {
        mShortest.setChecked(selected);
    }

    @Override
    public void setCamperLightSelected(boolean selected) {
        mCamperLight.setChecked(selected);
    }

    @Override
    public void setCamperHeavySelected(boolean selected) {
        mCamperHeavy.setChecked(selected);
    }

    @Override
    public void setCarWithCaravanSelected(boolean selected) {
        mCarCaravan.setChecked(selected);
    }

    @Override
    public void setAvoidOnRouteSelections(RouteOptionsModel routeOptionsModel) {
        mAvoidOnRouteView.setAvoidOnRoute(routeOptionsModel);
    }

    @Override
    public void setSelectedOptionVisibility(TravelMode selectedTravelMode) {
        // Any mode not listed, such as CAMPER or CAR_WITH_CARAVAN, falls to the car and motorbike
        // layout. The van layout appears only when VAN itself is passed.
        switch (selectedTravelMode) {
            case TRUCK:
                mInclTruck.setVisibility(View.VISIBLE);
                mInclCarBike.setVisibility(View.GONE);
                mInclCaravan.setVisibility(View.GONE);
                mInclVan.setVisibility(View.GONE);
                break;

            case VAN:
                mInclTruck.setVisibility(View.GONE);
                mInclCarBike.setVisibility(View.GONE);
                // For VAN both the caravan group and the van group are visible, and the other two
                // are hidden.
                mInclCaravan.setVisibility(View.VISIBLE);
                mInclVan.setVisibility(View.VISIBLE);

                if (!(mCamperHeavy.isChecked() || mCarCaravan.isChecked())) {
                    // Camper light is selected by default.
                    mCamperLight.setChecked(true);
                }
                break;

            case CAR:
            case MOTORCYCLE:
            default:
                mInclCarBike.setVisibility(View.VISIBLE);
                mInclCaravan.setVisibility(View.GONE);
                mInclTruck.setVisibility(View.GONE);
                mInclVan.setVisibility(View.GONE);
                break;
        }
    }
}
