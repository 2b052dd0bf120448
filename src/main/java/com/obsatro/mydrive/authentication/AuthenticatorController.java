/*
 * Gets auth tokens for the app's account type through Android AccountManager, wrapping each
 * asynchronous AccountManager step in an RxJava Observable that emits at most once and then
 * completes or errors. getAuthToken picks a path by how many accounts exist. With none, it creates
 * an account, either through the authenticator's addAccount flow or directly from supplied
 * credentials, and then fetches its token; with one, it fetches that account's token; with
 * several, it removes them all first. processReceivedToken turns the result bundle into
 * AuthenticationCredentials and stores values from the deserialized OAuth token in preferences,
 * which removeAccounts clears again before deleting accounts.
 */
package com.obsatro.mydrive.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.model.AuthenticationCredentials;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.navcloud.client.domain.OAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class AuthenticatorController {

    private AuthenticatorController() {
    }

    /**
     * Looks up the stored account whose name equals the credentials' user name ignoring case; for
     * example, "Driver@Mail" matches a stored "driver@mail". The accountType parameter is passed
     * wherever AccountManager expects a token type.
     */
    public static Observable<AuthenticationCredentials> getAuthTokenAfterInvalidation(final Activity activity, final String accountType,
                                                                                      final AuthenticationCredentials credentials) {
        Logger.d("getAuthTokenAfterInvalidation");
        final AccountManager accountManager = AccountManager.get(activity.getApplicationContext());

        Account account = null;
        if (credentials != null && credentials.getUserName() != null) {
            Account[] accounts = accountManager.getAccountsByType(AuthenticatorService.ACCOUNT_TYPE);
            for (Account a : accounts) {
                if (a.name.equalsIgnoreCase(credentials.getUserName())) {
                    account = a;
                    break;
                }
            }
        }
        // If there is no match, or the credentials or user name are null, it falls back to
        // getAuthToken with null credentials. So if no account exists yet, one is created through
        // addAccount rather than from these credentials.
        if (account == null) {
            return getAuthToken(activity, accountType, null);
        } else {
            // The cached token is invalidated first so that the following getAuthToken cannot
            // return it and must ask the authenticator for a new one.
            final String cachedToken = accountManager.peekAuthToken(account, accountType);
            if (cachedToken != null) {
                accountManager.invalidateAuthToken(AuthenticatorService.ACCOUNT_TYPE, cachedToken);
            }
            return getExistingAccountAuthToken(accountManager, activity, account, accountType);
        }
    }

    /**
     * In the several-accounts case, account removal happens as soon as this method is called, not
     * on subscription. Account creation and token requests run only once the returned Observable
     * is subscribed.
     */
    public static Observable<AuthenticationCredentials> getAuthToken(final Activity activity, final String accountType,
                                                        final AuthenticationCredentials credentials) {
        final AccountManager accountManager = AccountManager.get(activity.getApplicationContext());

        final Account[] availableAccounts = accountManager.getAccountsByType(AuthenticatorService.ACCOUNT_TYPE);
        final int numberOfAccounts = availableAccounts.length;

        final Observable<AuthenticationCredentials> authenticationObservable;
        // Example: three stored accounts reach the default branch, which removes all of them, also
        // clearing the stored preferences and sensitive data, and then proceeds as with zero
        // accounts.
        switch (numberOfAccounts) {
            case 0:
                Logger.d("Requesting a new token for a new account");
                authenticationObservable = getAuthTokenForNewAccount(activity, accountType, credentials, accountManager);
                break;
            case 1:
                Logger.d("Requesting token from existing account for token type:" + accountType);
                authenticationObservable = getExistingAccountAuthToken(accountManager, activity, availableAccounts[0], accountType);
                break;
            default:
                Logger.d("Deleting multiple accounts to request token from new account");
                removeAllAccounts(activity.getApplicationContext(), AuthenticatorService.ACCOUNT_TYPE);
                authenticationObservable = getAuthTokenForNewAccount(activity, accountType, credentials, accountManager);
        }
        return authenticationObservable;
    }

    private static Observable<AuthenticationCredentials> getAuthTokenForNewAccount(final Activity activity, final String accountType,
                                                                                   final AuthenticationCredentials credentials,
                                                                                   final AccountManager accountManager) {
        // flatMap feeds the created account into the token request, so the token is requested only
        // after the new account is emitted; an error during creation skips the request.
        return addNewAccount(accountManager, activity, accountType, credentials)
                .flatMap(account -> getExistingAccountAuthToken(accountManager, activity, account, accountType));
    }

    private static Observable<Account> addNewAccount(final AccountManager accountManager, final Activity activity,
                                                     final String accountType, final AuthenticationCredentials credentials) {
        // Observable.create defers the work until subscription and hands the emitter to the
        // overload below.
        return Observable.create(emitter -> AuthenticatorController.addNewAccount(accountManager, activity, accountType, credentials, emitter));
    }

    private static void addNewAccount(final AccountManager accountManager, final Activity activity, final String accountType,
                                      final AuthenticationCredentials credentials, final ObservableEmitter<Account> emitter) {
        Logger.d("Adding new account from Controller");
        // A null or empty user name or password leads to addAccount with the activity, letting the
        // authenticator drive account entry. Its callback runs on the main thread because the
        // handler is null, and it completes the emitter.
        if (credentials == null || TextUtils.isEmpty(credentials.getUserName()) || TextUtils.isEmpty(credentials.getPassword())) {
            Logger.d("Adding new account with addAccount");
            accountManager.addAccount(AuthenticatorService.ACCOUNT_TYPE, accountType, null, null, activity,
                    accountManagerFuture -> processNewAccount(emitter, accountManagerFuture), null);
        } else {
            // With full credentials, the password is encrypted by the encryption helper before
            // being stored as the account password.
            addNewAccountExplicitlyWithCredentials(accountManager, credentials.getUserName(),
                    MyDriveEncryption.getEncryptedPassword(activity.getApplicationContext(), credentials.getPassword()),
                    emitter);
        }
    }

    private static void addNewAccountExplicitlyWithCredentials(final AccountManager accountManager, final String userName,
                                                               final String password, final ObservableEmitter<Account> emitter) {
        Logger.d("Adding new account reusing credentials with addAccountExplicitly");
        final Account account = new Account(userName, AuthenticatorService.ACCOUNT_TYPE);
        // The account is emitted right after addAccountExplicitly, synchronously within
        // subscription.
        accountManager.addAccountExplicitly(account, password, null);
        emitter.onNext(account);
        emitter.onComplete();
    }

    private static void processNewAccount(final ObservableEmitter<Account> emitter,
                                          final AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            // Inside the callback the request has finished, so getResult returns at once or throws
            // one of the failures caught below.
            final Bundle result = accountManagerFuture.getResult();
            // If the subscriber has disposed in the meantime, the result is dropped.
            if (!emitter.isDisposed()) {
                final String accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                final String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);

                final Account account = new Account(accountName, accountType);
                Logger.d("Account was created");
                emitter.onNext(account);
                emitter.onComplete();
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            Logger.e("processNewAccount(): accountManager.addAccount failed to create a new account in the system:" + e);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    private static Observable<AuthenticationCredentials> getExistingAccountAuthToken(final AccountManager accountManager, final Activity activity,
                                                         final Account account, final String accountType) {
        return Observable.create(emitter -> {
            // A subscriber disposed before this runs never triggers the token request.
            if (!emitter.isDisposed()) {
                AuthenticatorController.getExistingAccountAuthToken(accountManager, activity, account, accountType, emitter);
            }
        });
    }

    private static void getExistingAccountAuthToken(final AccountManager accountManager, final Activity activity, final Account account,
                                                    final String accountType, final ObservableEmitter<AuthenticationCredentials> emitter) {
        Logger.d("getExistingAccountAuthToken");
        try {
            // Passing the activity lets AccountManager start the authenticator's own prompt when
            // the token needs user input.
            accountManager.getAuthToken(account, accountType, null, activity,
                    accountManagerFuture -> {
                        if (!emitter.isDisposed()) {
                            processReceivedToken(emitter, accountManagerFuture, activity);
                        }
                    }, null);
        } catch (IllegalArgumentException e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    private static void processReceivedToken(final ObservableEmitter<AuthenticationCredentials> sourceEmitter,
                                             final AccountManagerFuture<Bundle> accountManagerFuture, final Context context) {
        try {
            Logger.d("processReceivedToken() called with: sourceEmitter = [" + sourceEmitter + "], accountManagerFuture = [" + accountManagerFuture +
                    "] - Getting bundle from getAuthToken()");
            final Bundle result = accountManagerFuture.getResult();
            if (!sourceEmitter.isDisposed()) {
                final String userName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                final String password = result.getString(AccountManager.KEY_PASSWORD);
                final String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                Logger.d(token != null ? "SUCCESS!" : "FAIL");
                try {
                    // The token string holds a serialized OAuth object. Its token identifier and
                    // principal identifier are stored with simple encryption under the keys that
                    // removeAccounts clears. A failed deserialization is only logged, and the
                    // credentials are still emitted.
                    OAuth oAuth = (OAuth) StringSerializer.fromString(token);
                    Preferences.storeStringPreferenceSimpleEncryption(context, "NavCloud", oAuth.getToken().getIdentifier());
                    Preferences.storeStringPreferenceSimpleEncryption(context, "NavCloudIdentifier", oAuth.getPrincipalIdentifier());
                } catch (IOException | ClassNotFoundException e) {
                    Logger.d("Failed to cast OAuth credentials to save token - " + e.getMessage());
                }

                // A missing account name becomes an empty string; the password and token are
                // passed on as read and may be null.
                final AuthenticationCredentials authenticationCredentials =
                        new AuthenticationCredentials(userName == null ? "" : userName, password, token);
                sourceEmitter.onNext(authenticationCredentials);
                sourceEmitter.onComplete();
            }
        } catch (IllegalArgumentException | IOException | AuthenticatorException | OperationCanceledException e) {
            Logger.e("getExistingAccountAuthToken: accountManager.getAuthToken failed to get a token from the system or login:" + e);
            sourceEmitter.onError(e);
        }
    }

    /**
     * Clears the token preferences and sensitive data and removes every account of accountType.
     */
    public static void logout(final Context context, final String accountType) {
        removeAllAccounts(context, accountType);
    }

    private static void removeAllAccounts(final Context context, final String accountType) {
        // A null name to keep matches nothing, because equalsIgnoreCase(null) returns false, so
        // every account is removed.
        removeAccounts(context, accountType, null);
    }

    /**
     * Clears the stored token preferences, cookies and sensitive data before touching any account,
     * so they are cleared even when nothing is removed. It then removes each account whose name
     * differs, ignoring case, from the one to keep. For example, keeping "B@x" among "a@x" and
     * "b@x" removes only "a@x", after which "b@x" has its password cleared.
     */
    public static void removeAccounts(final Context context, final String accountType, final String accountNameNotToBeRemoved) {
        Logger.d("removeAccounts() called with: " + "context = [" + context + "], accountType = [" + accountType + "], "
                + "username = [" + accountNameNotToBeRemoved + "]");

        Preferences.clearPreference(context, "NavCloud");
        Preferences.clearPreference(context, "NavCloudIdentifier");
        Preferences.clearPreference(context, "gor_cookies");
        MyDriveEncryption.clearSensitiveData(context);

        final AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        final Account[] accounts = accountManager.getAccountsByType(accountType);
        for (final Account account : accounts) {
            if (!account.name.equalsIgnoreCase(accountNameNotToBeRemoved)) {
                // From API 22 on, removal is synchronous; older versions use the deprecated
                // asynchronous removeAccount through the blocking helper below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(account);
                } else {
                    removeAccount(accountManager, account);
                }
            }
        }
        final Account[] remainingAccounts = accountManager.getAccountsByType(accountType);
        final int numberOfAccounts = remainingAccounts.length;
        Logger.d("removeAccounts() number of accounts left on device after removal: " + numberOfAccounts);
        if (numberOfAccounts > 0) {
            // Any remaining account has its stored password cleared. The account used is the first
            // one from the list read after removal.
            clearAccountPassword(accountManager, remainingAccounts[0]);
        }
    }

    /**
     * getResult blocks and must not run on the main thread, so it runs on a worker thread with a
     * one-second limit. join still makes the caller wait for that worker, so each removal can take
     * up to about a second. Failures are only logged.
     */
    private static void removeAccount(final AccountManager accountManager, final Account account) {
        @SuppressWarnings("deprecation") final AccountManagerFuture<Boolean>
                future = accountManager.removeAccount(account, null, null);
        Thread thread = new Thread(() -> {
            try {
                future.getResult(1, TimeUnit.SECONDS);
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                Logger.e("Failed to remove account " + account.name + " - with error " + e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Logger.e("Interrupted while removing accounts");
        }
    }

    private static void clearAccountPassword(final AccountManager accountManager, final Account account) {
        // setPassword with null clears the stored password but keeps the account.
        if (account != null) {
            accountManager.setPassword(account, null);
        }
    }

    /**
     * Returns the name only when exactly one account exists; zero or several accounts give null.
     */
    public static String getCurrentUserAccount(Context context) {
        Account[] availableAccounts = AccountManager.get(context).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE);
        return (availableAccounts.length == 1) ? availableAccounts[0].name : null;
    }
}
