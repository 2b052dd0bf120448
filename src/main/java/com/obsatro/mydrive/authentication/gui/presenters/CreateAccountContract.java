/*
 * Defines the two sides of the create-account screen. ViewActions are the commands the presenter
 * gives the screen: form and progress states, field errors, the country and state pickers, the
 * opt-in box and the final result. UserActions are the events the screen reports to the presenter,
 * including lifecycle and saved-state calls.
 */
package com.obsatro.mydrive.authentication.gui.presenters;

import android.os.Bundle;

/**
 * @desc MVP contract between the Create Account screen and CreateAccountPresenter.
 * Error codes for showUnableToCreateAccount are those of {@link LoginContract.ViewActions}.
 */
public interface CreateAccountContract {

    interface ViewActions {
        void showCreateAccountForm();

        void showCreateAccountProgress();

        void setEmailError();

        void clearEmailError();

        void setPasswordError();

        void clearPasswordError();

        /**
         * The int is one of the error codes described in the interface comment.
         */
        void showUnableToCreateAccount(int errorCode);

        void disableCreateButton();

        void enableCreateButton();

        void setCountryName(String countryName);

        void goToCountrySelection(String countryName, String currentSelectedCountry);

        /**
         * The state picker is shown or hidden as a whole; the presenter decides when.
         */
        void showStateSelection();

        void hideStateSelection();

        void setStateName(String stateName);

        void goToStateSelection(String countryName, String currentSelectedState);

        void setMailOptInState(boolean optedIn);

        /** Hands the credentials back to the caller (the login screen). */
        void returnResult(String username, String password, boolean authResult);

        void clearEmailField();

        void clearPasswordField();
    }

    interface UserActions {
        /**
         * The screen forwards its resume and pause to the presenter.
         */
        void resume();

        void pause();

        void restoreInstanceState(Bundle bundle);

        /**
         * Takes the screen's bundle and returns a Bundle; restoreInstanceState receives the saved
         * state after the screen is recreated.
         */
        Bundle saveInstanceState(Bundle instanceBundle);

        void validateEmail(String email);

        void validatePassword(String password);

        void setAccountType(String accountType);

        void enterEmail(String email);

        void enterPassword(String password);

        void createAccountButtonClicked();

        void countryClicked();

        /**
         * Result of the country picker: the chosen country and its locale string.
         */
        void countrySelected(String country, String locale);

        void stateClicked();

        /**
         * Result of the state picker.
         */
        void stateSelected(String state);

        void mailOptInClicked();

        void backPressed();

        void clearEmailClicked();

        void clearPasswordClicked();
    }
}
