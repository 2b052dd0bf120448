package com.obsatro.mydrive.authentication.gui.presenters;

import java.util.Locale;

/**
 * @desc Use to change between ViewActions and UserActions on the Countries Screen
 */
public class CountrySelectionPresenter implements CountrySelectionContract.UserActions {
    private final CountrySelectionContract.ViewActions mView;

    /**
     * A non-null locale is marked as selected. Otherwise nothing is selected, and the list only
     * scrolls to the device locale, such as "en_US".
     */
    public CountrySelectionPresenter(CountrySelectionContract.ViewActions view, String locale) {
        mView = view;
        if (locale != null) {
            mView.selectLocale(locale);
        } else {
            /* No locale selected yet: scroll to the device's default locale */
            mView.ensureVisible(Locale.getDefault().toString());
        }
    }

    @Override
    public void countrySelected() {
        mView.dismiss();
    }

    @Override
    public void backPressed() {
        mView.goBack();
    }
}
