package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteType;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * RouteOptions Presenter
 */
@ParametersAreNonnullByDefault
public class RouteOptionsPresenter implements RouteOptionsContract.UserActions {

    private final RouteOptionsContract.ViewActions mViewActions;

    /**
     * The current model that is used and changed by the UI.
     */
    private final RouteOptionsModel mRouteOptionsModel;

    /**
     * CONSTRUCTOR.
     *
     * @param viewActions       the RouteOptions ViewActions
     * @param routeOptionsModel the model to use; if null, the stored model is used
     */
    public RouteOptionsPresenter(Context context, RouteOptionsContract.ViewActions viewActions, RouteOptionsModel routeOptionsModel) {
        mViewActions = viewActions;
        mRouteOptionsModel = (routeOptionsModel == null) ? RouteOptionsModel.getStoredRouteOptionsModel(context) : routeOptionsModel;
        // Pushes the full model to the view during construction, so the view must accept calls
        // before this constructor returns.
        setInitialViewState();
    }

    @Override
    public RouteOptionsModel getRouteOptionsModel() {
        // Returns the same instance this presenter mutates, so callers see every later change.
        return mRouteOptionsModel;
    }

    /**
     * Set the initial state of UI options
     */
    private void setInitialViewState() {

        //setting up car checked
        mViewActions.setCarSelected(mRouteOptionsModel.isCar());

        //setting up motorbike checked
        mViewActions.setMotorbikeSelected(mRouteOptionsModel.isMotorbike());

        //setting up truck checked
        mViewActions.setTruckSelected(mRouteOptionsModel.isTruck());

        //setting up van checked
        mViewActions.setVanSelected(mRouteOptionsModel.isCamper());

        //setting up shortest roads selected
        mViewActions.setShortestRouteSelected(mRouteOptionsModel.isShortest());

        //setting up thrill ride
        mViewActions.setThrillingRouteSelected(mRouteOptionsModel.isThrill());

        //setting up faster route selected
        mViewActions.setFastestRouteSelected(mRouteOptionsModel.isFastest());

        //setting up Van's Camper Light
        mViewActions.setCamperLightSelected(mRouteOptionsModel.isCamperLight());

        //setting up Van's Camper Heavy
        mViewActions.setCamperHeavySelected(mRouteOptionsModel.isCamperHeavy());

        //setting up Car with caravan
        mViewActions.setCarWithCaravanSelected(mRouteOptionsModel.isCarWithCaravan());

        // Set selected options to avoid options.
        mViewActions.setAvoidOnRouteSelections(mRouteOptionsModel);
    }

    /**
     * The model is updated first because the van flag below is read back from the model.
     * Reordering would show the van state of the previous travel mode.
     */
    private void setVehicleType(TravelMode vehicleType) {

        mRouteOptionsModel.setTravelMode(vehicleType);

        //setting up car checked
        mViewActions.setCarSelected(vehicleType.equals(TravelMode.CAR));

        //setting up motorbike checked
        mViewActions.setMotorbikeSelected(vehicleType.equals(TravelMode.MOTORCYCLE));

        //setting up truck checked
        mViewActions.setTruckSelected(vehicleType.equals(TravelMode.TRUCK));

        //setting up van checked
        mViewActions.setVanSelected(mRouteOptionsModel.isCamper());
    }

    @Override
    public void onVehicleTypeSelected(TravelMode vehicleType) {
        setVehicleType(vehicleType);
    }

    private void setRouteSelected(RouteType routeType) {

        // Updates the model before the avoid selections are pushed, because the view reads them
        // from the model.
        mRouteOptionsModel.setRouteType(routeType);

        //setting up faster route selected
        mViewActions.setFastestRouteSelected(routeType.equals(RouteType.FASTEST));

        //setting up shorter route selected
        mViewActions.setShortestRouteSelected(routeType.equals(RouteType.SHORTEST));

        //setting up thrilling route selected
        mViewActions.setThrillingRouteSelected(routeType.equals(RouteType.THRILLING));

        // Change the click avoid options according to the selected route.
        mViewActions.setAvoidOnRouteSelections(mRouteOptionsModel);
    }

    @Override
    public void onFastestRouteClick() {
        setRouteSelected(RouteType.FASTEST);
    }

    @Override
    public void onShortestRouteClick() {
        setRouteSelected(RouteType.SHORTEST);
    }

    @Override
    public void onThrillRouteSelected() {
        setRouteSelected(RouteType.THRILLING);
    }

    @Override
    public void onCamperLightClick() {
        // Nothing is pushed to the view here, so the camper and caravan selections in the view are
        // not refreshed by this call.
        mRouteOptionsModel.setTravelMode(TravelMode.CAMPER);
    }

    @Override
    public void onCamperHeavyClick() {
        mRouteOptionsModel.setTravelMode(TravelMode.CAMPER_HEAVY);
    }

    @Override
    public void onCarWithCaravanClick() {
        mRouteOptionsModel.setTravelMode(TravelMode.CAR_WITH_CARAVAN);
    }
}
