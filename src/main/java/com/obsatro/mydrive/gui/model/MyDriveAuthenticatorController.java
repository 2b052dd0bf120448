/*
 * Coordinates two token requests through AuthenticatorController.getAuthToken: one for the TomTom
 * Services login and one for NavCloud. Each request is kept in a static cached Observable, so
 * concurrent callers share one request until it completes. Each callback clears the cache before
 * processing, so the next call starts a fresh request. A TomTom Services success publishes the
 * user name to a BehaviorRelay. A NavCloud success starts a NavCloud session unless one is already
 * logged in. Separately, getNewNavcloudTokenViaLogin logs in with the stored password and the
 * relay's user name, then stores the new OAuth token.
 */
package com.obsatro.mydrive.gui.model;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.authentication.MyDriveEncryption;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.model.AuthenticationCredentials;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.navcloud.client.domain.OAuth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

public class MyDriveAuthenticatorController {
  /**
   * Base of the quadratic NavCloud retry back-off: the wait is repeat × 100 × repeat ms, e.g. 100,
   * 400, then 900 ms for the first three retries.
   */
  private static final short MIN_RETRY_MS_DELAY = 100;

  /**
   * A non-null value means a request is in flight; cache() makes every subscriber share that one
   * getAuthToken run and its result.
   */
  private static Observable<AuthenticationCredentials> sRequestTTServicesAuthenticationCache = null;
  private static Observable<AuthenticationCredentials> sRequestNavCloudAuthenticationCache = null;

  /**
   * Starts as the empty string, so getUserName returns "" before any login, and new subscribers
   * receive the latest name at once.
   */
  private static final BehaviorRelay<String> sUserName = BehaviorRelay.createDefault("");


  /**
   * Requests the TomTom Services authentication token and process it.
   * Ensuring just one execution at a time. Calls for success or cancel when requested.
   * @param activity to process the authentication.
   * @param successCallable called when authentication is success.
   * @param cancelCallable called when authentication is cancelled.
   */
  public static synchronized Disposable requestTTServicesAuthentication(final Activity activity,
                                                                        final Callable<Void> successCallable,
                                                                        final Callable<Void> cancelCallable) {
    Logger.d("requestTTServicesAuthentication()");

    // The application context is captured because the error callback runs later, when the activity
    // may be gone.
    final Context applicationContext = activity.getApplicationContext();

    // reuse an ongoing authentication request if already cached.
    if (sRequestTTServicesAuthenticationCache == null) {
      // Work runs on the computation scheduler and results arrive on the main thread, so both
      // callbacks below run on the UI thread.
      sRequestTTServicesAuthenticationCache = AuthenticatorController.getAuthToken(activity, "NavCloud", null)
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .cache();
    }

    // The retry after a failure joins this composite, so disposing what is returned stops it too.
    final CompositeDisposable requestDisposables = new CompositeDisposable();
    requestDisposables.add(sRequestTTServicesAuthenticationCache
        .subscribe(authenticationCredentials -> {
              Logger.d("Received credentials with token for TomTom Services");
              // Cleared before processing, so a later call builds a new request instead of
              // replaying these cached credentials.
              invalidateTTServicesRequestAuthenticationCache();
              processTomTomServicesToken(authenticationCredentials);
              if (successCallable != null) {
                try {
                  successCallable.call();
                } catch (Exception e) {
                  Logger.e("Error calling success call in requestTTServicesAuthentication:" + e);
                }
              }
            },
            throwableError -> {
              Logger.d("requestTTServicesAuthentication->throwableError:" + throwableError);
              // Every failure logs the account out before the cancel-or-retry decision below.
              invalidateTTServicesRequestAuthenticationCache();
              AuthenticatorController.logout(applicationContext, "com.obsatro.mydrive");

              // A user cancel ends the flow with cancelCallable; any other error falls to the else
              // branch and starts a new request.
              if (throwableError instanceof OperationCanceledException) {
                if (cancelCallable != null) {
                  try {
                    cancelCallable.call();
                  } catch (Exception e) {
                    Logger.e("Error calling cancel call in requestTTServicesAuthentication:" + e);
                  }
                }
              } else {
                // The cache was cleared above, so this recursive call issues a fresh getAuthToken;
                // it repeats until a success or a cancel.
                requestDisposables.add(requestTTServicesAuthentication(activity, successCallable, cancelCallable));
              }
            }));
    return requestDisposables;
  }

  /**
   * Remove the reference for the ongoing authentication cached requests.
   * Used internally for dispose the cached request.
   */
  synchronized public static void invalidateTTServicesRequestAuthenticationCache() {
    sRequestTTServicesAuthenticationCache = null;
  }

  /**
   * Check if there is an ongoing authentication or not.
   */
  synchronized public static boolean isTTServicesRequestAuthenticationCached() {
    return (sRequestTTServicesAuthenticationCache != null);
  }

  /**
   * Receives the TomTom Services token and process accordingly.
   * @param authenticationCredentials TomTom Services token
   */
  private static void processTomTomServicesToken(AuthenticationCredentials authenticationCredentials) {
    processLoginState(authenticationCredentials);
  }

  /**
   * Retrieves the username from the token and notifies the observers.
   * @param authenticationCredentials token with the username
   */
  private static void processLoginState(AuthenticationCredentials authenticationCredentials) {
    // The user name is read from the credentials and pushed to the relay, which notifies every
    // subscriber.
    String username = authenticationCredentials.getUserName();

    sUserName.accept(username);
  }

  /**
   * Request NavCloud authentication and process it.
   */
  synchronized public static Disposable requestNavCloudAuthentication(final Activity activity,
                                                                      final @Nullable Callable<Void> successCallable,
                                                                      final @Nullable Callable<Void> cancelCallable) {

    final Context applicationContext = activity.getApplicationContext();
    // The current account name seeds the request; a null name becomes "" so the credentials object
    // always has a string.
    final String existingUserName = AuthenticatorController.getCurrentUserAccount(applicationContext);
    Logger.d("requestNavCloudAuthentication and replacing token for existingUserName: " + existingUserName);

    if (sRequestNavCloudAuthenticationCache == null) {
      final AuthenticationCredentials existingAuthenticationCredentials = new AuthenticationCredentials(
          existingUserName != null ? existingUserName : "", null, null);
      // Errors are moved to a newThread scheduler before retry, so the Thread.sleep in the
      // back-off predicate blocks that thread rather than the main thread.
      sRequestNavCloudAuthenticationCache = AuthenticatorController.getAuthToken(activity, "NavCloud", existingAuthenticationCredentials)
          .subscribeOn(Schedulers.computation())
          .observeOn(Schedulers.newThread())
            .retry(shouldRetryWithBackOffNavCloudRequest())
          .observeOn(AndroidSchedulers.mainThread())
          .cache();
    }

    return sRequestNavCloudAuthenticationCache
        .subscribe(authenticationCredentials -> {
            Logger.d("Received credentials with token for NavCloud");
            // Cleared before processing, as in the TomTom Services flow, so the next call starts a
            // new request.
            invalidateNavCloudRequestAuthenticationCache();
            try {
              processNavCloudToken(authenticationCredentials, applicationContext);
            } catch (final IOException | ClassNotFoundException e) {
              // Checked exceptions are wrapped as unchecked and thrown, which skips the success
              // callback below.
              throw Exceptions.propagate(e);
            }
            if (successCallable != null) {
              try {
                successCallable.call();
              } catch (Exception e) {
                Logger.e("Error calling success call in requestNavCloudAuthentication:" + e);
              }
            }
          },
          throwableError -> {
              // Unlike the TomTom Services path, this path does not log out or resubscribe;
              // retries have already happened upstream in the retry predicate.
              Logger.d("requestNavCloudAuthentication->throwableError:" + throwableError);
              invalidateNavCloudRequestAuthenticationCache();
              if (throwableError instanceof OperationCanceledException) {
                if (cancelCallable != null) {
                    try {
                      cancelCallable.call();
                    } catch (Exception e) {
                      Logger.e("Error calling cancel call in requestNavCloudAuthentication:" + e);
                    }
                }
              }
          });
  }

  /**
   * RxJava's retry passes a count starting at 1 for the first retry, together with the error that
   * triggered it.
   */
  public static BiPredicate<Integer, Throwable> shouldRetryWithBackOffNavCloudRequest() {
    return (repeat, throwable) -> {
      // A user cancel is never retried and reaches the subscriber's error callback.
      if (throwable instanceof OperationCanceledException) {
        return false;
      }
      return invokeBackOffRequest(repeat);
    };
  }

  private static boolean invokeBackOffRequest(int repeat) {
    try {
      // The long cast is applied to repeat before the multiplication, so the whole product is
      // computed in long, e.g. repeat 5 gives 2500 ms.
      Thread.sleep((long) repeat * MIN_RETRY_MS_DELAY * repeat);
    } catch (InterruptedException e) {
      //ignore interruption
    }

    // Retrying continues only while the NavCloud cache is still set, so invalidating it ends the
    // retry loop after the current sleep.
    return isNavCloudRequestAuthenticationCached();
  }

  /**
   * Process received credentials to start NavCloud authentication.
   * @param authenticationCredentials received credentials after NavCloud authentication.
   */
  public static void processNavCloudToken(final AuthenticationCredentials authenticationCredentials,
                                          final Context applicationContext) throws IOException, ClassNotFoundException {
    final NavCloudHelper navcloudHelper = NavCloudHelper.getInstance(applicationContext);
    // If a session already exists, the received credentials are not used.
    if (!navcloudHelper.isLoggedIn()) {
      navcloudHelper.startNavCloudSessionCreation(authenticationCredentials);
    }
  }

  /**
   * Remove the reference for the ongoing NavCloud authentication cached requests.
   * Used internally for dispose the cached request.
   */
  synchronized public static void invalidateNavCloudRequestAuthenticationCache() {
    sRequestNavCloudAuthenticationCache = null;
  }

  /**
   * Check if there is an ongoing NavCloud authentication or not.
   */
  synchronized public static boolean isNavCloudRequestAuthenticationCached() {
    return (sRequestNavCloudAuthenticationCache != null);
  }

  /**
   * Clears both cached requests; subscriptions already made keep their own reference and still
   * receive results.
   */
  synchronized public static void invalidateRequestAuthenticationCaches() {
    invalidateTTServicesRequestAuthenticationCache();
    invalidateNavCloudRequestAuthenticationCache();
  }

  /**
   * Observables for the username.
   * It gets value when the authentication processing finish.
   * After this filtering is recommended for avoiding uninitialized values.
   */
  public static Observable<String> getUserNameObservable() {
    // Exposed as a plain Observable so callers cannot push values; it first emits "" until a login
    // supplies a name.
    return sUserName;
  }

  public static String getUserName() {
    return sUserName.getValue();
  }


  /**
   * Logs in with the stored password and the relay's current user name, so it depends on a prior
   * TomTom Services login to have set a name. Any exception yields null. The token is saved to
   * NavCloudHelper and preferences only if parsing succeeds. The session is started only when
   * restoreNavCloudState is true and a token exists.
   */
  public static OAuth getNewNavcloudTokenViaLogin(final Context applicationContext, boolean restoreNavCloudState) {
    Logger.d("Attempting to get new navcloud token");
    final String userpassword = MyDriveEncryption.getAccountPassword(applicationContext);
    final String username = getUserName();
    OAuth newToken = null;

    try {
      String result = NavCloudServerAuthenticator.login(username, userpassword);
      // A result that does not deserialize to OAuth throws, and the catch below turns that into a
      // null return.
      newToken = (OAuth) StringSerializer.fromString(result);
      NavCloudHelper.getInstance(applicationContext).setOauthToken(newToken);
      // Both preferences are written only after the token is set in NavCloudHelper; if either
      // write fails, the method returns null even though the helper already holds the token.
      Preferences.storeStringPreferenceSimpleEncryption(applicationContext, "NavCloud", newToken.getToken().getIdentifier());
      Preferences.storeStringPreferenceSimpleEncryption(applicationContext, "NavCloudIdentifier", newToken.getPrincipalIdentifier());

    } catch (Exception e) {
      Logger.e("Failed to get navcloud login token: " + e);
      newToken = null;
    }

    if (newToken != null && restoreNavCloudState) {
      startNavCloudSessionState(applicationContext, newToken);
    }

    return newToken;
  }

  /**
   * Convenience overload that refreshes the token without restarting the session state.
   */
  public static OAuth getNewNavcloudTokenViaLogin(final Context applicationContext) {
    return getNewNavcloudTokenViaLogin(applicationContext, false);
  }

  public static void startNavCloudSessionState(final Context applicationContext, OAuth authToken) {
    Logger.d("Attempting to restore Session State from New Oauth token");
    NavCloudHelper.getInstance(applicationContext).startNavCloudSessionCreation(authToken);
  }
}
