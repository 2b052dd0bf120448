package com.obsatro.mydrive.gui.presenters;

/**
 * Contract for the end screen of the connect flow. Its view needs no actions.
 */
public interface ConnectEndContract {

    interface UserActions {

        /**
         * Called when the user clicks on the 'Done' button.
         */
        void onDonePressed();

    }

    interface ViewActions {

    }
}
