/*
 * Answers AccountManager calls with a Request that is both the future handed to the caller and the
 * response handed to the authenticator. ask builds that Request and posts the authenticator call
 * to the main looper, so nothing happens until that looper runs. A Request ends once through
 * finish, which releases the latch getResult waits on and posts the caller's callback. A reply
 * carrying a login intent leaves the Request open until the login screen answers.
 */
package com.obsatro.mydrive.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays Android's AccountManager-to-authenticator hand-over for tests, where Robolectric's account
 * manager answers from its own store only. getAuthToken and addAccount, the calls the app makes, go
 * to the MyDriveAuthenticator the app's AuthenticatorService hands out, on the main thread: a token
 * it returns is stored with the account; a KEY_INTENT reply is started from the caller's activity,
 * and the AccountAuthenticatorResponse in that intent (the login screen's reply) finishes the
 * request. The callback runs on the handler or the main looper.
 */
@Implements(AccountManager.class)
public class AuthenticatorAccountManager extends ShadowAccountManager {

    /**
     * One authenticator call per AccountManager method, so getAuthToken and addAccount share the
     * same request plumbing in ask.
     */
    private interface Call {
        Bundle on(MyDriveAuthenticator authenticator, AccountAuthenticatorResponse response) throws NetworkErrorException;
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The token is also written to the shadow's store, so later reads of the account manager's
        // tokens find it.
        return ask(activity, callback, handler, (authenticator, response) -> {
            Bundle answer = authenticator.getAuthToken(response, account, authTokenType, options);
            if (answer != null && answer.getString(AccountManager.KEY_AUTHTOKEN) != null) {
                setAuthToken(account, authTokenType, answer.getString(AccountManager.KEY_AUTHTOKEN));
            }
            return answer;
        });
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return ask(activity, callback, handler, (authenticator, response) ->
                authenticator.addAccount(response, accountType, authTokenType, requiredFeatures, options));
    }

    private static AccountManagerFuture<Bundle> ask(Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler, Call call) {
        // The callback goes to the caller's handler, or to the main looper's when none is given.
        Request request = new Request(activity, callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        // The future returns unfinished. A caller blocking on getResult on the main thread before
        // the looper runs this would wait indefinitely.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A new MyDriveAuthenticator is built for each request. Its context is an
                // AuthenticatorService that Robolectric creates and runs through onCreate.
                request.onResult(call.on(new MyDriveAuthenticator(Robolectric.setupService(AuthenticatorService.class)),
                        new AccountAuthenticatorResponse(request)));
            } catch (NetworkErrorException e) {
                // NetworkErrorException maps to the network error code, which getResult later
                // throws as IOException.
                request.onError(AccountManager.ERROR_CODE_NETWORK_ERROR, e.getMessage());
            }
        });
        return request;
    }

    /** One request: its future, and the response the authenticator and its login screen answer. */
    private static final class Request implements AccountManagerFuture<Bundle>, IAccountAuthenticatorResponse {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private final CountDownLatch done = new CountDownLatch(1);
        private Bundle result;
        private Exception error;

        Request(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onResult(Bundle answer) {
            // A login intent with an activity to start it from leaves the request open. It ends
            // only when the login screen answers through the response carried in the intent.
            Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                activity.startActivity(intent);
            } else if (answer.containsKey(AccountManager.KEY_ERROR_CODE)) {
                onError(answer.getInt(AccountManager.KEY_ERROR_CODE), answer.getString(AccountManager.KEY_ERROR_MESSAGE));
            } else {
                // With no activity, an intent reply also ends up here, so the caller gets the
                // bundle holding the intent.
                finish(answer, null);
            }
        }

        /**
         * Nothing to record: the request stays open until onResult or onError.
         */
        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Error codes become the exceptions getResult declares. Canceled becomes
            // OperationCanceledException, network error becomes IOException, and any other code,
            // bad arguments included, becomes AuthenticatorException.
            finish(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message)
                    : code == AccountManager.ERROR_CODE_NETWORK_ERROR ? new IOException(message)
                    : new AuthenticatorException(message));
        }

        private void finish(Bundle answer, Exception failure) {
            // result and error are set before countDown, so a thread released from await in
            // getResult reads them.
            result = answer;
            error = failure;
            done.countDown();
            if (callback != null) {
                // The callback gets this future and reads the outcome through getResult, which no
                // longer blocks.
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Requests cannot be cancelled from the future; one ends as cancelled only through the
            // canceled error code.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // Long.MAX_VALUE milliseconds makes the wait effectively unbounded.
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // A timeout and an interrupted wait both surface as OperationCanceledException.
                if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            } else if (error instanceof IOException) {
                throw (IOException) error;
            } else if (error != null) {
                // Any other stored error was built by onError as an AuthenticatorException, so the
                // cast holds.
                throw (AuthenticatorException) error;
            }
            return result;
        }
    }
}
