/*
 * Connects the main screen's view to the app services. It turns lifecycle calls, map taps and back
 * presses into view commands, runs the account sign-in chain, and forwards pedestrian route
 * updates to the pedestrian route panel. resume() registers callbacks and listeners and opens Rx
 * subscriptions that feed the saved navigation device's state to the menu drawer and status icon;
 * pause() undoes all of it, so the two must alternate. Sign-in is a chain: the TTServices token
 * request, on success, starts requestNavCloudAuthentication, which on success registers for
 * credential events and fetches user tags into the category cache. Either failure exits the
 * application. The full-screen flag and the last action bar state decide how taps and back presses
 * are handled.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.authentication.model.AuthenticationCredentials;
import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.categories.TagConverter;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Segment;
import com.obsatro.mydrive.commons.models.gor.Tag;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.mvp.MyDrivePresenter;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.navcloud.client.android.NeedCredentials;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.model.NavigationDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * This is the Presenter component of the main activity and it provides the following functionality:<ul>
 * <li> It mediates the communication between the Model and the View
 * <li> It provides additional reaction to view actions so does not directly delegate action processing to services
 * <li> It manages the TomTom services and NavCloud authentication procedure
 * </ul>
 */
public class MainActivityPresenter implements MyDrivePresenter, MainActivityContract.UserActions
{
    /**
     * Used both as the Android log tag and as the analytics category for the events this presenter
     * sends.
     */
    public static final String TAG = "MainActivityPresenter";
    // State names
    private static final String FULL_SCREEN_MAP = "FULL_SCREEN_MAP";

    private final CompositeDisposable mCompositeSubscription = new CompositeDisposable();
    /**
     * Holds every Rx subscription opened here (device status, sign-in, tags); pause() clears it so
     * nothing outlives the paused screen.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private final Activity mCallerActivity;
    private final Context mAppContext;
    private final Handler mHandler;

    private final MainActivityContract.ViewActions mViewActions;
    private final MyDriveServices mMyDriveServices;
    private final RoutePlannerContract.UserActions mRoutePlannerUserActions;
    private final PedestrianRouteContract.UserActions mPedestrianRouteUserActions;
    private final GorRepository mGorRepository;

    /**
     * Runs route manager callbacks on mHandler, i.e. on the thread that built the presenter,
     * before they touch the pedestrian route panel. It is registered in resume() and unregistered
     * in pause().
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final RouteManager.RouteCallbacks mPedestrianRouteCallbacks = new RouteManager.RouteCallbacks()
    {
        @Override
        public void onWayPointsChanged(final List<GorWayPoint> wayPoints)
        {
            mHandler.post(() -> mPedestrianRouteUserActions.showPedestrianRoute(wayPoints));
        }

        // Flattens the waypoints of every segment of the first itinerary, in order, into one list.
        // For example, segments with 3 and 2 waypoints give a list of 5. Other itineraries are
        // ignored.
        @Override
        public void onRouteUpdated(GorRouteResponse gorRouteResponse)
        {
            mHandler.post(() -> {
                final List<Itinerary> itineraries = gorRouteResponse.getItineraries();
                List<GorWayPoint> wayPoints = new ArrayList<>();

                // With no itineraries the panel still gets a call, with an empty list.
                if(itineraries != null && itineraries.size() > 0)
                {
                    List<Segment> segments = itineraries.get(0).getSegments();
                    for(Segment segment : segments)
                    {
                        wayPoints.addAll(segment.getWayPoints());
                    }
                }

                mPedestrianRouteUserActions.showPedestrianRoute(wayPoints);
            });
        }

        @Override
        public void onRouteCleared()
        {
            mHandler.post(mPedestrianRouteUserActions::closePedestrianRoute);
        }

        // Any error code closes the pedestrian route panel rather than leaving a stale route on
        // screen.
        @Override
        public void onError(int errorCode)
        {
            mHandler.post(mPedestrianRouteUserActions::closePedestrianRoute);
        }

        @Override
        public void onRoutePlanningStart() {
            // Not used
        }

        @Override
        public void onRoutePlanningStopped() {
            // Not used
        }

        @Override
        public void onRouteStopUpdated(int fromIndex, boolean finish) {
            // Not used
        }
    };

    /**
     * True between resume() and pause(). It guards listener registration in asynchronous sign-in
     * callbacks that may finish while paused.
     */
    private boolean mIsResumed;
    /**
     * Last state passed to onActionBarChange. Back and tap handling compare it with the
     * MainActivityContract constants.
     */
    private int mActionBarState;
    private boolean mIsInFullScreenMap;

    /**
     * Set either by a constructor or by MainActivityPresenter_MembersInjector.
     */
    @Inject
    AnalyticsManager mAnalyticsManager;

    private final CategoryCache mCategoryCache;

    @SuppressWarnings("WeakerAccess")
    @Inject
    PndController pndController;

    /**
     * Takes every dependency directly. mHandler binds to the Looper of the calling thread, so this
     * must run on a thread with a Looper, normally the main thread.
     */
    public MainActivityPresenter(Activity callerActivity,
                                 MainActivityContract.ViewActions viewActions,
                                 RoutePlannerContract.UserActions routePlannerUserActions,
                                 PedestrianRouteContract.UserActions pedestrianRouteUserActions,
                                 CategoryCache categoryCache,
                                 AnalyticsManager analyticsManager,
                                 GorRepository gorRepository,
                                 PndController pndController) {
        mHandler = new Handler();

        mViewActions = viewActions;
        mCallerActivity = callerActivity;
        mAppContext = mCallerActivity.getApplicationContext();
        mRoutePlannerUserActions = routePlannerUserActions;
        mPedestrianRouteUserActions = pedestrianRouteUserActions;

        mMyDriveServices = new MyDriveServices(mAppContext);

        mCategoryCache = categoryCache;
        mAnalyticsManager = analyticsManager;
        mGorRepository = gorRepository;
        this.pndController = pndController;
    }

    /**
     * Leaves pndController unset. It must be filled in, for example through
     * MainActivityPresenter_MembersInjector, before resume() or onPndStatusClicked() are called.
     */
    public MainActivityPresenter(Activity callerActivity,
                                 MainActivityContract.ViewActions viewActions,
                                 RoutePlannerContract.UserActions routePlannerUserActions,
                                 PedestrianRouteContract.UserActions pedestrianRouteUserActions,
                                 GorRepository gorRepository,
                                 CategoryCache categoryCache,
                                 AnalyticsManager analyticsManager) {
        mHandler = new Handler();

        mViewActions = viewActions;
        mCallerActivity = callerActivity;
        mAppContext = mCallerActivity.getApplicationContext();
        mRoutePlannerUserActions = routePlannerUserActions;
        mPedestrianRouteUserActions = pedestrianRouteUserActions;

        mMyDriveServices = new MyDriveServices(mAppContext);

        mCategoryCache = categoryCache;
        mGorRepository = gorRepository;

        mAnalyticsManager = analyticsManager;
    }

    @Override
    public void resume()
    {
        mIsResumed = true;
        // Registration order is mirrored in pause(). The model event bus may be missing from the
        // registry, so it is looked up and null-checked on each call.
        mMyDriveServices.getPedestrianRouteManager().register(mPedestrianRouteCallbacks);
        StickyEventBus modelEventBus = StickyEventBusRegistry.get("ModelEventBus");
        if(modelEventBus != null)
        {
            modelEventBus.register(this);
        }
        // Sign-in resumes before the device subscriptions. Each of the three subscriptions below
        // reads the same saved-device stream but reacts to a different aspect of it.
        resumeAuthentication();

        // The comparator treats two devices as equal when both flags match. A change of name
        // alone, with the same valid and pairable flags, does not redraw the drawer.
        mCompositeDisposable.add(
                pndController.getSavedDevice()
                        // emit only when valid or pairable flags change
                        .distinctUntilChanged((x, y) -> x.isValid() == y.isValid() && x.isPairable() == y.isPairable())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(device -> {
                            Log.d(TAG, "pndStatus: got device " + device);
                            mViewActions.updateMenuDrawer(device);
                        }, t -> Log.e(TAG, "pndStatus: ", t))
        );

        // Maps each device to whether it is NORMAL or NAV4, so the view only hears when that
        // yes/no answer flips.
        mCompositeDisposable.add(
                pndController.getSavedDevice()
                        // show status only for two device types
                        .map(device -> device.getType() == NavigationDevice.Type.NORMAL ||
                                        device.getType() == NavigationDevice.Type.NAV4)
                        // emit only when show status changes
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mViewActions::showPndStatus, t -> Log.e(TAG, "pndStatus: ", t))
        );

        // Only changes of the connected flag reach setPndStatusIcon; repeated emissions with the
        // same value are dropped.
        mCompositeDisposable.add(
                pndController.getSavedDevice()
                        // get connection status
                        .map(NavigationDevice::getConnected)
                        // emit only when connection status changes
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mViewActions::setPndStatusIcon, t -> Log.e(TAG, "pndStatus: ", t))
        );
    }

    /**
     * Reads one device (take(1)), sends its name to analytics and opens the status screen. Errors
     * are dropped silently, so no screen opens if the stream fails.
     */
    @Override
    public void onPndStatusClicked()
    {
        mCompositeDisposable.add(pndController.getSavedDevice()
                                         .take(1)
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe(device -> {
                                             mAnalyticsManager.sendEventHit(TAG,
                                                                            "CONNECTION_STATUS",
                                                                            "ACCESSED",
                                                                            device.getName());
                                             mViewActions.showPndStatusScreen();
                                         }, t -> {})
        );
    }

    @Override
    public void onActionBarChange(final int state)
    {
        mActionBarState = state;

        // Every state except the query state extends the status bar.
        final boolean shouldMapExtendStatusBar = ( state != MainActivityContract.ACTIONBAR_STATE_QUERY );
        mViewActions.extendStatusBar(shouldMapExtendStatusBar);
        showCenterMapButtonWhenNeeded();
    }

    /**
     * Checks in priority order. A cached TTServices request restarts the whole chain; failing
     * that, a cached NavCloud request restarts only the second step. With neither cached, sign-in
     * is taken as done, so the presenter just listens for credential events and loads tags.
     */
    private void resumeAuthentication()
    {
        NavCloudHelper navCloudHelper = NavCloudHelper.getInstance(mAppContext);

        if(MyDriveAuthenticatorController.isTTServicesRequestAuthenticationCached())
        {
            //Resume TTServices authentication if request has been cached (meaning that it's been triggered)
            Logger.d("resuming TTServices authentication request");
            requestTomTomServicesAuthentication();
        }
        else if(MyDriveAuthenticatorController.isNavCloudRequestAuthenticationCached())
        {
            //Resume RequestNavCloud authentication if request has been cached (meaning that it's been triggered)
            Logger.d("resuming NavCloud authentication request");
            requestNavCloudAuthentication();
        }
        else
        {
            //Register to NavCloud callback
            Logger.d("registering to NavCloud library events");
            navCloudHelper.registerStickyListener(this);
            fetchTags();
        }
    }

    /**
     * Undoes resume(). clear() disposes current subscriptions but keeps the composites usable,
     * which the next resume() relies on.
     */
    @Override
    public void pause()
    {
        mIsResumed = false;

        mMyDriveServices.getPedestrianRouteManager().unregister(mPedestrianRouteCallbacks);

        NavCloudHelper.getInstance(mAppContext).unregister(this);
        mCompositeSubscription.clear();
        mCompositeDisposable.clear();
        StickyEventBus modelEventBus = StickyEventBusRegistry.get("ModelEventBus");
        if(modelEventBus != null)
        {
            // Guava's EventBus throws IllegalArgumentException when unregistering an object that
            // was never registered, as happens when the bus was absent at resume().
            try
            {
                modelEventBus.unregister(this);
            }
            catch(IllegalArgumentException ignore)
            {
                //Ignored when this presenter is not registered
            }
        }
    }

    @Override
    public void destroy()
    {
        // Nothing to do
    }

    /**
     * Invalidates the cached authentication requests unless the activity is being destroyed due to a
     * configuration change
     *
     * @param isConfigurationChange
     *            whether the activity is being destroyed due to configuration change (e.g. rotation)
     */
    @Override
    public void destroy(boolean isConfigurationChange)
    {
        // On a configuration change the cached requests are kept so the recreated presenter's
        // resume() can pick up a sign-in already in progress.
        if(!isConfigurationChange)
        {
            MyDriveAuthenticatorController.invalidateRequestAuthenticationCaches();
        }
    }

    @Override
    public void trafficAlertShowRoute(Uri uri)
    {
        // The flag is stored before navigating, so the main screen does not re-centre on the
        // current location over the route about to be shown.
        mMyDriveServices.getSharedPreferences().edit().putBoolean("BLOCK_INITIAL_CENTER_ON_LOCATION",true).apply();
        mViewActions.goToMainScreen();
        mRoutePlannerUserActions.openRoutePlanner(true);

        // The alarm id is the URI's last path segment. A non-numeric segment makes Long.parseLong
        // throw NumberFormatException.
        TrafficAlertsAlarm trafficAlertsAlarm = mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarm(Long.parseLong(uri.getLastPathSegment()));

        // Stops are only added when the alarm exists and has both a favourite origin and a
        // favourite destination. Otherwise the planner opens empty.
        if(null != trafficAlertsAlarm && null != trafficAlertsAlarm.getFavoriteOrigin() && null != trafficAlertsAlarm.getFavoriteDestination())
        {
            Intent origin = new Intent();
            GorWayPoint originWayPoint = GorWayPoint.fromCoordinates(trafficAlertsAlarm.getFavoriteOriginCoordinates());
            // Indexes 0 and 1 mark the origin and destination positions among the route stops.
            originWayPoint.setIndex(0);
            origin.putExtra("com.obsatro.mydrive.EXTRA_WAY_POINT", originWayPoint);

            Intent destination = new Intent();
            GorWayPoint destinationWayPoint = GorWayPoint.fromCoordinates(trafficAlertsAlarm.getFavoriteDestinationCoordinates());
            destinationWayPoint.setIndex(1);
            destination.putExtra("com.obsatro.mydrive.EXTRA_WAY_POINT", destinationWayPoint);

            // The broadcasts wait 1000 ms, giving the route planner opened above time to start.
            // They are sent synchronously in sequence, so the origin is added before the
            // destination.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                mMyDriveServices.sendBroadcastSync("com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE", origin);
                mMyDriveServices.sendBroadcastSync("com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE", destination);
            }, 1000);
        }

        // Sent whether or not stops were added.
        mAnalyticsManager.sendEventHit(TAG, "TRAFFIC_ALERTS", "INTERACTED_WITH", "check_route");
    }

    @Override
    public boolean onBackPressed()
    {
        return actionbarBackHandler();
    }

    /**
     * Each press undoes one layer, in order: full-screen map, expanded planner stops, open route
     * planner, open pedestrian route. It returns false when none applies, leaving the press to the
     * activity.
     */
    private boolean actionbarBackHandler()
    {
        if(mIsInFullScreenMap)
        {
            exitFullScreenMap();
            return true;
        }
        else if(isRoutePlannerContractible())
        {
            mRoutePlannerUserActions.contractRoutePlannerStops();
            mRoutePlannerUserActions.hideThrillingRouteOptionBubbles();
            return true;
        }
        else if(!mRoutePlannerUserActions.isRoutePlannerClosed())
        {
            mRoutePlannerUserActions.closeRoutePlanner();
            return true;
        }
        else if(!mPedestrianRouteUserActions.isPedestrianRouteClosed())
        {
            mPedestrianRouteUserActions.closePedestrianRoute();
            return true;
        }
        return false;
    }

    /**
     * Logs out first, so the TTServices step starts from a signed-out account.
     */
    @Override
    public void requestAuthentication()
    {
        Logger.d("requestAuthentication()");
        logout();
        requestTomTomServicesAuthentication();
    }

    /**
     * Triggers TomTomServices authentication (request token)
     */
    private void requestTomTomServicesAuthentication()
    {
        Logger.d("requestTomTomServicesAuthentication()");
        // Success moves on to the second sign-in step; failure ends the app, since it cannot run
        // unsigned.
        Callable<Void> onSuccess = () -> {
            //Perform what is to be done when requesting the TTServices token has been a success
            requestNavCloudAuthentication();
            return null;
        };

        Callable<Void> onFailure = () -> {
            //Perform what is to be done when the TTServices token request fails
            mViewActions.exitApplication();
            return null;
        };

        // The request is tied to mCompositeDisposable, so pause() cancels it. resume() restarts it
        // through resumeAuthentication while the request stays cached.
        Disposable getTokenDisposable = MyDriveAuthenticatorController.requestTTServicesAuthentication(mCallerActivity, onSuccess, onFailure);

        mCompositeDisposable.add(getTokenDisposable);
    }

    @Override
    public void logout()
    {
        Logger.d("logout()");
        NavCloudHelper navCloudHelper = NavCloudHelper.getInstance(mAppContext);
        navCloudHelper.unregister(this);

        AuthenticatorController.logout(mAppContext, "com.obsatro.mydrive");
        navCloudHelper.logout();
    }

    /**
     * Method called by the NavCloud NeedCredentials broadcast event
     * @param needCredentials to perform a GetAuthToken on this issue
     */
    @Subscribe
    public void onEventMainThread(final NeedCredentials needCredentials)
    {
        // Guava dispatches here when a credential event arrives. The listener is dropped and the
        // session logged out before a fresh token is requested, so repeated events during the
        // request do not stack up.
        Logger.d("onEventMainThread: needCredentials: " + needCredentials);

        NavCloudHelper navCloudHelper = NavCloudHelper.getInstance(mAppContext);
        navCloudHelper.unregister(this);
        navCloudHelper.logout();

        String authKey = "NavCloud";
        String userAccount = AuthenticatorController.getCurrentUserAccount(mAppContext);

        // With no signed-in account an empty name is passed, not null.
        if(userAccount == null)
        {
            userAccount = "";
        }

        final AuthenticationCredentials credentials = new AuthenticationCredentials(userAccount, null, null);
        // A new token is handed to processNavCloudToken. Failures are only logged; the listener is
        // not registered again here.
        mCompositeDisposable.add(
                AuthenticatorController.getAuthTokenAfterInvalidation(mCallerActivity, authKey, credentials)
                        .subscribe(
                                tokenBundle -> {
                                    MyDriveAuthenticatorController.processNavCloudToken(tokenBundle, mAppContext);
                                },
                                e -> Log.e(TAG, "onEventMainThread: ", e))
        );
    }

    private void requestNavCloudAuthentication()
    {
        Logger.d("requestNavCloudAuthentication()");
        // Registers only when resumed: pause() has already unregistered, and registering while
        // paused would leave a listener no later pause() removes. Tags are fetched either way.
        Callable<Void> onSuccess = () -> {
            //Perform what is to be done when checking the ID to log with NavCloud has been a success
            if(mIsResumed)
            {
                NavCloudHelper.getInstance(mAppContext).registerStickyListener(MainActivityPresenter.this);
            }
            fetchTags();
            return null;
        };

        Callable<Void> onFailure = () -> {
            Logger.d("requestNavCloudAuthentication() has been canceled - finishing current activity & clearing backstack");
            //... Perform what is to be done when checking the NavCloud ID fails
            mViewActions.exitApplication();
            return null;
        };

        // Tracked like the TTServices request, so pause() cancels it too.
        Disposable getTokenDisposable = MyDriveAuthenticatorController.requestNavCloudAuthentication(mCallerActivity, onSuccess, onFailure);
        mCompositeDisposable.add(getTokenDisposable);
    }

    /**
     * Both the fetch and the Tag-to-category conversion run on the computation scheduler. The
     * list, empty when the user has no tags, goes to the category cache; errors are only logged.
     */
    private void fetchTags() {
        Log.d(TAG, "fetchTags: fetching tags");
        mCompositeDisposable.add(
                mGorRepository.getUserTags()
                        .observeOn(Schedulers.computation())
                        .subscribeOn(Schedulers.computation())
                        // convert the user tags into categories
                        .map(tags -> {
                                 final List categories = new ArrayList<>();
                                 for (final Tag tag : tags) {
                                     categories.add(TagConverter.INSTANCE.convertToCategory(tag));
                                 }
                                 return categories;
                             }
                        )
                        .subscribe(
                                // onNext
                                mCategoryCache::cacheCategories,
                                // onError
                                t -> Log.e(TAG, "fetchTags: ", t))
        );
    }

    /**
     * The guard makes repeated calls no-ops, so the tool bars are hidden once per entry.
     */
    private void enterFullScreenMap()
    {
        if(!mIsInFullScreenMap)
        {
            Logger.d("enterFullScreenMap()");
            mViewActions.hideToolBars();
            mIsInFullScreenMap = true;
        }
    }

    private void exitFullScreenMap()
    {
        if(mIsInFullScreenMap)
        {
            Logger.d("exitFullScreenMap()");
            mViewActions.showToolBars();
            mIsInFullScreenMap = false;
        }
    }

    /**
     * Toggles between the two modes.
     */
    private void switchFullScreenMapMode()
    {
        if(mIsInFullScreenMap)
        {
            exitFullScreenMap();
        }
        else
        {
            enterFullScreenMap();
        }
    }

    private boolean isRoutePlannerContractible()
    {
        // Contractible only when the action bar is in the route planner state and the route
        // planner also reports it can contract.
        return (mActionBarState == MainActivityContract.ACTIONBAR_STATE_ROUTE_PLANNER && mRoutePlannerUserActions.isRoutePlannerContractible());
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        // A fresh start passes a null bundle and a missing key reads as false, so both cases leave
        // the tool bars visible.
        if(null != savedInstanceState && savedInstanceState.getBoolean(FULL_SCREEN_MAP, false))
        {
            enterFullScreenMap();
        }
    }

    /**
     * Saves only the full-screen flag; the action bar state is not kept across recreation.
     */
    @Override
    public void storeState(Bundle outState)
    {
        outState.putBoolean(FULL_SCREEN_MAP, mIsInFullScreenMap);
    }

    @Override
    public void onMapTouched()
    {
        showCenterMapButtonWhenNeeded();
    }

    @Override
    public void onRoutePlannerStopsExpanded(final boolean isExpanded)
    {
        showCenterMapButtonWhenNeeded();
    }

    @Override
    public void onRouteInformationPanelClicked()
    {
        mRoutePlannerUserActions.hideThrillingRouteOptionBubbles();

        if(isRoutePlannerContractible())
        {
            mRoutePlannerUserActions.contractRoutePlannerStops();
        }
    }

    @Override
    public boolean isMapInFullScreen()
    {
        return mIsInFullScreenMap;
    }

    /**
     * Taps first collapse expanded planner stops. Only in the route planner state with nothing to
     * collapse does a tap toggle full-screen; in other states it just hides the bubbles.
     */
    @Override
    public void onSingleTapOnMap()
    {
        mRoutePlannerUserActions.hideThrillingRouteOptionBubbles();

        if(isRoutePlannerContractible())
        {
            mRoutePlannerUserActions.contractRoutePlannerStops();
        }
        else if(mActionBarState == MainActivityContract.ACTIONBAR_STATE_ROUTE_PLANNER)
        {
            switchFullScreenMapMode();
        }
    }

    /**
     * The button is hidden exactly while the planner stops can be contracted, and shown in every
     * other case.
     */
    private void showCenterMapButtonWhenNeeded()
    {
        mViewActions.showCenterMapButton(!isRoutePlannerContractible());
    }
}
