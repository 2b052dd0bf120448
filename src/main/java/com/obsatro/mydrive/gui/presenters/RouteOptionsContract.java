package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

/**
 * Contract between the route options screen and its presenter.
 */
public interface RouteOptionsContract {

    /**
     * The View interface.
     */
    interface ViewActions {
        void setCarSelected(boolean selected);

        void setTruckSelected(boolean selected);

        void setVanSelected(boolean selected);

        void setMotorbikeSelected(boolean selected);

        void setSelectedOptionVisibility(TravelMode travelMode);

        void setFastestRouteSelected(boolean selected);

        void setShortestRouteSelected(boolean selected);

        void setThrillingRouteSelected(boolean selected);

        void setCamperLightSelected(boolean selected);

        void setCamperHeavySelected(boolean selected);

        void setCarWithCaravanSelected(boolean selected);

        /**
         * Gets the whole model so the view can set every avoid option from it.
         */
        void setAvoidOnRouteSelections(RouteOptionsModel routeOptionsModel);
    }

    /**
     * User actions handled by the presenter, which updates the model and the view.
     */
    interface UserActions {
        /**
         * The user has selected a vehicle type.
         */
        void onVehicleTypeSelected(TravelMode vehicleType);

        /**
         * get a reference to the current UI usable model
         */

        RouteOptionsModel getRouteOptionsModel();


        /**
         * The route-type clicks are exclusive: selecting one clears the other two in the view.
         */
        void onFastestRouteClick();

        void onShortestRouteClick();

        /**
         * The camper and caravan clicks change only the model's travel mode, not the view.
         */
        void onCamperLightClick();

        void onCamperHeavyClick();

        void onCarWithCaravanClick();

        void onThrillRouteSelected();
    }
}
