package com.obsatro.mydrive.gui.presenters;

import android.os.Bundle;

/**
 * Contract for the connect flow.
 */
public interface ConnectFlowContract {

    /**
     * Screens of the bluetooth pairing flow.
     * They help the various screens of the flow to move to the next/back screens.
     */
    int SCREEN_START = 0;
    /**
     * Each id must stay distinct. The flow presenter switches on them and saves the current one in
     * the instance state.
     */
    int SCREEN_GET_READY_TO_CONNECT = 1;
    int SCREEN_NO_NEED_TO_PAIR = 2;
    int SCREEN_HELP_IDENTIFY = 3;
    int SCREEN_NAV4_COUNTRY_SELECT = 4;
    int SCREEN_NAV4SPP_INSTRUCTIONS = 5;
    int SCREEN_READY_TO_CONNECT = 6;
    int SCREEN_CONNECT_HELP = 7;
    int SCREEN_CONNECTING = 8;
    int SCREEN_ENABLE_NOTIFICATIONS = 9;
    int SCREEN_READY_TO_GO = 10;
    int SCREEN_END_FLOW = 11;
    int SCREEN_QR_ERROR = 12;

    /**
     * Error ids are separate from screen ids. The flow presenter maps only this one, to
     * SCREEN_QR_ERROR.
     */
    int ERROR_QR_CODE_INVALID = 1;

    interface ViewActions {

        /**
         * Shows the screen with the given id.
         *
         * @param screenId The screen to go to.
         */
        void goToScreen(int screenId);

        /**
         * Go back in stack
         *
         * @return the screen you can go back to or -1 if the backstack is empty
         */
        int backInStack();

        /**
         * Leaves the start-up flow.
         *
         * @param isSkip true when leaving from the notifications screen.
         */
        void exitStartUpFlow(boolean isSkip);
    }

    /**
     * In the flow presenter, onBackPressed does exactly what FlowActions.onBack does.
     */
    interface UserActions {

        void onBackPressed();

        /**
         * Shows the screen directly, so an initial SCREEN_END_FLOW does not finalize the device
         * selection.
         */
        void setInitialScreen(int screenId);

        /**
         * Saves the current screen id.
         *
         * @param outState Bundle to save the state in.
         */
        void saveInstanceState(Bundle outState);

        /**
         * Restores the current screen id.
         *
         * @param savedInstanceState contains the state previously saved.
         */
        void restoreInstanceState(Bundle savedInstanceState);

    }

    interface FlowActions {

        /**
         * Goes to the previous screen in the flow.
         */
        void onBack();

        /**
         * Goes to next screen in the flow.
         */
        void onNext();

        /**
         * Jump to the {@code screenNumber}.
         *
         * @param screenNumber the screen number
         */
        void onJumpToScreen(int screenNumber);

        /**
         * Skips the current screen.
         */
        void onSkip();

        /**
         * Called when an error occurred in one of the screens.
         *
         * @param errorId indicates what kind of error occurred.
         */
        void onError(int errorId);


        /**
         * Indicates whether this flow is the startup flow.
         *
         * @return true if this is the startup flow
         */
        boolean inStartUpFlow();
    }

    /**
     * Supplies the FlowActions that the screen presenters take in their constructors.
     */
    interface FlowActionsProvider {
        FlowActions getFlowActions();
    }
}
