/*
 * Pairs the notification-step presenter's actions (lifecycle, state saving, enabling, skipping,
 * checking) with the two view callbacks: opening notification settings and showing a manual-setup
 * dialog.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import android.os.Bundle;

public interface EnableNotificationsContract {
    interface UserActions {

        void dispose();

        void restoreSavedInstanceState(Bundle savedInstanceState);

        void saveInstanceState(Bundle savedInstanceState);

        void enableNotifications();

        void onSkip();

        void checkNotificationsEnabled();

        void onShowNotificationsSettingsError();

    }

    interface ViewActions {

        void showNotificationsSettings();

        void showManualSetupDialog();
    }
}
