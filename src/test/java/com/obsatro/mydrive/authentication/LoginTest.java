/*
 * Drives LoginActivity under Robolectric the way the account authenticator opens it, and checks
 * what a sign-in leaves behind. newAccount first creates a fresh account through
 * AuthenticatorManager against the servers StubServers starts. login then builds the activity with
 * the add-account extras and clicks the login button, and await pumps the main looper until the
 * result shows. The last two tests skip the screen and call AuthenticationManager.logon directly
 * against a local MockWebServer, to check a bare 400 reply and retries after dropped connections.
 */
package com.obsatro.mydrive.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.navcloud.client.CredentialException;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.iam.AuthenticationManager;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The login screen, as the authenticator opens it: e-mail and password against the sign-in
 * stand-in; the account and its NavCloud token land in the AccountManager, a wrong password shows
 * the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountsTestApp.class)
public class LoginTest {

    /**
     * Polls the condition up to 200 times, idling the main looper and sleeping 25 ms between
     * checks, so the wait lasts about 5 seconds at most. The final assertTrue fails the test if
     * the condition never turned true.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            // Robolectric runs tasks posted to the main looper only when the looper is idled, so
            // callbacks the sign-in posts back would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * The nanoTime suffix gives each call a new e-mail, so no test reuses an account another one
     * made. The password "secret1" here is the one the login tests type.
     */
    private static String newAccount() throws Exception {
        StubServers.start();
        String email = "login" + System.nanoTime() + "@example.com";
        // The create-account cache is cleared before and after the blocking call, so this call and
        // any later one each go through getCreateAccountObservable afresh rather than sharing its
        // cached result.
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(RuntimeEnvironment.getApplication(),
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        return email;
    }

    /**
     * The extras mark the screen as adding a new account of AuthenticatorService.ACCOUNT_TYPE,
     * with token type "NavCloud" and the name and password already filled in.
     */
    private static ActivityController<LoginActivity> login(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.ARG_ACCOUNT_TYPE, AuthenticatorService.ACCOUNT_TYPE)
                .putExtra(LoginActivity.ARG_AUTH_TOKEN_TYPE, "NavCloud")
                .putExtra(LoginActivity.ARG_IS_ADDING_NEW_ACCOUNT, true)
                .putExtra(LoginActivity.ARG_ACCOUNT_NAME, email)
                .putExtra(LoginActivity.ARG_ACCOUNT_PASSWORD, password);
        // setup() takes the activity through create, start and resume, so the login button exists
        // before the click. The click only starts the sign-in; callers must wait for its outcome.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        controller.get().findViewById(R.id.btn_login_login).performClick();
        return controller;
    }

    @Test
    public void loginStoresAccountAndToken() throws Exception {
        String email = newAccount();
        ActivityController<LoginActivity> controller = login(email, "secret1");
        // The activity finishing is the signal that sign-in succeeded.
        await(() -> controller.get().isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(AuthenticatorService.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(email, accounts[0].name);
        // The stored auth token is a serialized OAuth object, which StringSerializer.fromString
        // turns back into one.
        String token = accountManager.peekAuthToken(accounts[0], "NavCloud");
        OAuth oAuth = (OAuth) StringSerializer.fromString(token);
        assertEquals(email, oAuth.getUsername());
        // The password is checked in two places: the app-wide value and the one decrypted from the
        // account itself.
        assertEquals("secret1", MyDriveEncryption.getAccountPassword(context));
        assertEquals("secret1", MyDriveEncryption.getDecryptedPassword(context, accounts[0], accountManager));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        String email = newAccount();
        ActivityController<LoginActivity> controller = login(email, "wrong11");
        // The error dialog is added asynchronously, so the test waits until any fragment is an
        // AlertDialogFragment.
        await(() -> controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlertDialogFragment));
        // Taking fragment 0 assumes the dialog is the only fragment on the screen.
        Fragment dialog = controller.get().getSupportFragmentManager().getFragments().get(0);
        // Idling again lets the dialog build its views before its message view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ((AlertDialogFragment) dialog).getDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(controller.get().getString(R.string.tt_mobile_error8), message.getText().toString());
        // A failed sign-in must leave no account of this type behind.
        assertEquals(0, AccountManager.get(controller.get()).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE).length);
    }

    @Test(expected = CredentialException.class)
    public void wrongPasswordWithoutErrorBodyIsACredentialError() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // A 400 reply with no body must still be reported as CredentialException. The expected
            // exception escapes the try-with-resources, which shuts the server first.
            server.enqueue(new MockResponse().setResponseCode(400));
            new AuthenticationManager(server.url("/v2/oauth2/access_token").url(),
                    server.url("/v2/oauth2/tokeninfo").url(), "client", "secret")
                    .logon("someone@example.com", "wrong11");
        }
    }

    @Test
    public void signInIsRetriedAfterADroppedConnection() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Two drops: HttpURLConnection itself sends a request again once.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
            // Only one response is queued per request, so after the two drops the third request
            // gets the token reply.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
            // The access-token reply carries both an access and a refresh token; logon then asks
            // tokeninfo, which gets the next queued reply.
            server.enqueue(new MockResponse().setBody("{\"access_token\":\"a\",\"refresh_token\":\"r\"}"));
            server.enqueue(new MockResponse().setBody("{\"ID\":\"user1\"}"));
            OAuth oAuth = new AuthenticationManager(server.url("/v2/oauth2/access_token").url(),
                    server.url("/v2/oauth2/tokeninfo").url(), "client", "secret")
                    .logon("someone@example.com", "secret1");
            // The username comes from the e-mail passed to logon, not from the "user1" ID that
            // tokeninfo returns.
            assertEquals("someone@example.com", oAuth.getUsername());
        }
    }
}
