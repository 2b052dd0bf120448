/*
 * Pairs a dialog view with its presenter. The view implements ViewActions, and the presenter
 * implements UserActions, receives the view through onBind and reacts to link and checkbox clicks.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

public interface DialogBalloonContract {
    interface UserActions {

        /**
         * Called from the view's constructor, before the dialog exists.
         */
        void onBind(ViewActions viewActions);

        void onPause();

        void onLinkClicked();

        void onCheckboxClicked(boolean isChecked);
    }

    interface ViewActions {

        void setMainText(int mainTextRes);

        void setBoldText(String boldText);

        void setLink(int linkRes);

        void setCheckBox(int checkBoxRes, boolean isChecked);
    }
}
