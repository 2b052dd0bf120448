/*
 * Drives the login form: it stores the trimmed, lower-cased email, the password, account type and
 * auth token type, enables the login button while the email is non-empty and the password valid,
 * and shows error labels when fields are entered or a click fails validation. login subscribes to
 * the manager's login observable, which runs on the io scheduler; a returned token is handed to
 * the view on a computation thread, and the screen is then dismissed on the main thread. Each
 * failure type maps to one LoginContract reason code. pause disposes the running login and resume
 * restarts a cached one, while email, password and account type survive recreation through
 * UserInfo.
 */
package com.obsatro.mydrive.authentication.gui.presenters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.Validator;
import com.obsatro.mydrive.authentication.model.InvalidCredentialsException;
import com.obsatro.mydrive.authentication.model.TTServicesServerErrorException;
import com.obsatro.mydrive.authentication.model.TTUpdateServicesServerErrorException;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.navcloud.client.CredentialException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InterruptedIOException;

import jonathanfinerty.once.Once;

/**
 * Use to change between ViewActions and UserActions and vice versa on the Login screen
 */
public class LoginPresenter implements LoginContract.UserActions {
    /**
     * Preference key; while it is stored as true, every resume shows the update-error message.
     */
    public static final String SHOW_APP_UPGRADE_DIALOG_KEY = "SHOW_APP_UPGRADE_DIALOG_KEY";

    private final LoginContract.ViewActions mViewActions;
    private final Context mContext;

    private Disposable mLoginDisposableSubscription;
    private String mEmail = "";
    private String mPassword = "";
    private String mAccountType = "";
    private String mAuthTokenType = "";

    public LoginPresenter(Context context, final LoginContract.ViewActions viewActions) {
        mContext = context;
        mViewActions = viewActions;
        // The handler applies to the whole process and replaces any handler set before it; errors
        // RxJava cannot deliver to a subscriber, such as those raised after pause disposed the
        // login, are dropped rather than passed to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> {
            // Errors reaching the global RxJava handler are ignored
        });
        // The form starts visible, with login disabled because both fields are empty and
        // create-account enabled regardless.
        mViewActions.showLoginEntry();
        mViewActions.disableLoginButton();
        mViewActions.enableCreateAccountButton();
    }

    @Override
    public void resume() {
        // A cached login request is sent again on resume, replacing the subscription that pause
        // disposed.
        if (AuthenticatorManager.isLoginCached()) {
            login();
        }
        if (Preferences.getBooleanPreference(mContext, SHOW_APP_UPGRADE_DIALOG_KEY, false)) {
            mViewActions.showUnableToLogin(LoginContract.ViewActions.TOMTOM_UPDATE_ERROR);
        }
    }

    @Override
    public void pause() {
        if (mLoginDisposableSubscription != null) {
            mLoginDisposableSubscription.dispose();
        }
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            final UserInfo userInfo = new UserInfo(bundle);
            // Restored values go through enterEmail and enterPassword so validation and error
            // labels are applied again.
            if (!TextUtils.isEmpty(userInfo.mEmail)) {
                enterEmail(userInfo.mEmail);
            }
            if (!TextUtils.isEmpty(userInfo.mPassword)) {
                enterPassword(userInfo.mPassword);
            }
            if (!TextUtils.isEmpty(userInfo.mAccountType)) {
                mAccountType = userInfo.mAccountType;
            }
        }
    }

    @Override
    public Bundle saveInstanceState(Bundle instanceBundle) {
        UserInfo.addToBundle(instanceBundle, mEmail, mPassword, mAccountType);
        return instanceBundle;
    }

    @Override
    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    @Override
    public void setAuthTokenType(String authTokenType) {
        mAuthTokenType = authTokenType;
    }

    @Override
    public void enterEmail(String email) {
        // The email is trimmed and lower-cased before it is stored; this path sets or clears the
        // error label and disables the button on an invalid email, but a valid one leaves the
        // button as it was.
        this.mEmail = email.toLowerCase().trim();
        validateEmail();
    }

    private boolean validateEmail() {
        if (!Validator.isValidEmailAddress(this.mEmail)) {
            mViewActions.disableLoginButton();
            if (!mEmail.isEmpty()) {
                mViewActions.setEmailError();
            }
            return false;
        }
        mViewActions.clearEmailError();
        return true;
    }

    @Override
    public void validateEmail(String email) {
        // Stores the normalized email and re-evaluates the button without touching the error
        // label.
        this.mEmail = email.toLowerCase().trim();
        checkLoginButtonState();
    }

    @Override
    public void enterPassword(String password) {
        this.mPassword = password;
        // Validation may disable the button and show the error label; checkLoginButtonState then
        // runs and can re-enable it, because it does not check the email format.
        validatePassword();
        checkLoginButtonState();
    }

    private boolean validatePassword() {
        if (!Validator.isValidPassword(this.mPassword)) {
            mViewActions.disableLoginButton();
            if (!mPassword.isEmpty()) {
                mViewActions.setPasswordError();
            }
            return false;
        }
        mViewActions.clearPasswordError();
        return true;
    }

    @Override
    public void validatePassword(String password) {
        this.mPassword = password;
        checkLoginButtonState();
    }

    private void checkLoginButtonState() {
        // The button needs only a non-empty email and a valid password; the full email format
        // check runs in loginButtonClicked.
        if (!mEmail.isEmpty() && Validator.isValidPassword(mPassword)) {
            mViewActions.enableLoginButton();
        } else {
            mViewActions.disableLoginButton();
        }
    }

    @Override
    public void createdAccountReceived() {
        getLoginRequest();
    }

    @Override
    public void loginButtonClicked() {
        // Validity is checked again on click; on failure the password is validated only when the
        // email passes, so the email error shows first.
        if (Validator.isValidEmailAddress(mEmail) && Validator.isValidPassword(mPassword)) {
            login();
            // Marking this tag done and clearing the create-account tag records which of the two
            // buttons was pressed most recently; createAccountButtonClicked does the reverse.
            Once.markDone("LoginButton");
            Once.clearDone("CreateAccountButton");
        } else {
            if (validateEmail()) {
                // This is to check in case of must check password and get error messages
                validatePassword();
            }
        }
    }

    /**
     * showLoggingIn runs first. The token arrives on the main thread and is moved to a computation
     * thread, where removeAccounts is called for this type and email and the credentials, token
     * and auth token type are handed to the view. Only after that does the main thread dismiss the
     * screen and drop the login cache.
     */
    private void login() {
        mViewActions.showLoggingIn();
        final Observable<String> authenticationRequest = getLoginRequest();
        mLoginDisposableSubscription = authenticationRequest
                .observeOn(Schedulers.computation())
                .doOnNext(token -> {
                    Logger.d("Logged in with user filled credentials");
                    AuthenticatorController.removeAccounts(mContext, mAccountType, mEmail);
                    mViewActions.setAuthenticatorResult(mAccountType,
                            mEmail,
                            mPassword,
                            token,
                            mAuthTokenType);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            mViewActions.dismiss();
                            AuthenticatorManager.invalidateLoginCache();
                        },
                        error -> {
                            Logger.e("Error login in from LoginPresenter:" + error.getMessage());
                            // Exception types are tested in order, and InterruptedIOException, a
                            // subclass of IOException, comes first, so a timeout or interruption
                            // gives the generic reason rather than the no-internet reason.
                            if (error instanceof InvalidCredentialsException || error instanceof CredentialException) {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.INVALID_EMAIL_OR_PASSWORD);
                            } else if (error instanceof TTServicesServerErrorException) {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.TOMTOM_SERVER_ERROR);
                            } else if (error instanceof InterruptedIOException) {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.GENERIC_ERROR);
                            } else if (error instanceof IOException) {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.REASON_NO_INTERNET);
                            } else if (error instanceof TTUpdateServicesServerErrorException) {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.TOMTOM_UPDATE_ERROR);
                            } else {
                                mViewActions.showUnableToLogin(LoginContract.ViewActions.GENERIC_ERROR);
                            }
                            // After any failure the cache is dropped so resume does not resend,
                            // and the form replaces the progress view.
                            AuthenticatorManager.invalidateLoginCache();
                            mViewActions.showLoginEntry();
                        }
                );
    }

    /**
     * Builds the login request for the stored email and password without subscribing to it; work
     * runs on the io scheduler and results arrive on the main thread.
     */
    private Observable<String> getLoginRequest() {
        return AuthenticatorManager
                .getLoginObservable(mEmail, mPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void createAccountButtonClicked() {
        mViewActions.goToCreateAccountScreen(mEmail, mPassword, mAccountType);
        Once.markDone("CreateAccountButton");
        Once.clearDone("LoginButton");
    }

    @Override
    public void forgotPasswordClicked() {
        // The link comes from a string resource and opens in whatever app handles ACTION_VIEW;
        // when none is installed the exception is logged and the user sees nothing.
        final Uri webpage = Uri.parse(mContext.getString(R.string.tt_mobile_forgot_password_link));
        final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("Activity not found!", e);
        }
    }

    @Override
    public void yourInformationAndPrivacyClicked() {
        mViewActions.openInformationAndPrivacyScreen();
    }

    @Override
    public void clearEmailClicked(){
        mEmail = "";
        mViewActions.clearEmailField();
    }

    @Override
    public void clearPasswordClicked(){
        mPassword = "";
        mViewActions.clearPasswordField();
    }
}
