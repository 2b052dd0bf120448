/*
 * Defines the two sides of the alarm editing screen: ViewActions, which the presenter calls to
 * draw the title, hour, minutes, AM or PM, selected days and save button state, and UserActions,
 * which the view calls with clicks, state saving and activity results. The presenter passes days
 * of the week as Calendar day constants boxed in Integer.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Intent;
import android.os.Bundle;

import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

/**
 * Traffic alerts Alarm contract.
 *
 */
public interface TrafficAlertsAlarmContract {
    interface ViewActions {
        void setTitle(String title);

        void setHour(int hour);

        void setMinutes(int minutes);

        void setAM();

        void setPM();

        void closeView();

        /**
         * error is a Play services status code; requestCode comes back to
         * UserActions.onActivityResult once the dialog's flow ends.
         */
        void showErrorDialogFragment(int error, int requestCode);

        void enableDayOfTheWeek(Integer dayOfTheWeek, boolean enable);

        void enableSaveButton(boolean enable);
    }

    interface UserActions extends MyDrivePresenter {
        void clickBack();

        void clickSave();

        void clickCancel();

        void clickHoursUp();

        void clickHoursDown();

        void clickMinutesUp();

        void clickMinutesDown();

        void clickDayOfTheWeek(Integer dayOfTheWeek);

        void toggleAmPm();

        void onSaveInstanceState(Bundle outState);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
