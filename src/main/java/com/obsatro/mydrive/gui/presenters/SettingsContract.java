/*
 * Pairs the settings screen's view calls with the user actions that SettingsPresenter implements.
 * The presenter pushes stored values and notification state into ViewActions, and the screen
 * reports toggles and taps through UserActions.
 */
package com.obsatro.mydrive.gui.presenters;

public interface SettingsContract {

    interface ViewActions {
        void setAlternativeRoutesEnabled(boolean enabled);
        void setConnectivityServiceEnabled(boolean enabled);
        void setContactsSorting(boolean ascending);

        void setEnableNotificationsSetting(boolean supported);
        void showNotificationsSettings();
        void showNotificationsFiltering();
        void requestSmsPermissions();

        void setSmsPermissionNeededText();

        void setNotificationFilteringText();

        void setNotificationsAccessNeededText();

        void showManualSetupDialog();

        void setShowConnectivitySettings(boolean enabled);
        /**
         * Receives the stored units locale string, which may be one of the three unit locales or
         * the device default.
         */
        void setUnits(String locale);
    }

    interface UserActions {
        void onPause();
        void onResume();
        void onShowAlternativeRoutesTogglePressed(boolean enabled);
        void onConnectivityTogglePressed(boolean enabled);

        void onNotificationsPressed();
        void onShowNotificationsSettingsError();
        void onOrderContactsByFirstNamePressed();
        void onOrderContactsByLastNamePressed();
        void onUnitsKilometersPressed();
        void onUnitsMilesAndYardsPressed();
        void onUnitsMilesAndFeetPressed();
    }
}
