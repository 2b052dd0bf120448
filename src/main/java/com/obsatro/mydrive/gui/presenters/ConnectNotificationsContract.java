package com.obsatro.mydrive.gui.presenters;

import android.os.Bundle;

/**
 * Contract for the notification-access screen of the connect flow.
 */
public interface ConnectNotificationsContract {

    /**
     * If the settings page cannot be opened, the view reports it through
     * onShowNotificationsSettingsError and gets showManualSetupDialog.
     */
    interface ViewActions {

        /**
         * Takes the user to the System Settings page where notification access can be enabled.
         */
        void showNotificationsSettings();

        /**
         * Shows a dialog with instructions on how to enable notification access manually.
         */
        void showManualSetupDialog();

    }

    /**
     * restoreSavedInstanceState accepts a null bundle, and the presenter then assumes no access
     * was requested yet.
     */
    interface UserActions {

        /**
         * Displays the Notification Settings page.
         */
        void enableNotifications();

        /**
         * Called when the user skipped the notification screen.
         */
        void onSkip();

        /**
         * Reads previous saved state.
         *
         * @param savedInstanceState Activity state
         */
        void restoreSavedInstanceState(Bundle savedInstanceState);

        /**
         * Saves the current state.
         *
         * @param outState Bundle to save the state in
         */
        void saveInstanceState(Bundle outState);


        /**
         * Checks if the user allowed notification access.
         * This is called right after we return from the settings page, or after a resume.
         */
        void checkNotificationsEnabled();

        /**
         * Called when the Notification Settings page could not be shown.
         */
        void onShowNotificationsSettingsError();

    }
}
