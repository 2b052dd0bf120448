/*
 * Positive-button action of the location-services prompt and the view call that opens location
 * settings.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

public interface LocationServicesFragmentContract {
    interface ViewActions {
        void showLocationSettings();
    }

    interface UserActions {
        void onClickPositive();
    }
}
