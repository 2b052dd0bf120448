/*
 * Declares the user actions of the opening pairing screen; its view interface has no methods.
 */
package com.obsatro.mydrive.gui.presenters;

public interface ConnectStartContract {

    interface ViewActions {
    }

    interface UserActions {
        void onConnectADevicePressed();

        void onNotNowPressed();

        void triggerLoginGoogleAnalytics();
    }

}
