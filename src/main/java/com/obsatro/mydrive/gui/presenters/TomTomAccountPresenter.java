/*
 * Presents the signed-in account and handles logout for the account screen. On resume it either
 * shows the user name or, if an authentication request was left pending, shows loading and starts
 * that request again. Logout clears paired devices, signs out of the account and the cloud helper,
 * wipes the category, route and road trip caches off the main thread, and then asks for
 * authentication again. All asynchronous work is tracked in compositeDisposable, which is
 * recreated on every onResume and disposed on onPause.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.pnd.PndController;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TomTomAccountPresenter implements TomTomAccountContract.UserActions {

    /**
     * Used both as the analytics event category and as the Android log tag.
     */
    private static final String TAG = "TomTomAccount";
    /**
     * Application context taken from the constructor's context; used for the account and cloud
     * logout calls.
     */
    private final Context mAppContext;
    private final TomTomAccountContract.ViewActions mViewActions;
    /**
     * Replaced in onResume because a disposed CompositeDisposable disposes anything added to it
     * later; this first instance covers calls made before the first resume.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AnalyticsManager mAnalyticsManager;
    private CategoryCache mCategoryCache;
    private RouteCache mRouteCache;
    private RoadTripCache mRoadTripCache;
    private final PndController pndController;

    /**
     * @param context       context to retrieve applicationContext
     * @param viewActions   actions exposed by the view
     * @param categoryCache mCategoryCache
     * @param routeCache    mRouteCache
     * @param roadTripCache mRoadTripCache
     * @param pndController mPndController
     */
    public TomTomAccountPresenter(Context context,
                           TomTomAccountContract.ViewActions viewActions,
                           CategoryCache categoryCache,
                           RouteCache routeCache,
                           RoadTripCache roadTripCache,
                           AnalyticsManager analyticsManager,
                           PndController pndController) {
        this.mAppContext = context.getApplicationContext();
        this.mViewActions = viewActions;
        this.mAnalyticsManager = analyticsManager;
        this.mCategoryCache = categoryCache;
        this.mRouteCache = routeCache;
        this.mRoadTripCache = roadTripCache;
        this.pndController = pndController;
    }

    private void loadUserAccount() {
        mViewActions.displayUserAccount(MyDriveAuthenticatorController.getUserName());
    }

    @Override
    public void onResume() {
        // A fresh container is needed after onPause disposed the previous one, otherwise new
        // subscriptions would be cancelled as soon as they are added.
        compositeDisposable = new CompositeDisposable();
        // The pending state lives in the authenticator controller's cache rather than in this
        // presenter, so a recreated screen can pick the request up again.
        if (isAuthenticationRequestInProgress()) {
            mViewActions.showLoading();
            requestAuthentication();
        } else {
            loadUserAccount();
        }
    }

    boolean isAuthenticationRequestInProgress() {
        return MyDriveAuthenticatorController.isTTServicesRequestAuthenticationCached();
    }

    @Override
    public void onPause() {
        // Cancels any running logout work and authentication request; onResume creates a new
        // container.
        compositeDisposable.dispose();
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        // On a configuration change the cached request is kept so the recreated screen resumes it
        // in onResume; only a final destroy clears it.
        if (!isChangingConfiguration) {
            MyDriveAuthenticatorController.invalidateRequestAuthenticationCaches();
        }
    }

    @Override
    public void onBackPressed() {
        // While authentication is pending, back cancels the request and finishes the app instead
        // of navigating back.
        if (isAuthenticationRequestInProgress()) {
            compositeDisposable.dispose();
            mViewActions.finishApplication();
        } else {
            mViewActions.goBack();
        }
    }

    @Override
    public void onLogoutPressed() {
        mAnalyticsManager.sendEventHit(TAG, "USER_ACCOUNT", "LOGGED_OUT", null);
        // The loading indicator stays up until the authentication callbacks show the map or finish
        // the app.
        mViewActions.showLoading();
        // Logout runs first so the authentication that follows starts from a signed-out state.
        logout();
        requestAuthentication();
    }

    /**
     * Device clearing and cache wiping run asynchronously and are tracked in compositeDisposable,
     * so onPause can cancel them; account and cloud sign-out run synchronously in between.
     */
    void logout() {
        Logger.d("logout()");
        compositeDisposable.add(
                pndController.clearDevices()
                        .subscribe(() -> { /*No-Op*/ }, throwable -> Log.e(TAG, "logout: ", throwable))
        );
        AuthenticatorController.logout(mAppContext, "com.obsatro.mydrive");
        NavCloudHelper.getInstance(mAppContext).logout();
        // defer runs the three clearCache calls only on subscription, so they run on the
        // computation scheduler and not on the caller's thread; the emitted 1 is ignored.
        compositeDisposable.add(Observable
                .defer(() -> {
                    mCategoryCache.clearCache();
                    mRouteCache.clearCache();
                    mRoadTripCache.clearCache();
                    return Observable.just(1);
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe());
    }

    /**
     * Success shows the map and failure finishes the app; both actions are handed to the
     * authenticator controller as Callables.
     */
    void requestAuthentication() {
        Logger.d("requestTomTomServicesAuthentication()");

        //actions to perform once the TTServices authentication finished
        Callable<Void> navigateToMap = () -> {
            mViewActions.showMap();
            return null;
        };

        Callable<Void> onFailure = () -> {
            mViewActions.finishApplication();
            return null;
        };

        // The controller needs an Activity, so a request is made only when the view is one;
        // otherwise nothing is requested.
        if (mViewActions instanceof Activity) {
            compositeDisposable.add(MyDriveAuthenticatorController.requestTTServicesAuthentication((Activity) mViewActions,
                    navigateToMap, onFailure));
        }
    }
}
