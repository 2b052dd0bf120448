/*
 * Declares the three actions the connect start presenter handles; ViewActions has no members.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

public interface ConnectStartContract {

    interface ViewActions {
    }

    interface UserActions {

        void triggerLoginGoogleAnalytics();

        void onNotNowPressed();

        void onConnectADevicePressed();
    }
}
