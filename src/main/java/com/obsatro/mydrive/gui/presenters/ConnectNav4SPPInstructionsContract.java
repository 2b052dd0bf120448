package com.obsatro.mydrive.gui.presenters;

/**
 * Contract for the Nav4 SPP instructions screen. onResume lets the presenter ask for AppLink.
 */
public interface ConnectNav4SPPInstructionsContract {

    interface ViewActions {

        /**
         * Shows a tutorial.
         */
        void startTutorial();

        /**
         * Tells the AppLink service to run if it should.
         */
        void appLinkShouldBeEnabled();

    }

    interface UserActions {

        void onOkPressed();

        void onNeedHelpPressed();

        void onBackPressed();

        void onResume();

    }

}
