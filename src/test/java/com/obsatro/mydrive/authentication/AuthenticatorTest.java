package com.obsatro.mydrive.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The account authenticator: it hands out a NavCloud token for the stored account by logging in
 * again with the stored password, and asks for the login screen when it can't; logout removes the
 * account and the stored password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountsTestApp.class)
public class AuthenticatorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountManager accountManager = AccountManager.get(context);

    private Account storedAccount(String password) throws Exception {
        StubServers.start();
        String email = "auth" + System.nanoTime() + "@example.com";
        // The cache is cleared before and after, so this creation neither reuses an earlier cached
        // result nor leaves its own for the next caller.
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(context,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        Account account = new Account(email, AuthenticatorService.ACCOUNT_TYPE);
        // The password is stored encrypted, in the form the authenticator reads back when it logs
        // in again.
        accountManager.addAccountExplicitly(account, MyDriveEncryption.getEncryptedPassword(context, password), null);
        return account;
    }

    @Test
    public void tokenForTheStoredAccountLogsInAgain() throws Exception {
        Account account = storedAccount("secret1");
        // With a null response, the outcome is read from the returned bundle.
        Bundle result = new MyDriveAuthenticator(context).getAuthToken(null, account, "NavCloud", null);
        // The token is an OAuth object that StringSerializer turned into a string.
        OAuth oAuth = (OAuth) StringSerializer.fromString(result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(account.name, oAuth.getUsername());
        assertEquals(account.name, result.getString(AccountManager.KEY_ACCOUNT_NAME));

        AuthenticatorController.logout(context, AuthenticatorService.ACCOUNT_TYPE);
        assertEquals(0, accountManager.getAccountsByType(AuthenticatorService.ACCOUNT_TYPE).length);
        assertNull(MyDriveEncryption.getAccountPassword(context));
    }

    @Test
    public void rejectedPasswordAsksForLogin() throws Exception {
        Account account = storedAccount("changed1");
        Bundle result = new MyDriveAuthenticator(context).getAuthToken(null, account, "NavCloud", null);
        Intent login = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(account.name, login.getStringExtra(LoginActivity.ARG_ACCOUNT_NAME));
        assertNull(result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void disposingATokenRequestAlsoStopsItsRetryAfterAFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Account account = storedAccount("secret1");
        // The token is fetched while the account still exists, so it can be stored later in the
        // test.
        String token = new MyDriveAuthenticator(context).getAuthToken(null, account, "NavCloud", null)
                .getString(AccountManager.KEY_AUTHTOKEN);
        AtomicBoolean signedIn = new AtomicBoolean();
        // The token request runs on the calling thread, so each step below has finished when idle
        // returns.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The account manager here answers from its own store: with no token stored and no
            // authenticator registered yet, the token request fails.
            Disposable request = MyDriveAuthenticatorController.requestTTServicesAuthentication(activity, () -> {
                signedIn.set(true);
                return null;
            }, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The failure logged out and asked again, now for a new account; then the caller
            // leaves.
            assertEquals(0, accountManager.getAccountsByType(AuthenticatorService.ACCOUNT_TYPE).length);
            // Disposing here, after the failed attempt and before its retry can get an answer, is
            // the case under test.
            request.dispose();

            // The user adds the account afterwards and its token is there.
            ShadowAccountManager accounts = shadowOf(accountManager);
            // Registering the authenticator type and re-adding the account with its token would
            // let the retry succeed if it were still subscribed. The idle below then delivers any
            // answer.
            accounts.addAuthenticator(AuthenticatorService.ACCOUNT_TYPE);
            accounts.addAccount(account);
            accountManager.setAuthToken(account, "NavCloud", token);
            shadowOf(Looper.getMainLooper()).idle();

            // signedIn staying false means disposing also ended the retry started after the
            // failure.
            assertFalse(signedIn.get());
        } finally {
            // Reset in finally so the trampoline scheduler and the cached request do not reach
            // later tests, even when an assertion fails.
            RxJavaPlugins.reset();
            MyDriveAuthenticatorController.invalidateRequestAuthenticationCaches();
        }
    }

    @Test
    public void otherTokenTypesAreRefused() throws Exception {
        // The account need not exist; the token type "Other" alone decides the refusal, reported
        // as ERROR_CODE_BAD_ARGUMENTS in the bundle.
        Bundle result = new MyDriveAuthenticator(context).getAuthToken(null,
                new Account("a@example.com", AuthenticatorService.ACCOUNT_TYPE), "Other", null);
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, result.getInt(AccountManager.KEY_ERROR_CODE));
    }
}
