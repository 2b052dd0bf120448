package com.obsatro.mydrive.gui.activities.notifications;

import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem;

import io.reactivex.Scheduler;

import java.util.List;

/**
 * UI contract of the notification settings screen: which apps' notifications go to the device.
 */
public interface NotificationsSettingsContract {

    interface ViewActions {

        /** The view shows the list and sends item toggles back through userActions. */
        void displayApplicationsList(List<DisplayableListItem> appsList, UserActions userActions);

        void stopLoadingAnimation();

        void goBack();
    }

    interface UserActions {

        /** Loads the app list afresh. */
        void resume();

        /** Drops a load still running, so its result is never shown. */
        void pause();

        void backPressed();

        /** Stores the choice for the app and updates the item. */
        void setAppNotificationEnabled(ListedApplicationItem item, boolean isEnabled);

        /** Where the app list is built. */
        Scheduler getComputationScheduler();

        /** Where the view is updated. */
        Scheduler getMainAndroidScheduler();
    }
}
