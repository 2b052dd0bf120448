package com.obsatro.mydrive.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(context,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        Account account = new Account(email, AuthenticatorService.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, MyDriveEncryption.getEncryptedPassword(context, password), null);
        return account;
    }

    @Test
    public void tokenForTheStoredAccountLogsInAgain() throws Exception {
        Account account = storedAccount("secret1");
        Bundle result = new MyDriveAuthenticator(context).getAuthToken(null, account, "NavCloud", null);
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
    public void otherTokenTypesAreRefused() throws Exception {
        Bundle result = new MyDriveAuthenticator(context).getAuthToken(null,
                new Account("a@example.com", AuthenticatorService.ACCOUNT_TYPE), "Other", null);
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, result.getInt(AccountManager.KEY_ERROR_CODE));
    }
}
