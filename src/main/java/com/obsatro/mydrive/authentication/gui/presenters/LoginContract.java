package com.obsatro.mydrive.authentication.gui.presenters;

import android.os.Bundle;

/**
 * @desc MVP Architecture contract to allow communication between ViewActions and UserActions
 */
public interface LoginContract {

    /**
     * Methods the login screen implements so that LoginPresenter can drive it.
     */
    interface ViewActions {
        /**
         * Reason codes passed to showUnableToLogin. CreateAccountPresenter passes the same values
         * to showUnableToCreateAccount, so each value must stay distinct.
         */
        int REASON_NO_INTERNET = 1;
        int INVALID_EMAIL_OR_PASSWORD = 2;
        int TOMTOM_SERVER_ERROR = 3;
        int GENERIC_ERROR = 4;
        int DUPLICATED_EMAIL_ERROR = 5;
        int INVALID_EMAIL_FORMAT_ERROR = 6;
        /**
         * LoginPresenter.resume also shows this when the SHOW_APP_UPGRADE_DIALOG_KEY preference is
         * set.
         */
        int TOMTOM_UPDATE_ERROR = 7;

        /**
         * Displays a notification with an error which is the main reason to show an error message
         *
         * @param reasonType type of reason supported
         */
        void showUnableToLogin(int reasonType);

        /**
         * Allow the user to go to create a new account
         *
         * @param email       current email entered
         * @param password    current password entered
         * @param accountType of account
         */
        void goToCreateAccountScreen(String email, String password, String accountType);

        /**
         * Sets the result for the Authenticator
         *
         * @param accountType     account type
         * @param email           email
         * @param password        password
         * @param token           token
         * @param authTokenType   authentication token type
         */
        void setAuthenticatorResult(String accountType, String email, String password, String token, String authTokenType);

        /**
         * Dismisses the login screen
         */
        void dismiss();

        /**
         * Shows the login in progress animation
         */
        void showLoggingIn();

        /**
         * Clears the email error label
         */
        void clearEmailError();

        /**
         * Sets up the email error label for a wrong email
         */
        void setEmailError();

        /**
         * Clears the password error label
         */
        void clearPasswordError();

        /**
         * Sets up the password error label for a wrong password
         */
        void setPasswordError();

        /**
         * Shows the regular login form
         */
        void showLoginEntry();

        /**
         * Enables the Login button
         */
        void enableLoginButton();

        /**
         * Disables the Login button
         */
        void disableLoginButton();

        /**
         * Enables the button that opens the Create Account screen. LoginPresenter enables it when
         * it is created.
         */
        void enableCreateAccountButton();

        /**
         * Disables the button that opens the Create Account screen.
         */
        void disableCreateAccountButton();


        /**
         * Clears the email field
         */
        void clearEmailField();

        /**
         * Clears the password field
         */
        void clearPasswordField();



        /**
         * Opens the information and privacy screen.
         */
        void openInformationAndPrivacyScreen();
    }

    /**
     * Calls the login screen makes into LoginPresenter for user input and lifecycle events.
     */
    interface UserActions {

        /**
         * Call this method to store the email on LoginPresenter and update the login button state
         *
         * @param email that will be stored
         */
        void validateEmail(String email);

        /**
         * Call this method to store the password on LoginPresenter and update the login button state
         *
         * @param password that will be stored
         */
        void validatePassword(String password);

        /**
         * Call this method to set AccountType on LoginPresenter
         *
         * @param accountType that will be stored
         */
        void setAccountType(String accountType);

        /**
         * Stores the token type that is passed back through setAuthenticatorResult after a
         * successful login.
         */
        void setAuthTokenType(String authTokenType);

        /**
         * Call this method to enter email on LoginPresenter - This method should be called
         * when user has entered email in the email text field
         *
         * @param email that will be saved
         */
        void enterEmail(String email);

        /**
         * Call this method to enter password on LoginPresenter
         * - This method should be called when user has entered password in the password text field
         *
         * @param password that will be saved
         */
        void enterPassword(String password);

        /**
         * Call this method when the screen is resumed to continue a cached login
         */
        void resume();

        /**
         * Disposes the running login request
         */
        void pause();

        /**
         * Call this method to restore activities status on LoginPresenter
         *
         * @param instanceBundle to use to restore view activities status
         */
        void restoreInstanceState(Bundle instanceBundle);

        /**
         * Call this method to save activities status on LoginPresenter
         *
         * @param instanceBundle to use to store view activities status
         * @return the given bundle
         */
        Bundle saveInstanceState(Bundle instanceBundle);

        /**
         * Call this method on LoginPresenter when an account has been created
         */
        void createdAccountReceived();

        /**
         * Call this method to start authentication on LoginPresenter
         * - This method should be called when the user presses the Sign In button
         */
        void loginButtonClicked();

        /**
         * Call this method to allow the user to go to the Create Account screen from Login screen
         */
        void createAccountButtonClicked();

        /**
         * Call this method to allow the user to go to forgot password url from login screen
         */
        void forgotPasswordClicked();

        /**
         * Asks the view to open the information and privacy screen.
         */
        void yourInformationAndPrivacyClicked();

        /**
         * Empties both the stored email and the email field.
         */
        void clearEmailClicked();

        /**
         * Empties both the stored password and the password field.
         */
        void clearPasswordClicked();
    }
}
