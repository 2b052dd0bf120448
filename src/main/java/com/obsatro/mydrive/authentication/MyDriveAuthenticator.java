package com.obsatro.mydrive.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.model.InvalidCredentialsException;
import com.obsatro.mydrive.authentication.model.TTServicesServerErrorException;
import com.obsatro.mydrive.authentication.model.TTUpdateServicesServerErrorException;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.connections.connection.CustomTrustManager;
import com.obsatro.navcloud.client.CredentialException;

import java.io.IOException;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * My Drive account authenticator, which handles calls from the Android Account Manager. It tries to obtain an
 * authentication token using the stored credentials; if that is not possible, it asks the user to log in through
 * {@link LoginActivity}.
 */
public class MyDriveAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Label the Account Manager shows for the NavCloud token type. getAuthTokenLabel returns it.
     */
    private static final String AUTH_TOKEN_TYPE_NAVCLOUD_LABEL = "NavCloud access to a MyDriveApp account";

    /**
     * This is the only token type this authenticator issues. getAuthToken answers any other type
     * with ERROR_CODE_BAD_ARGUMENTS, and login throws for it.
     */
    public static final String AUTH_TOKEN_TYPE_NAVCLOUD = "NavCloud";

    @NonNull
    private final Context mContext;

    /**
     * Loads or creates the credential keys up front. Later MyDriveEncryption calls repeat the
     * check but skip the work once the random key is loaded.
     */
    MyDriveAuthenticator(@NonNull final Context context) {
        super(context);
        mContext = context;
        MyDriveEncryption.initializeEncryptionIfNeeded(context);
    }

    @Override
    public Bundle addAccount(@Nullable final AccountAuthenticatorResponse response,
                             @Nullable final String type,
                             @Nullable final String authTokenType,
                             @Nullable final String[] requiredFeatures,
                             @Nullable final Bundle options) throws NetworkErrorException {
        Logger.d("addAccount");

        // Only the account type is checked. The authTokenType argument is ignored, and a new
        // account is always set up for AUTH_TOKEN_TYPE_NAVCLOUD.
        if (TextUtils.isEmpty(type)) {
            Logger.d("impossible to add an account without account type or authentication token type");
            return null;
        }

        // Ask the user to log in for the new account
        return requestUserLogin(response, type, AUTH_TOKEN_TYPE_NAVCLOUD, true, null);
    }

    /**
     * Asks the user for credentials, like user and password, when the stored credentials cannot be used.
     *
     * @param response response object to send when log in is done
     * @param type type of account the user is logging in to
     * @param authTokenType auth token type requested for the account
     *
     * @return a bundle with the login activity intent as a parcelable
     */
    @NonNull
    private Bundle requestUserLogin(
            @Nullable final AccountAuthenticatorResponse response,
            @NonNull final String type,
            @NonNull final String authTokenType,
            final boolean addingNewAccount,
            @Nullable final Account account) {
        // The extra keys are literal strings, so whatever reads this intent has to use exactly
        // these names.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("account type", type);
        intent.putExtra("authentication token type", authTokenType);
        // An existing account wins. "adding new account" is set only when no account is given, so
        // the two extras never appear together.
        if (account != null) {
            intent.putExtra("account name", account.name);
        } else if (addingNewAccount) {
            intent.putExtra("adding new account", true);
        }
        // Returning KEY_INTENT instead of a token makes the Account Manager start the login
        // activity. The response object in the intent is what carries the result back.
        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(@NonNull final AccountAuthenticatorResponse response,
                               @NonNull final Account account,
                               @NonNull final String authTokenType,
                               @Nullable final Bundle options) throws NetworkErrorException {

        Logger.d("getAuthToken() called with: response = [" + response + "], account = [" + account + "], authTokenType = [" + authTokenType + "], "
                + "options = [" + options + "]");

        // If the caller requested an authToken type we don't support, then return an error
        if (!AUTH_TOKEN_TYPE_NAVCLOUD.equals(authTokenType)) {
            // The token type is checked before the account, so an unsupported type is reported
            // even when the account is also null.
            Logger.e("Caller has requested unsupported authtoken - " + authTokenType);
            final Bundle result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "The received authentication token type is not recognized");
            return result;
        }

        // The account is annotated non-null but is still checked. A null account gets the same
        // bad-arguments code as an unsupported type.
        if (account == null) {
            final Bundle result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "The requested account is null");
            return result;
        }

        final AccountManager am = AccountManager.get(mContext);

        // A cached token is returned without contacting the server. Only a missing or empty token
        // leads to a login with the stored password.
        String authToken = am.peekAuthToken(account, authTokenType);
        // Only whether a token exists is logged, never its value.
        Logger.d("> AccountManager.peekAuthToken returned: " + ((authToken != null) ? "<token>" : "null"));

        // Try to get authToken using existing credentials
        if (TextUtils.isEmpty(authToken)) {
            // This is null when no key could be loaded, no password is stored, or the password
            // fails to decrypt. Every such case falls through to the user login below.
            final String password = MyDriveEncryption.getDecryptedPassword(mContext, account, am);
            if (password != null) {
                Logger.d("> re-authenticating with the existing password for token type: " + authTokenType);
                try {
                    // The serialized login result is used directly as the auth token.
                    authToken = login(mContext, account.name, password, authTokenType);
                } catch (CredentialException | InvalidCredentialsException e) { // NOPMD
                    // If the credentials are invalid, or just now not valid we need to ask the user for credentials. Do so in the code below
                } catch (IOException
                        | KeyManagementException
                        | TTServicesServerErrorException
                        | CertificateException
                        | NoSuchAlgorithmException
                        | CustomTrustManager.TrustManagerInitializationException
                        | TTUpdateServicesServerErrorException e) {
                    // Some error happened this means that this is not the right place to ask the user for credentials
                    return processException(e);
                }
            } else {
                Logger.d("> re-authenticating with the existing password failed: password empty or impossible to decrypt password");
            }
        }

        // The token is either the cached one or a fresh login result. Both are returned with the
        // account name and type alongside KEY_AUTHTOKEN.
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);

            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // Reached when the stored credentials were absent, undecryptable or rejected. The account
        // is passed so the login screen is filled in for that account name.
        return requestUserLogin(response, account.type, authTokenType, false, account);

    }

    @NonNull
    private static Bundle processException(@NonNull final Exception e) {
        Logger.d("> re-authenticating failed:" + e);
        final Bundle result = new Bundle();
        // getMessage() may be null, so KEY_ERROR_MESSAGE may be null too.
        result.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
        if (e instanceof TTServicesServerErrorException || e instanceof ConnectException || e instanceof IOException) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
        } else {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST);
       }
        Logger.d("> re-authenticating failed");
        return result;
    }

    @Override
    public String getAuthTokenLabel(@NonNull final String authTokenType) {
        if (AUTH_TOKEN_TYPE_NAVCLOUD.equals(authTokenType)) {
            return AUTH_TOKEN_TYPE_NAVCLOUD_LABEL;
        }
        // Unknown types still get a label. For example, "Foo" gives "Foo (Label)".
        return authTokenType + " (Label)";
    }

    /**
     * Logs in with the given credentials and returns the serialized login result.
     *
     * @performs request to the server
     * @param context android context
     * @param username username used to login
     * @param password password used to login
     * @param authtokenType type of authentication; only {@link #AUTH_TOKEN_TYPE_NAVCLOUD} is supported
     *
     * @return the serialized login result
     *
     * @throws IOException see {@link NavCloudServerAuthenticator#login(String, String)}
     * @throws CredentialException see {@link NavCloudServerAuthenticator#login(String, String)}
     * @throws RuntimeException in case of unknown authTokenType
     */
    @Nullable
    private static String login(@NonNull final Context context,
                                @NonNull final String username,
                                @NonNull final String password,
                                @NonNull final String authtokenType)
            throws CredentialException,
                   IOException,
                   CustomTrustManager.TrustManagerInitializationException,
                   NoSuchAlgorithmException,
                   TTServicesServerErrorException,
                   KeyManagementException,
                   InvalidCredentialsException,
                   TTUpdateServicesServerErrorException,
                   CertificateException {
        // Authentication type-dependent API call
        if (AUTH_TOKEN_TYPE_NAVCLOUD.equals(authtokenType)) {
            // getAuthToken filters the token type first, so from there the RuntimeException branch
            // is never reached.
            return NavCloudServerAuthenticator.login(username, password);
        } else {
            throw new RuntimeException("invalid authTokenType");
        }
    }

    @Nullable
    @Override
    public Bundle editProperties(@Nullable final AccountAuthenticatorResponse response,
                                 @Nullable final String accountType) {
        // editProperties and the overrides below all return null, so no result bundle is produced
        // for these requests.
        return null;
    }

    @Nullable
    @Override
    public Bundle updateCredentials(@Nullable final AccountAuthenticatorResponse response,
                                    @Nullable final Account account,
                                    @Nullable final String authTokenType,
                                    @Nullable final Bundle options) throws NetworkErrorException {
        return null;
    }
    @Override
    public Bundle confirmCredentials(@Nullable final AccountAuthenticatorResponse response,
                                     @Nullable final Account account, @Nullable final Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(@Nullable final AccountAuthenticatorResponse response,
                              @Nullable final Account account, @Nullable final String[] features)
            throws NetworkErrorException {
        return null;
    }

}
