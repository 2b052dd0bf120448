/*
 * Defines the list screen for traffic alerts alarms: ViewActions shows the list, opens the create
 * or edit screen, closes itself or starts another activity, and UserActions carries back, add,
 * edit and enable requests to the presenter.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;

import com.obsatro.mydrive.services.mvp.MyDrivePresenter;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;

import java.util.List;
import java.util.UUID;

/**
 * Contract for traffic alerts alarms view.
 *
 */
public interface TrafficAlertsAlarmsContract {
    interface ViewActions {
        void updateList(List<TrafficAlertsAlarm> alarms);

        void openEditAlarm(TrafficAlertsAlarm alarm);

        /**
         * The two favorite ids become the new alarm's origin and destination.
         */
        void openCreateAlarm(UUID originFavId, UUID destinationFavId);

        void closeView(boolean isFinish);

        void startNextView(Class<? extends Activity> activityClass);
    }

    interface UserActions extends MyDrivePresenter {
        void clickBack();

        void addAlarm(final UUID originFavId, final UUID destinationFavId);

        void editAlarm(TrafficAlertsAlarm alarm);

        void enableAlarm(TrafficAlertsAlarm alarm, boolean enabled);
    }
}
