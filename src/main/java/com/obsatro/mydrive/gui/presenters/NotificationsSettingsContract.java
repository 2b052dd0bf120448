package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem;

import java.util.List;

/**
 * UI Contract for Notifications Settings activity.
 *
 */
public interface NotificationsSettingsContract {
    /**
     * Actions performed by the Notifications Settings view.
     */
    interface ViewActions {

        /**
         * The view shows the list and sends item toggles back through userActions.
         */
        void displayApplicationsList(final List<DisplayableListItem> appsList, final UserActions userActions);

        void stopLoadingAnimation();

        void goBack();
    }

    /**
     * Layout (Notifications Settings) interactions.
     */
    interface UserActions {
        /**
         * Starts a fresh load of the app list each time it is called.
         */
        void resume();

        /**
         * Cancels a load still running, so its result is never shown.
         */
        void pause();

        void backPressed();

        /**
         * Only the item's own state changes here.
         */
        void setAppNotificationEnabled(ListedApplicationItem item, boolean isEnabled);
    }
}
