package com.obsatro.mydrive.authentication.gui.presenters;

/**
 * @desc MVP contract between the (US) state selection screen and StateSelectionPresenter.
 */
public interface StateSelectionContract {

    interface ViewActions {
        /** Marks the state as selected. */
        void selectState(String stateName);

        /** Closes the screen with the selection as result. */
        void dismiss();

        /** Closes the screen without a selection. */
        void goBack();
    }

    interface UserActions {
        void stateSelected(String state);

        void backPressed();
    }
}
