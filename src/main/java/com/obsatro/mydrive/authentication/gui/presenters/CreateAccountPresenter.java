/*
 * Drives the create-account form: it keeps the email (lower-cased), password, account type,
 * country, locale, state and mailing opt-in, pushes each change to the view and enables the create
 * button only while allFieldsOk passes. Every country change goes through updateCountry, which
 * uses the locale to decide whether a state picker is shown. A click with valid fields starts
 * createAccount; its RxJava request runs on the io scheduler and reports back on the main thread,
 * where the response or error becomes either a successful result or one LoginContract reason code.
 * Form values and the in-progress flag survive recreation through saveInstanceState and
 * restoreInstanceState, pause disposes the pending request, and resume resubmits when the manager
 * reports a cached request.
 */
package com.obsatro.mydrive.authentication.gui.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.Validator;
import com.obsatro.mydrive.authentication.model.TTCreateAccountServicesError;
import com.obsatro.mydrive.connections.network.errorhandling.RetrofitException;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.authentication.network.model.TTResponse;
import com.obsatro.mydrive.commons.logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Set;

import retrofit2.HttpException;

/**
 * @desc Use to change between ViewActions and UserActions on the Create Account Screen
 */
public class CreateAccountPresenter implements CreateAccountContract.UserActions {
    /**
     * Bundle keys under which saveInstanceState stores the form and restoreInstanceState reads it
     * back; email, password and account type are stored through UserInfo instead.
     */
    private static final String ARG_LOCALE = "country locale";
    private static final String ARG_COUNTRY = "country of user";
    private static final String ARG_STATE = "state in US";
    private static final String ARG_KEEP_ME_INFORMED_STATE = "state of keep me informed toggle";
    private static final String ARG_LOADING_SPINNER_STATE = "loading spinner state";

    /**
     * Country codes whose users must also pick a state; needsState compares this set with the
     * locale text from index 3 on, so "en_US" gives "US" and requires a state.
     */
    private static final Set<String> COUNTRY_CODES_FOR_COUNTRIES_WITH_STATES = ImmutableSet.of("US");

    private final CreateAccountContract.ViewActions mViewActions;
    private final Context mContext;

    /**
     * Handle of the running account-creation request, kept so pause can dispose it; it stays null
     * until the first request starts.
     */
    private Disposable mAccountCreationDisposableSubscription;
    /**
     * Email and password start empty rather than null because validation and allFieldsOk call
     * isEmpty on them.
     */
    private String mEmail = "";
    private String mPassword = "";
    /**
     * Locale and country stay null until a country is chosen or restored; a null locale keeps the
     * create button disabled and hides the state picker.
     */
    private String mLocale;
    private String mCountry;
    /**
     * Selected state; updateCountry resets it to null whenever the chosen locale needs no state.
     */
    private String mState;
    private boolean mMailingOptIn;
    private String mAccountType = "";
    /**
     * Set when createAccount starts and cleared once success or failure is handled; backPressed
     * does nothing while it is set, and it is saved so the spinner can be shown again after
     * recreation.
     */
    private boolean mAccountCreationInProgress;

    /**
     * The create button starts disabled and opt-in off; calling updateCountry with both values
     * still null hides the state picker and re-checks the button, which stays disabled.
     */
    public CreateAccountPresenter(Context context, CreateAccountContract.ViewActions view) {
        mMailingOptIn = false;
        mViewActions = view;
        mContext = context;

        mViewActions.disableCreateButton();
        mViewActions.setMailOptInState(mMailingOptIn);

        // initial call to updateCountry
        updateCountry(mCountry, mLocale);
    }

    @Override
    public void resume() {
        // When the manager reports a cached create-account request, the account is submitted
        // again; createAccount builds a fresh request body from the current fields.
        if (AuthenticatorManager.isCreateAccountCached()) {
            createAccount();
        }
    }

    @Override
    public void pause() {
        // Once disposed, neither callback runs, so the onError cleanup is skipped; pause leaves
        // the cache untouched, so resume can still find it.
        if (mAccountCreationDisposableSubscription != null) {
            mAccountCreationDisposableSubscription.dispose();
        }
    }

    @Override
    public void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Email and password go through enterEmail and enterPassword so the restored values
            // are validated and their error labels shown, not just stored.
            final UserInfo userInfo = new UserInfo(bundle);
            if (!TextUtils.isEmpty(userInfo.mEmail)) {
                enterEmail(userInfo.mEmail);
            }
            if (!TextUtils.isEmpty(userInfo.mPassword)) {
                enterPassword(userInfo.mPassword);
            }
            if (!TextUtils.isEmpty(userInfo.mAccountType)) {
                mAccountType = userInfo.mAccountType;
            }

            /* Restore the selected country and its locale */
            final String country = bundle.getString(ARG_COUNTRY);
            // The name is shown here, but updateCountry below applies it again together with the
            // locale, so the state picker follows the restored locale.
            if (!TextUtils.isEmpty(country)) {
                mCountry = country;
                mViewActions.setCountryName(country);
            }
            final String locale = bundle.getString(ARG_LOCALE);
            if (!TextUtils.isEmpty(locale)) {
                mLocale = locale;
            }
            // restore the selected state
            final String state = bundle.getString(ARG_STATE);
            // The state is restored before updateCountry so that, when the locale needs a state,
            // the picker shows it; otherwise updateCountry clears it.
            if (!TextUtils.isEmpty(state)) {
                mState = state;
                mViewActions.setStateName(state);
            }
            updateCountry(mCountry, mLocale);
            // restore the mail opt in state
            mMailingOptIn = bundle.getBoolean(ARG_KEEP_ME_INFORMED_STATE, true);
            mViewActions.setMailOptInState(mMailingOptIn);
            final boolean progressBar = bundle.getBoolean(ARG_LOADING_SPINNER_STATE, false);
            // A request that was running when the state was saved is not restarted here; only the
            // spinner is shown, and resume resubmits if the request is still cached.
            if (progressBar) {
                mViewActions.showCreateAccountProgress();
            }
        }
    }

    @Override
    public Bundle saveInstanceState(Bundle instanceBundle) {
        // Country, locale and state are written even when null; restoreInstanceState skips empty
        // values.
        UserInfo.addToBundle(instanceBundle, mEmail, mPassword, mAccountType);
        instanceBundle.putString(ARG_COUNTRY, mCountry);
        instanceBundle.putString(ARG_LOCALE, mLocale);
        instanceBundle.putString(ARG_STATE, mState);
        instanceBundle.putBoolean(ARG_KEEP_ME_INFORMED_STATE, mMailingOptIn);
        instanceBundle.putBoolean(ARG_LOADING_SPINNER_STATE, mAccountCreationInProgress);
        return instanceBundle;
    }

    @Override
    public void validateEmail(String email) {
        // Stores the email lower-cased and only refreshes the button; unlike enterEmail it neither
        // sets nor clears the error label.
        mEmail = email.toLowerCase();
        updateCreateButtonState();
    }

    @Override
    public void validatePassword(String password) {
        // Stores the password as given and only refreshes the button, without touching the error
        // label.
        mPassword = password;
        updateCreateButtonState();
    }

    @Override
    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    @Override
    public void enterEmail(String email) {
        // Lower-cases, then validates so the error label is set or cleared, then re-evaluates the
        // button, which validateEmail may already have disabled.
        mEmail = email.toLowerCase();
        validateEmail();
        updateCreateButtonState();
    }

    @Override
    public void enterPassword(String password) {
        mPassword = password;
        validatePassword();
        updateCreateButtonState();
    }

    @Override
    public void createAccountButtonClicked() {
        // The full check is repeated on click; when it fails, the email is validated first and the
        // password only if the email passed, so at most one error label appears per click.
        if (allFieldsOk()) {
            // Progress is shown only on this path; the resume path calls createAccount without it.
            mViewActions.showCreateAccountProgress();
            createAccount();
        } else {
            if (validateEmail()) {
                // So we get the error messages if required
                validatePassword();
            }
        }
    }

    @Override
    public void countryClicked() {
        /* Trigger country selection screen */
        mViewActions.goToCountrySelection(mCountry, mLocale);
    }

    @Override
    public void countrySelected(final String country, final String locale) {
        // The selection screen returns both the country name and its locale; only the locale
        // decides whether a state is required.
        updateCountry(country, locale);
    }

    @Override
    public void stateClicked() {
        /* Trigger state selection screen */
        mViewActions.goToStateSelection(mCountry,mState);
    }

    @Override
    public void stateSelected(String state) {
        // A chosen state can complete allFieldsOk, so the button is re-evaluated.
        mState = state;
        mViewActions.setStateName(state);
        updateCreateButtonState();
    }

    @Override
    public void mailOptInClicked() {
        mMailingOptIn = !mMailingOptIn;
        mViewActions.setMailOptInState(mMailingOptIn);
    }

    @Override
    public void backPressed() {
        // Back is ignored while a request runs; otherwise the cached request is dropped and the
        // typed email and password are returned with a false success flag.
        if (!mAccountCreationInProgress) {
            AuthenticatorManager.invalidateCreateAccountCache();
            mViewActions.returnResult(mEmail, mPassword, false);
        }
    }

    @Override
    public void clearEmailClicked() {
        mEmail = "";
        mViewActions.clearEmailField();
    }

    @Override
    public void clearPasswordClicked() {
        mPassword = "";
        mViewActions.clearPasswordField();
    }

    /**
     * Applies a country and locale pair: the name goes to the view, the state picker is shown with
     * the current state when needsState holds and hidden with the state cleared otherwise, then
     * the button is re-evaluated. With "en_US" the picker shows; with "fr_FR" it hides and mState
     * becomes null.
     */
    private void updateCountry(String country, String locale){
        mCountry = country;
        mLocale = locale;
        mViewActions.setCountryName(mCountry);
        if (needsState()) {
            mViewActions.showStateSelection();
            mViewActions.setStateName(mState);
        } else {
            mState = null;
            mViewActions.hideStateSelection();
        }
        updateCreateButtonState();
    }

    /**
     * Returns whether the stored email passes the validator; on failure it disables the button and
     * shows the error label only when something was typed, so an empty field shows no error.
     */
    private boolean validateEmail() {
        if (!Validator.isValidEmailAddress(this.mEmail)) {
            mViewActions.disableCreateButton();
            if (!mEmail.isEmpty()) {
                mViewActions.setEmailError();
            }
            return false;
        }
        mViewActions.clearEmailError();
        return true;
    }

    /**
     * Same pattern for the password: empty input disables the button without showing an error
     * label.
     */
    private boolean validatePassword() {
        if (!Validator.isValidPassword(mPassword)) {
            mViewActions.disableCreateButton();
            if (!mPassword.isEmpty()) {
                mViewActions.setPasswordError();
            }
            return false;
        }
        mViewActions.clearPasswordError();
        return true;
    }

    /**
     * Expects a locale shaped like language_COUNTRY and at least three characters long; the
     * country code is the text from index 3 on, so "en_US" gives "US".
     */
    private boolean needsState() {
        return
                mLocale != null &&
                        COUNTRY_CODES_FOR_COUNTRIES_WITH_STATES.contains(mLocale.substring(3));
    }

    /**
     * All form rules together: a non-empty, valid email, a valid password, a chosen locale, and a
     * state when the locale requires one.
     */
    private boolean allFieldsOk() {
        return
                !mEmail.isEmpty() &&
                        Validator.isValidPassword(mPassword) &&
                        Validator.isValidEmailAddress(mEmail) &&
                        !TextUtils.isEmpty(mLocale) &&
                        (!needsState() || !TextUtils.isEmpty(mState));
    }

    private void updateCreateButtonState() {
        if (allFieldsOk()) {
            mViewActions.enableCreateButton();
        } else {
            mViewActions.disableCreateButton();
        }
    }

    /**
     * Marks the request in progress, builds the request body from the current fields and
     * subscribes, handing the manager the application context rather than this screen's context;
     * the request runs on the io scheduler and its result or error is handled on the main thread.
     */
    private void createAccount() {
        mAccountCreationInProgress = true;
        Context applicationContext = mContext.getApplicationContext();
        final CreateAccount account = new CreateAccount(mEmail, mPassword, mLocale, mCountry, mState, mMailingOptIn);

        try {
            mAccountCreationDisposableSubscription = AuthenticatorManager.getCreateAccountObservable(applicationContext, account)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            createAccountResponse -> accountSucessfullyCreated(createAccountResponse), //onNext
                            error -> {
                                // RetrofitException carries a kind: HTTP failures are mapped by
                                // status and body in respondToServerError, NETWORK gives the
                                // no-internet reason, and UNEXPECTED is split on its cause.
                                if (error instanceof RetrofitException) {
                                    RetrofitException retrofitError = (RetrofitException) error;
                                    switch (retrofitError.getKind()) {
                                        case HTTP:
                                            Logger.d("HTTP Error:" + error.getMessage() + "---" + retrofitError.getHttpCode());
                                            respondToServerError(retrofitError, retrofitError.getHttpCode());
                                            break;
                                        case NETWORK:
                                            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.REASON_NO_INTERNET);
                                            break;
                                        case UNEXPECTED:
                                            // An unexpected failure caused by a
                                            // NullPointerException is handled as a successful
                                            // creation with a null response.
                                            if (error.getCause() instanceof NullPointerException) {
                                                accountSucessfullyCreated(null);
                                            } else {
                                                mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
                                            }
                                            break;
                                    }
                                } else if (error instanceof HttpException) {
                                    HttpException e = (HttpException) error;
                                    switch (e.code()) {
                                        case HttpURLConnection.HTTP_BAD_REQUEST:
                                            handleBadRequestErrorBody(e);
                                            break;
                                        case HttpURLConnection.HTTP_GONE:
                                            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.TOMTOM_UPDATE_ERROR);
                                            break;
                                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.TOMTOM_SERVER_ERROR);
                                            break;
                                        default:
                                            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
                                            break;
                                    }
                                } else if (error instanceof NullPointerException) {
                                    accountSucessfullyCreated(null);
                                } else {
                                    mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);

                                }
                                // Runs after every error branch, including those that called
                                // accountSucessfullyCreated: the cache is dropped, the flag is
                                // cleared and the form is shown again, after any error message has
                                // gone to the view.
                                AuthenticatorManager.invalidateCreateAccountCache();
                                mAccountCreationInProgress = false;
                                mViewActions.showCreateAccountForm();
                            }//onError
                    );
        } catch (Exception e) {
            // Catches exceptions thrown while building or subscribing to the request, before any
            // callback runs; this path does not invalidate the cache.
            Logger.d("Error has occurred on create account:" + e);
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            mAccountCreationInProgress = false;
            mViewActions.showCreateAccountForm();
        }
    }

    private void accountSucessfullyCreated(TTResponse createAccountResponse) {
        Logger.d("createAccount() onNext:" + createAccountResponse);
        // Calls removeAccounts with the account type and email before the credentials are returned
        // with a true success flag; the flag is cleared last.
        AuthenticatorController.removeAccounts(mContext, mAccountType, mEmail);
        mViewActions.returnResult(mEmail, mPassword, true);
        AuthenticatorManager.invalidateCreateAccountCache();
        mAccountCreationInProgress = false;
    }

    /**
     * Reads the 400 error body as text and parses it into the services error type; any failure
     * while reading gives the generic reason. The message is searched for exception names:
     * UserNameAlreadyExistsException maps to the duplicated-email reason and InvalidEmailException
     * to the invalid-format reason, while a missing message, unparsable body or other text gives
     * the generic reason.
     */
    private void handleBadRequestErrorBody(HttpException error) {
        JsonParser parser = new JsonParser();
        final String errorBody;
        try {
            // The response body can be read only once, so it is read a single time here; the
            // Throwable catch also covers a null response or body.
            errorBody = error.response().errorBody().string();
        } catch (IOException e) {
            Logger.d("Failed to get response body");
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            return;
        } catch (Throwable e) {
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            return;
        }
        if (errorBody != null) {
            TTCreateAccountServicesError errorResponse;
            try {
                JsonElement errorAsJsonElement = parser.parse(errorBody);
                errorResponse = new Gson().fromJson(errorAsJsonElement, TTCreateAccountServicesError.class);
            } catch (JsonParseException e) {
                errorResponse = null;
            }

            final String message = errorResponse != null ? errorResponse.getMessage() : null;
            if (message == null) {
                mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            } else if (message.contains("UserNameAlreadyExistsException")) {
                mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.DUPLICATED_EMAIL_ERROR);
            } else if (message.contains("InvalidEmailException")) {
                mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.INVALID_EMAIL_FORMAT_ERROR);
            } else {
                mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            }
        } else {
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
        }
    }

    /**
     * Converts the error body into the response type, and a conversion IOException gives the
     * generic reason. For status 400 with a body, the body code picks the reason: 110 invalid
     * email format, 200 duplicated email, 500 server error, any other code generic. Statuses 410
     * and 500 map as in the HttpException branch, and any other status, or a 400 without a body,
     * gives the generic reason.
     */
    private void respondToServerError(RetrofitException requestFailure, Integer statusCode) {
        TTResponse response;
        try {
            response = requestFailure.getErrorBodyAs(TTResponse.class);
        } catch (IOException e) {
            Logger.d("Failed to convert error to response type:" + e);
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
            return;
        }
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST && response != null) {
            switch (response.getCode()) {
                case 110:
                    mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.INVALID_EMAIL_FORMAT_ERROR);
                    break;
                case 200:
                    mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.DUPLICATED_EMAIL_ERROR);
                    break;
                case 500:
                    mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.TOMTOM_SERVER_ERROR);
                    break;
                default:
                    mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
                    break;
            }
        } else if (statusCode == HttpURLConnection.HTTP_GONE) {
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.TOMTOM_UPDATE_ERROR);
        } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.TOMTOM_SERVER_ERROR);
        } else {
            mViewActions.showUnableToCreateAccount(LoginContract.ViewActions.GENERIC_ERROR);
        }
    }
}
