package com.obsatro.mydrive.gui.presenters;

/**
 * Contract for the flow's error screen. Done is its only user action.
 */
public interface ConnectErrorContract {

    interface ViewActions {

    }

    interface UserActions {

        /**
         * Called when the user click on 'Done' button.
         */
        void onDonePressed();

    }

}
