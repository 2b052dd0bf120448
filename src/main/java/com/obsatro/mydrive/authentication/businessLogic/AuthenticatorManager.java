/*
 * Keeps one shared login observable and one shared account-creation observable in static fields,
 * so repeated get calls return the same instance until the matching invalidate method clears it.
 * The getters and invalidators are synchronized on the class, while the isCached checks read the
 * fields without locking. A caller that needs a request with new arguments must invalidate first.
 */
package com.obsatro.mydrive.authentication.businessLogic;

import android.content.Context;

import com.obsatro.mydrive.authentication.network.api.BuenosAiresAPI;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.authentication.network.model.TTResponse;
import com.obsatro.mydrive.connections.connection.CustomTrustManager;
import com.obsatro.mydrive.connections.network.factories.RetrofitServiceFactory;

import io.reactivex.Observable;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Caches the Rx observables for login (NavCloud) and account creation (TTServices).
 */
public class AuthenticatorManager {

    private static Observable<String> sLoginObservable;
    private static Observable<TTResponse> sCreateAccountObservable;

    /**
     * @return either a new Rx-observable for login, or a cached one.
     */
    public static synchronized Observable<String> getLoginObservable(final String username, final String password) {
        // Only the first call's username and password are captured; while the cache is set, later
        // arguments are ignored, so a second call with another pair still logs in with the first.
        if (sLoginObservable == null) {
            // fromCallable defers the NavCloud login until subscription and runs it again for each
            // subscriber; checked exceptions from login reach subscribers as onError.
            sLoginObservable = Observable.fromCallable(() -> NavCloudServerAuthenticator.login(username, password));
        }
        return sLoginObservable;
    }

    public static boolean isLoginCached() {
        return sLoginObservable != null;
    }

    /**
     * Invalidates the login cache.
     */
    public static synchronized void invalidateLoginCache() {
        // After this, the next getLoginObservable call builds a new observable from its own
        // arguments.
        sLoginObservable = null;
    }

    /**
     * @return either a new Rx-observable for account creation, or a cached one.
     */
    public static synchronized Observable<TTResponse> getCreateAccountObservable(
            final Context context,
            final CreateAccount createAccount)
            throws CustomTrustManager.TrustManagerInitializationException, NoSuchAlgorithmException, KeyManagementException, CertificateException {
        // As with login, the first context and CreateAccount are kept; if building the Retrofit
        // service throws, the field stays null and the next call tries again.
        if (sCreateAccountObservable == null) {
            sCreateAccountObservable = RetrofitServiceFactory.
                        createRetrofitService(context, BuenosAiresAPI.class, TTServicesServerAuthenticator.getHost(context))
                        .createUserAccount(createAccount);
        }
        return sCreateAccountObservable;
    }

    public static boolean isCreateAccountCached() {
        return sCreateAccountObservable != null;
    }

    public static synchronized void invalidateCreateAccountCache() {
        sCreateAccountObservable = null;
    }
}
