/*
 * Runs the sign-up form and hands every user action to a CreateAccountContract presenter. The
 * presenter calls back to show errors, toggle the create button, switch between form and progress
 * panels, and finish with a result. Email and password text reaches the presenter twice. It is
 * validated on each edit, and committed when the field loses focus or another control is clicked.
 * Country and state are chosen in separate activities started for a result and told apart by
 * request code. The presenter must exist before any field text is set in code, since the text
 * watchers call it.
 */
package com.obsatro.mydrive.authentication.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.authentication.gui.presenters.CreateAccountContract;
import com.obsatro.mydrive.authentication.gui.presenters.CreateAccountPresenter;
import com.obsatro.mydrive.authentication.gui.presenters.LoginContract;
import com.obsatro.mydrive.commons.ui.EditTextWithErrorBackground;
import com.obsatro.mydrive.commons.utils.UIUtils;

public class CreateAccountActivity extends ToolbarActivity implements CreateAccountContract.ViewActions {
    /**
     * Request codes that let onActivityResult tell a country result from a state result.
     */
    private static final int REQUEST_SELECT_COUNTRY = 1;
    private static final int REQUEST_SELECT_STATE = 2;

    private EditTextWithErrorBackground mEmail;
    private ImageButton mClearEmailButton;
    private EditTextWithErrorBackground mPassword;
    private ImageButton mClearPasswordButton;
    private TextView mSelectedCountryName;
    private View mSelectedState;
    private TextView mSelectedStateName;
    private CheckBox mKeepInformedCheckBox;
    private Button mCreateButton;
    private View mCreateAccountEntryViewGroup;
    private View mCreatingProgressViewGroup;

    /**
     * Presenter created in onCreate and used by every listener, so no listener may fire before it
     * exists.
     */
    CreateAccountContract.UserActions mUserActions;

    /**
     * Country, state and opt-in clicks first commit the focused field through handleFocusLost, so
     * a value still being typed reaches the presenter before it acts; the create and clear buttons
     * skip that step. The opt-in row and its checkbox trigger the same action.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int viewId = view.getId();
            if (viewId == R.id.btn_create_account) {
                mUserActions.createAccountButtonClicked();
            } else if (viewId == R.id.incl_create_account_country) {
                handleFocusLost(getCurrentFocus());
                mUserActions.countryClicked();
            } else if (viewId == R.id.incl_create_account_state) {
                handleFocusLost(getCurrentFocus());
                mUserActions.stateClicked();
            } else if (viewId == R.id.rl_create_account_keep_informed || viewId == R.id.cb_create_account_keep_informed) {
                handleFocusLost(getCurrentFocus());
                mUserActions.mailOptInClicked();
            } else if (viewId == R.id.ib_create_account_delete_query) {
                mUserActions.clearEmailClicked();
            } else if (viewId == R.id.ib_password_delete_query) {
                mUserActions.clearPasswordClicked();
            }
        }
    };

    private final TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Do nothing.
        }

        // Runs on every edit, including setText calls made in code: shows the clear button only
        // for non-empty text and asks the presenter to validate the full current text.
        @Override
        public void afterTextChanged(final Editable s) {
            mClearEmailButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            mUserActions.validateEmail(s.toString());
        }
    };

    private final TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Do nothing.
        }

        // Same pattern as the email watcher, for the password field and its clear button.
        @Override
        public void afterTextChanged(final Editable s) {
            mClearPasswordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            mUserActions.validatePassword(s.toString());
        }
    };

    /**
     * Only focus loss matters; gaining focus does nothing.
     */
    private final View.OnFocusChangeListener mOnFocusChange = (view, isFocused) -> {
        if (!isFocused) {
            handleFocusLost(view);
        }
    };

    /**
     * The view is usually getCurrentFocus(), which is null when nothing has focus, hence the early
     * return. Only the email and password fields commit a value, and any other focused view is
     * ignored. The keyboard is hidden before the presenter receives the text.
     */
    void handleFocusLost(final View view) {
        if (view == null) {
            return;
        }

        final int id = view.getId();

        if (id == R.id.et_create_account_email) {
            UIUtils.hideKeyboard(this, getCurrentFocus());
            mUserActions.enterEmail(mEmail.getText().toString());

        } else if (id == R.id.et_create_account_password) {
            UIUtils.hideKeyboard(this, getCurrentFocus());
            mUserActions.enterPassword(mPassword.getText().toString());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_account_layout);

        setupToolbar(R.drawable.ic_arrow_left, view -> mUserActions.backPressed());

        // Create account.
        mCreateButton = findViewById(R.id.btn_create_account);
        mCreateButton.setOnClickListener(mOnClick);

        // Email.
        mEmail = findViewById(R.id.et_create_account_email);
        mEmail.setOnFocusChangeListener(mOnFocusChange);
        mEmail.addTextChangedListener(mEmailTextWatcher);
        mClearEmailButton = findViewById(R.id.ib_create_account_delete_query);
        mClearEmailButton.setOnClickListener(mOnClick);

        // Password.
        mPassword = findViewById(R.id.et_create_account_password);
        mPassword.setOnFocusChangeListener(mOnFocusChange);
        mPassword.addTextChangedListener(mPasswordTextWatcher);
        mClearPasswordButton = findViewById(R.id.ib_password_delete_query);
        mClearPasswordButton.setOnClickListener(mOnClick);

        // Country.
        View selectCountry = findViewById(R.id.incl_create_account_country);
        selectCountry.setOnClickListener(mOnClick);
        mSelectedCountryName = selectCountry.findViewById(R.id.tv_item);

        // State.
        mSelectedState = findViewById(R.id.incl_create_account_state);
        mSelectedState.setOnClickListener(mOnClick);
        mSelectedStateName = mSelectedState.findViewById(R.id.tv_item);

        // Keep me informed.
        mKeepInformedCheckBox = findViewById(R.id.cb_create_account_keep_informed);
        mKeepInformedCheckBox.setOnClickListener(mOnClick);

        findViewById(R.id.rl_create_account_keep_informed)
            .setOnClickListener(mOnClick);

        mCreateAccountEntryViewGroup = findViewById(R.id.vg_create_account_entry);
        mCreatingProgressViewGroup = findViewById(R.id.vg_create_account_creating_in_progress_group);

        // Tapping the background commits whichever field is focused, the same as a focus loss.
        findViewById(R.id.fl_create_account).setOnClickListener(view -> handleFocusLost(getCurrentFocus()));

        // Order matters: the presenter is created before getAccountFromIntent, whose setText calls
        // fire the watchers and the enter methods, and saved state is handed over only after that
        // prefill.
        mUserActions = new CreateAccountPresenter(this, this);
        getAccountFromIntent();
        mUserActions.restoreInstanceState(savedInstanceState);
    }

    /**
     * Empty or missing extras leave the fields untouched, and the account type reaches the
     * presenter only when non-empty; the credential keys match those written by returnResult.
     */
    private void getAccountFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Prefill e-mail and password from the intent extras.
            String email = bundle.getString("account name");
            String password = bundle.getString("account password");
            setEmail(email);
            setPassword(password);
            String accountType = getIntent().getStringExtra("account type");
            if (!TextUtils.isEmpty(accountType)) {
                mUserActions.setAccountType(accountType);
            }
        }
    }

    /**
     * Setting the text also fires mPasswordTextWatcher, so the presenter first validates the value
     * and then receives it through enterPassword.
     */
    private void setPassword(final String password) {
        if (!TextUtils.isEmpty(password)) {
            mPassword.setText(password);
            mUserActions.enterPassword(password);
        }
    }

    /**
     * Same as setPassword: the watcher validates, then enterEmail commits the value.
     */
    private void setEmail(final String email) {
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
            mUserActions.enterEmail(email);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Null data means no usable result, as when CountrySelectionActivity finishes without a
        // selection.
        if (resultData == null) {
            return;
        }

        // Only RESULT_OK with a matching request code reaches the presenter; any other combination
        // is dropped.
        if (requestCode == REQUEST_SELECT_COUNTRY && resultCode == RESULT_OK) {
            final String countryName = resultData.getStringExtra(CountrySelectionActivity.KEY_COUNTRY_NAME);
            final String countryLocale = resultData.getStringExtra(CountrySelectionActivity.KEY_COUNTRY_LOCALE);
            mUserActions.countrySelected(countryName, countryLocale);
        } else if (requestCode == REQUEST_SELECT_STATE && resultCode == RESULT_OK) {
            final String stateName = resultData.getStringExtra("state_name");
            mUserActions.stateSelected(stateName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the superclass, the reverse of onResume, where it resumes
        // after.
        mUserActions.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The presenter writes its state into outState and returns the bundle that is then passed
        // to the superclass.
        super.onSaveInstanceState(mUserActions.saveInstanceState(outState));
    }

    /**
     * The form and progress panels are shown one at a time; this method and
     * showCreateAccountProgress each hide one and show the other.
     */
    @Override
    public void showCreateAccountForm() {
        mCreatingProgressViewGroup.setVisibility(View.GONE);
        mCreateAccountEntryViewGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCreateAccountProgress() {
        mCreateAccountEntryViewGroup.setVisibility(View.GONE);
        mCreatingProgressViewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the field and shows a dialog; clearEmailError only removes the mark.
     */
    @Override
    public void setEmailError() {
        mEmail.setError();
        showDialog(R.string.tt_mobile_error4, R.string.tt_mobile_button_ok);
    }

    @Override
    public void clearEmailError() {
        mEmail.clearError();
    }

    @Override
    public void setPasswordError() {
        mPassword.setError();
        showDialog(R.string.tt_mobile_error6, R.string.tt_mobile_button_ok);
    }

    @Override
    public void clearPasswordError() {
        mPassword.clearError();
    }

    /**
     * Maps presenter error codes to dialogs with an error title. The update case gets a second,
     * cancel button, and any unlisted code falls back to the generic message. For example,
     * INVALID_EMAIL_FORMAT_ERROR shows the same message as setEmailError.
     */
    @Override
    public void showUnableToCreateAccount(final int errorCode) {
        switch (errorCode) {
            case LoginContract.ViewActions.REASON_NO_INTERNET:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error1,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
            case LoginContract.ViewActions.INVALID_EMAIL_OR_PASSWORD:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error8,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
            case LoginContract.ViewActions.TOMTOM_SERVER_ERROR:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error2,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
            case LoginContract.ViewActions.DUPLICATED_EMAIL_ERROR:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error7,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
            case LoginContract.ViewActions.INVALID_EMAIL_FORMAT_ERROR:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error4,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
            case LoginContract.ViewActions.TOMTOM_UPDATE_ERROR:
                showUpdateDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error17,
                        R.string.tt_mobile_alert_update,
                        R.string.tt_mobile_cancel);
                break;
            default:
                showDialog(R.string.tt_mobile_error_title,
                        R.string.tt_mobile_error0,
                        R.string.tt_mobile_alert_dialog_button_ok);
                break;
        }
    }

    @Override
    public void disableCreateButton() {
        mCreateButton.setEnabled(false);
    }

    @Override
    public void enableCreateButton() {
        mCreateButton.setEnabled(true);
    }

    /**
     * A null name shows the placeholder prompt string instead.
     */
    @Override
    public void setCountryName(final String countryName) {
        if (countryName != null) {
            mSelectedCountryName.setText(countryName);
        } else {
            mSelectedCountryName.setText(R.string.tt_mobile_createaccount_country_field);
        }
    }

    @Override
    public void goToCountrySelection(final String countryName, final String currentSelectedCountry) {

        // The current name and locale are passed only when a locale is set; otherwise
        // CountrySelectionActivity hands its presenter a null locale.
        final Intent switchActivityIntent = new Intent(this, CountrySelectionActivity.class);
        if (!TextUtils.isEmpty(currentSelectedCountry)) {
            switchActivityIntent.putExtra(CountrySelectionActivity.KEY_COUNTRY_NAME, countryName);
            switchActivityIntent.putExtra(CountrySelectionActivity.KEY_COUNTRY_LOCALE, currentSelectedCountry);
        }
        startActivityForResult(switchActivityIntent, REQUEST_SELECT_COUNTRY);
    }

    @Override
    public void showStateSelection() {
        mSelectedState.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStateSelection() {
        mSelectedState.setVisibility(View.GONE);
    }

    @Override
    public void setStateName(final String stateName) {
        if (stateName != null) {
            mSelectedStateName.setText(stateName);
        } else {
            mSelectedStateName.setText(R.string.tt_mobile_createaccount_state_field);
        }
    }

    @Override
    public void goToStateSelection(final String countryName, final String currentSelectedState) {
        // Both extras are always set, even when null; the chosen state comes back under the
        // state_name key read in onActivityResult.
        final Intent switchActivityIntent = new Intent(this, StateSelectionActivity.class);
        switchActivityIntent.putExtra("country_name", countryName);
        switchActivityIntent.putExtra("state_name", currentSelectedState);
        startActivityForResult(switchActivityIntent, REQUEST_SELECT_STATE);
    }

    @Override
    public void setMailOptInState(final boolean optedIn) {
        mKeepInformedCheckBox.setChecked(optedIn);
    }

    /**
     * Both outcomes carry the credentials; authResult only chooses RESULT_OK or RESULT_CANCELED
     * before the activity closes.
     */
    @Override
    public void returnResult(final String username, final String password, final boolean authResult) {
        Intent intent = new Intent();
        intent.putExtra("account name", username);
        intent.putExtra("account password", password);
        if (authResult) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The back key and the toolbar arrow both defer to the presenter.
     */
    @Override
    public void onBackPressed() {
        mUserActions.backPressed();
    }

    /**
     * setText fires the watcher, so the presenter also validates the empty string.
     */
    @Override
    public void clearEmailField() {
        mEmail.setText("");
        mClearEmailButton.setVisibility(View.GONE);
    }

    @Override
    public void clearPasswordField() {
        mPassword.setText("");
        mClearPasswordButton.setVisibility(View.GONE);
    }

    /**
     * Each helper shows a new AlertDialogFragment with no tag; the overloads differ only in how
     * many resource ids they pass.
     */
    private void showDialog(final int title, final int message) {
        AlertDialogFragment
            .newInstance(title, message)
            .show(getSupportFragmentManager(), null);
    }

    private void showDialog(final int title, final int message, final int positiveText) {
        AlertDialogFragment
            .newInstance(title, message, positiveText)
            .show(getSupportFragmentManager(), null);
    }

    private void showUpdateDialog(final int title, final int message, final int positiveText, final int negativeText) {
        AlertDialogFragment
            .newInstance(title, message, positiveText, negativeText)
            .show(getSupportFragmentManager(), null);
    }
}
