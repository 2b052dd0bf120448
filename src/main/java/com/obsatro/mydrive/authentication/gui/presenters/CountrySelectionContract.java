package com.obsatro.mydrive.authentication.gui.presenters;

/**
 * @desc MVP contract between the country selection screen and CountrySelectionPresenter.
 */
public interface CountrySelectionContract {

    interface ViewActions {
        /** Marks the country of the locale (e.g. "en_US") as selected. */
        void selectLocale(String locale);

        /** Scrolls the list so the country of the locale can be seen. */
        void ensureVisible(String countryCode);

        /** Closes the screen with the selection as result. */
        void dismiss();

        /** Closes the screen without a selection. */
        void goBack();
    }

    interface UserActions {
        void countrySelected();

        void backPressed();
    }
}
