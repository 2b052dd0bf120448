/*
 * Android login screen that collects an email and password and passes every edit, focus loss and
 * click to a LoginPresenter through the LoginContract interfaces. It draws whatever the presenter
 * asks for: button states, field errors, the progress view and error dialogs. Values can arrive
 * from the launching intent or from the account-creation screen, and each one is pushed both into
 * its field and into the presenter. When the presenter reports a login through
 * setAuthenticatorResult, the account is saved with AccountManager and the result bundle is kept.
 * finish() then sends that bundle to the AccountAuthenticatorResponse from the intent, or sends a
 * cancel error if no result was set.
 */
package com.obsatro.mydrive.authentication.gui.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsatro.mydrive.authentication.MyDriveEncryption;
import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.authentication.gui.presenters.LoginContract;
import com.obsatro.mydrive.authentication.gui.presenters.LoginPresenter;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.ui.EditTextWithErrorBackground;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.navcloud.client.domain.OAuth;

import dagger.android.support.DaggerAppCompatActivity;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

public class LoginActivity extends DaggerAppCompatActivity implements LoginContract.ViewActions {

    /**
     * Request code for the account-creation screen. onActivityResult tells the presenter about a
     * created account only when the result carries this code together with RESULT_OK.
     */
    private static final int CREATE_ACCOUNT_CODE = 1;

    /**
     * Extra keys read from the launching intent and used both ways with the account-creation
     * screen, so both sides must use the same strings.
     */
    public static final String ARG_ACCOUNT_NAME = "account name";
    public static final String ARG_ACCOUNT_PASSWORD = "account password";
    public static final String ARG_ACCOUNT_TYPE = "account type";
    public static final String ARG_AUTH_TOKEN_TYPE = "authentication token type";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "adding new account";
    /**
     * Filled by LoginActivity_MembersInjector, which assigns it directly, so it must stay
     * non-private.
     */
    @Inject
    AnalyticsManager analyticsManager;
    private EditTextWithErrorBackground mEmailField;
    private EditTextWithErrorBackground mPasswordField;

    private ImageButton mClearEmailButton;
    private ImageButton mClearPasswordButton;

    private Button mLoginButton;
    private Button mCreateAccountButton;

    /**
     * showLoggingIn and showLoginEntry swap which of these two groups is visible.
     */
    private View mLoginEntryGroup;
    private View mLoginProgressGroup;

    /**
     * Assigned in onCreate. Every listener below forwards to it, so none of them may fire before
     * that assignment.
     */
    private LoginContract.UserActions mUserActions;

    /**
     * Response callback passed in through the launching intent, or null when the screen is opened
     * without it. finish sets it to null so it is answered only once.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Stays null until setAuthenticatorResult runs. finish uses it to choose between reporting a
     * result and reporting cancellation.
     */
    private Bundle mResultBundle = null;

    private final View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick( View view ) { //NOPMD
            // Dispatches by view id, so this one listener serves the two buttons, the two links
            // and the two clear buttons registered in onCreate.
            int viewId = view.getId();
            if ( viewId == R.id.btn_login_login ) {
                mUserActions.loginButtonClicked();
            } else if ( viewId == R.id.btn_login_create ) {
                mUserActions.createAccountButtonClicked();
            } else if ( viewId == R.id.tv_forgot_password ) {
                mUserActions.forgotPasswordClicked();
            } else if ( viewId == R.id.tv_your_information ) {
                mUserActions.yourInformationAndPrivacyClicked();
            } else if ( viewId == R.id.ib_login_delete_query ) {
                mUserActions.clearEmailClicked();
            } else if ( viewId == R.id.ib_password_delete_query ) {
                mUserActions.clearPasswordClicked();
            } else {
                Log.d( "", "Unknown view " + view + " in onClick" );
            }
        }
    };

    private final View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange( View v, boolean hasFocus ) {

            // Only focus loss counts: when the user leaves a field, the keyboard is hidden and the
            // field's final text is pushed to the presenter.
            if ( !hasFocus ) {
                int viewId = v.getId();
                if ( viewId == R.id.et_login_email ) {
                    UIUtils.hideKeyboard( LoginActivity.this, getCurrentFocus() );
                    mUserActions.enterEmail( mEmailField.getText().toString() );
                } else if ( viewId == R.id.et_login_password ) {
                    UIUtils.hideKeyboard( LoginActivity.this, getCurrentFocus() );
                    mUserActions.enterPassword( mPasswordField.getText().toString() );
                }
            }
        }
    };

    /**
     * Replays a focus loss for whichever view has focus, so tapping the background commits that
     * field's text just as leaving it would.
     */
    private void handleFocus() {
        View view = getCurrentFocus();
        if ( view != null ) {
            mOnFocusChange.onFocusChange( view, false );
        }
    }


    private final TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        // Runs after every edit, including setText calls made by this class. The clear button
        // therefore shows only while the field has text, and the presenter re-validates each
        // change.
        @Override
        public void afterTextChanged( Editable editable ) {
            mClearEmailButton.setVisibility( editable.length() > 0 ? View.VISIBLE : View.GONE );
            mUserActions.validateEmail( editable.toString() );
        }
    };
    private final TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        // Works like the email watcher: the clear button follows the text length and the presenter
        // validates each change.
        @Override
        public void afterTextChanged( Editable editable ) {
            mClearPasswordButton.setVisibility( editable.length() > 0 ? View.VISIBLE : View.GONE );
            mUserActions.validatePassword( editable.toString() );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) { //NOPMD
        super.onCreate( savedInstanceState );
        setContentView( R.layout.login_layout );

        mEmailField = findViewById( R.id.et_login_email );
        mEmailField.setOnFocusChangeListener( mOnFocusChange );
        mEmailField.addTextChangedListener( mEmailTextWatcher );
        mClearEmailButton = findViewById( R.id.ib_login_delete_query );
        mClearEmailButton.setOnClickListener( mOnClick );

        mPasswordField = findViewById( R.id.et_login_password );
        mPasswordField.setOnFocusChangeListener( mOnFocusChange );
        mPasswordField.addTextChangedListener( mPasswordTextWatcher );
        // Any editor action, such as the keyboard's done key, pushes the password, hides the
        // keyboard and starts a login. Returning true consumes the action.
        mPasswordField.setOnEditorActionListener( ( textView, actionId, event ) -> {
            mUserActions.enterPassword( mPasswordField.getText().toString() );
            UIUtils.hideKeyboard( LoginActivity.this, getCurrentFocus() );
            mUserActions.loginButtonClicked();
            return true;
        } );
        mClearPasswordButton = findViewById( R.id.ib_password_delete_query );
        mClearPasswordButton.setOnClickListener( mOnClick );

        TextView forgotPasswordHyperlink = findViewById( R.id.tv_forgot_password );
        forgotPasswordHyperlink.setOnClickListener( mOnClick );

        TextView yourInformationAndPrivacyHyperlink = findViewById( R.id.tv_your_information );
        yourInformationAndPrivacyHyperlink.setOnClickListener( mOnClick );

        mLoginButton = findViewById( R.id.btn_login_login );
        mLoginButton.setOnClickListener( mOnClick );

        mCreateAccountButton = findViewById( R.id.btn_login_create );
        mCreateAccountButton.setOnClickListener( mOnClick );

        mLoginEntryGroup = findViewById( R.id.vg_logging );
        mLoginProgressGroup = findViewById( R.id.vg_login_in_progress_group );

        // The launcher passes AccountManager's response callback under this key.
        // onRequestContinued tells the waiting caller that the request is still in progress while
        // the user types.
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra( "accountAuthenticatorResponse" );

        if ( null != mAccountAuthenticatorResponse ) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        //Allows to dismiss the keyboard by tapping outside the input fields
        findViewById( R.id.fl_login ).setOnClickListener( v -> handleFocus() );

        // The presenter must exist before getAccountFromIntent runs: its setText calls fire the
        // text watchers, and those call mUserActions.
        mUserActions = new LoginPresenter( this, this );

        getAccountFromIntent();

        // Saved state reaches the presenter after the intent values, so on recreation it is
        // applied last.
        mUserActions.restoreInstanceState( savedInstanceState );
    }

    /**
     * Prefills from the launch extras. A non-empty name or password goes into its field and to the
     * presenter, while a non-empty account type or token type goes to the presenter only. Empty or
     * missing values are skipped and leave the presenter unchanged for that value.
     */
    private void getAccountFromIntent() {
        Bundle extras = getIntent().getExtras();
        if ( null != extras ) {
            String accountName = extras.getString( ARG_ACCOUNT_NAME );
            String accountPassword = extras.getString( ARG_ACCOUNT_PASSWORD );

            if ( !TextUtils.isEmpty( accountName ) ) {
                mEmailField.setText( accountName );
                mUserActions.enterEmail( accountName );
            }
            if ( !TextUtils.isEmpty( accountPassword ) ) {
                mPasswordField.setText( accountPassword );
                mUserActions.enterPassword( accountPassword );
            }

            String accountType = getIntent().getStringExtra( ARG_ACCOUNT_TYPE );
            if ( !TextUtils.isEmpty( accountType ) ) {
                mUserActions.setAccountType( accountType );
            }

            String authTokenType = getIntent().getStringExtra( ARG_AUTH_TOKEN_TYPE );
            if ( !TextUtils.isEmpty( authTokenType ) ) {
                mUserActions.setAuthTokenType( authTokenType );
                Logger.d( "LoginActivity.getAccountFromIntent() -> Login requested for token type: " + authTokenType );
            }
        }
    }

    /**
     * Called by the presenter with the login outcome. authTokenType must not be null, because
     * equals is called on it.
     */
    @Override
    public void setAuthenticatorResult( String accountType, String userName, String userPass, String authToken, String authTokenType ) {

        if (authTokenType.equals("NavCloud")) {
            try {
                // For this token type, authToken holds a serialized OAuth object. Its token
                // identifier and principal identifier are stored in encrypted preferences, and the
                // principal identifier starts analytics. If decoding fails, the error is only
                // logged and the account is still saved below.
                OAuth authCredentials = (OAuth) StringSerializer.fromString(authToken);

                String tokenIdentifier = authCredentials.getToken().getIdentifier();

                MyDriveEncryption.storeAccountPassword( this, userPass );

                Preferences.storeStringPreferenceSimpleEncryption( this, "NavCloud", tokenIdentifier );
                Preferences.storeStringPreferenceSimpleEncryption( this, "NavCloudIdentifier",authCredentials.getPrincipalIdentifier() ) ;
                analyticsManager.initAnalytics(authCredentials.getPrincipalIdentifier());
            } catch (IOException | ClassNotFoundException e) {
                Logger.d("Failed to cast OAuth credentials to save token - " + e.getMessage());
            }

        }

        // This bundle becomes both the activity result and, through mResultBundle, the answer that
        // finish sends to the authenticator response.
        Bundle data = new Bundle();
        data.putString( AccountManager.KEY_ACCOUNT_NAME, userName );
        data.putString( AccountManager.KEY_PASSWORD, userPass );
        data.putString( AccountManager.KEY_ACCOUNT_TYPE, accountType );
        data.putString( AccountManager.KEY_AUTHTOKEN, authToken );

        // Account equality uses name and type, so the contains check below finds an existing
        // account with the same user name and type.
        final Account account = new Account( userName, accountType );
        AccountManager accountManager = AccountManager.get( getApplicationContext() );
        // The account stores the encrypted form of the password, while the result bundle above
        // carries the password as given.
        String encryptedPassword = MyDriveEncryption.getEncryptedPassword( this, userPass );
        // A new account is added when the caller asks for it or this account does not exist yet.
        // Otherwise only the password is updated, and the new token is not stored on the account.
        if ( getIntent().getBooleanExtra( ARG_IS_ADDING_NEW_ACCOUNT, false ) ||
                !Arrays.asList( accountManager.getAccountsByType( accountType ) ).contains( account ) ) {
            Logger.d( "finishLogin > addAccountExplicitly for token type - " + authTokenType );
            accountManager.addAccountExplicitly( account, encryptedPassword, null );

            accountManager.setAuthToken( account, authTokenType,authToken );
        } else {
            Logger.d( "finishLogin > setPassword for token type " + authTokenType );
            accountManager.setPassword( account, encryptedPassword );
        }
        // Setting this marks the login as successful, so a later finish reports the result instead
        // of cancelling.
        mResultBundle = data;

        Intent intent = new Intent();
        intent.putExtras( data );

        // This only sets the result. The screen stays open until finish is called, for example
        // through dismiss.
        setResult( RESULT_OK, intent );
    }

    @Override
    public void finish() {
        if ( null != mAccountAuthenticatorResponse ) {
            // send the result bundle back if set, otherwise send an error.

            if ( mResultBundle != null ) {
                mAccountAuthenticatorResponse.onResult( mResultBundle );
            } else {
                mAccountAuthenticatorResponse.onError( AccountManager.ERROR_CODE_CANCELED, "canceled" );
            }

            // Cleared so that a second finish call does not answer the same request again.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
        // Passing zero for both resources turns off the closing animation.
        overridePendingTransition( 0, 0 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Without a result intent, for example when the started screen sets none, the fields are
        // left as they were.
        if ( data == null ) {
            return;
        }

        // Missing extras become empty strings, so the fields and the presenter are reset rather
        // than keeping old values. This step runs for any request code and result code.
        String accountName = data.getStringExtra( ARG_ACCOUNT_NAME );
        if ( accountName == null ) {
            accountName = "";
        }

        String accountPassword = "";
        if ( data.getStringExtra( ARG_ACCOUNT_PASSWORD ) != null ) {
            accountPassword = data.getStringExtra( ARG_ACCOUNT_PASSWORD );
        }

        mEmailField.setText( accountName );
        mPasswordField.setText( accountPassword );

        mUserActions.enterEmail( accountName );
        mUserActions.enterPassword( accountPassword );

        // Only a successful return from the creation screen tells the presenter that a new account
        // exists; the fields were refilled in either case.
        if ( requestCode == CREATE_ACCOUNT_CODE && resultCode == RESULT_OK ) {
            mUserActions.createdAccountReceived();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the activity's own pause work, and it resumes only after
        // super.onResume.
        mUserActions.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // The bundle the presenter returns replaces outState before it reaches super, so whatever
        // the presenter adds is saved along with the view state.
        outState = mUserActions.saveInstanceState( outState );
        super.onSaveInstanceState( outState );
    }

    @Override
    public void enableLoginButton() {
        mLoginButton.setEnabled( true );
    }

    @Override
    public void disableLoginButton() {
        mLoginButton.setEnabled( false );
    }

    @Override
    public void enableCreateAccountButton() {
        mCreateAccountButton.setEnabled( true );
    }

    @Override
    public void disableCreateAccountButton() {
        mCreateAccountButton.setEnabled( false );
    }

    @Override
    public void showLoggingIn() {
        mLoginEntryGroup.setVisibility( View.GONE );
        mLoginProgressGroup.setVisibility( View.VISIBLE );
    }

    @Override
    public void showLoginEntry() {
        mLoginEntryGroup.setVisibility( View.VISIBLE );
        mLoginProgressGroup.setVisibility( View.GONE );
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void setEmailError() {
        // setError with no argument marks the field, and the message itself appears in a dialog.
        mEmailField.setError();
        showDialog( R.string.tt_mobile_error4, R.string.tt_mobile_button_ok );
    }

    @Override
    public void clearEmailError() {
        mEmailField.setError( null );
    }

    @Override
    public void setPasswordError() {
        mPasswordField.setError();
        showDialog( R.string.tt_mobile_error6, R.string.tt_mobile_button_ok );
    }

    @Override
    public void clearPasswordError() {
        mPasswordField.clearError();
    }

    /**
     * Sends the typed credentials and account type to the creation screen. Its result comes back
     * to onActivityResult under CREATE_ACCOUNT_CODE.
     */
    @Override
    public void goToCreateAccountScreen( String userName, String userPassword, String accountType ) {
        Intent createAccountIntent = new Intent( this, CreateAccountActivity.class );
        createAccountIntent.putExtra( ARG_ACCOUNT_NAME, userName );
        createAccountIntent.putExtra( ARG_ACCOUNT_PASSWORD, userPassword );
        createAccountIntent.putExtra( ARG_ACCOUNT_TYPE, accountType );
        startActivityForResult( createAccountIntent, CREATE_ACCOUNT_CODE );
    }

    @Override
    public void showUnableToLogin( int errorCode ) {
        // The codes are the contract's constants. Any other code gets the generic failure message.
        // The update case shows a two-button dialog.
        switch ( errorCode ) {
            case REASON_NO_INTERNET:
                showDialog( R.string.tt_mobile_error_title, R.string.tt_mobile_error1, R.string.tt_mobile_alert_dialog_button_ok );
                break;
            case INVALID_EMAIL_OR_PASSWORD:
                showDialog( R.string.tt_mobile_error_title, R.string.tt_mobile_error8, R.string.tt_mobile_alert_dialog_button_ok );
                break;
            case TOMTOM_SERVER_ERROR:
                showDialog( R.string.tt_mobile_error_title, R.string.tt_mobile_error2, R.string.tt_mobile_alert_dialog_button_ok );
                break;
            case TOMTOM_UPDATE_ERROR:
                showUpdateDialog( R.string.tt_mobile_error_title, R.string.tt_mobile_error17, R.string.tt_mobile_alert_update, R.string.tt_mobile_cancel );
                break;
            default:
                showDialog( R.string.tt_mobile_error_title, R.string.tt_mobile_error10, R.string.tt_mobile_alert_dialog_button_ok );
        }
    }

    @Override
    public void openInformationAndPrivacyScreen() {
        // Opens the screen through an implicit intent with a custom action, so it is handled by
        // whichever activity declares that action.
        Intent informationAndPrivacyIntent = new Intent( "com.obsatro.mydrive.intent.action.SHOW_INFORMATION_AND_PRIVACY_SCREEN" );
        startActivity( informationAndPrivacyIntent );
    }

    @Override
    public void clearEmailField() {
        // Setting empty text also runs the email watcher, which validates the empty value with the
        // presenter.
        mEmailField.setText( "" );
        mClearEmailButton.setVisibility( View.GONE );
    }

    @Override
    public void clearPasswordField() {
        mPasswordField.setText( "" );
        mClearPasswordButton.setVisibility( View.GONE );
    }

    /**
     * commitAllowingStateLoss lets this dialog be added even after instance state has been saved;
     * a dialog added then is not restored on recreation.
     */
    private void showDialog( int title, int message ) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( title, message );
        alertDialogFragment.setCancelable( true );
        getSupportFragmentManager()
                .beginTransaction()
                .add( alertDialogFragment, null )
                .commitAllowingStateLoss();
    }

    /**
     * Uses DialogFragment.show, which commits its transaction normally.
     */
    private void showDialog( int title, int message, int button ) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( title, message, button );
        alertDialogFragment.show( getSupportFragmentManager(), null );
    }

    private void showUpdateDialog( int title, int message, int yes, int no ) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( title, message, yes, no );
        alertDialogFragment.show( getSupportFragmentManager(), null );
    }
}
