/*
 * Runs the route planner screen. It keeps an ordered list of SearchBoxItem rows, with the origin
 * first, the destination last and stops in between, and drives the view through ViewActions. Most
 * user edits (current location, delete, reorder, swap) are not applied to the route here. Instead
 * they are sent as local broadcast intents, and the route manager's callbacks then rebuild the
 * rows on the handler's thread. After each change the flag icons, delete icons, expand/contract
 * state and the send-to-device and round-trip buttons are recomputed. onResume and onPause must be
 * paired so that the route and location listeners are registered only while the screen is active.
 * Waypoints that lack a readable address are reverse geocoded, and the results are cached per
 * coordinate.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.activities.recyclerview.SearchBoxItem;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.route.RouteManagerImpl;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import jonathanfinerty.once.Once;

/**
 * Holds all route planner UI state in plain fields. Only onItemMoved synchronizes, on the row list
 * object. Route callbacks that touch the rows are posted to mHandler, while the planning-progress
 * flag is also written directly from the callback thread.
 */
@SuppressWarnings({ "NullAway", "PMD.CouplingBetweenObjects", "PMD.TooManyMethods" })
@ParametersAreNonnullByDefault
public class RoutePlannerPresenter implements RoutePlannerContract.UserActions,
        RoutePlannerContract.RoutePlanStopsRearrangedCallback {

    // HTTP 400 (Bad Request). onRouteCalculationError maps this code to the "impossible route"
    // message and analytics label, and every other code to the generic error.
    static final int INVALID_ROUTE_SERVER_ERROR = 400;
    public static final double COORDINATE_DIFF_EPSILON = 1.0e-07;

    private static final String TAG = "RoutePlannerPresenter";
    // Built in the constructor with no Looper argument, so it posts to the Looper of the
    // constructing thread. Route callbacks use it so that list and view changes run on that
    // thread.
    private final Handler mHandler;

    private final RoutePlannerContract.ViewActions mViewActions;
    private final LocationManager mLocationManager;
    private final RouteManager mRouteManager;
    // Label written as the address of a current-location stop. Rows are recognised as current
    // location only by string equality with this label.
    private final String mCurrentLocationString;
    // Placeholder text for a destination whose address is still loading.
    // isDestinationLoadingAddress compares the last row's address against it.
    private final String mLoadingDestinationAddressString;
    private final MyDriveServices mMyDriveServices;
    private final CloudSynchronizationManager mCloudSynchronizationManager;
    private final Context mAppContext;
    private AnalyticsManager mAnalyticsManager;

    // Live rows shown by the view: index 0 is the origin and the last index is the destination.
    // The list passed to the constructor is used directly. swapOriginAndDestination later replaces
    // it with a reversed view, and getSearchBoxItemList hands it out as is.
    private List<SearchBoxItem> mSearchBoxItemList;
    // Copies of the rows taken in onRouteShown. Comparing against them detects whether the user
    // changed the non-empty stops since the last route was shown.
    private final List<SearchBoxItem> mLastValidSearchBoxItems;
    private RouteOptionsModel mRouteOptionsModel;

    // Maps coordinates to a reverse-geocoded address. Entries are added only after a successful
    // geocode and are never removed in this class.
    private Map<MADCoordinates, String> mCachedAddresses = new HashMap<>();

    // Latest location fix, or null until the first one arrives. It is not updated while a row is
    // being dragged.
    private MADCoordinates mLastCurrentCoordinates;

    // Set by onRouteShown. Sending to the device and enabling its button both require it to be
    // non-null.
    private RoutePlan mRoutePlan;

    // True between the drag start and drag end reported by onItemDragging. While set, it disables
    // the send button and freezes location updates.
    private boolean mIsSomeItemBeingMoved;
    // Set when a reorder is broadcast, so that the next onRouteShown keeps the current
    // expand/contract state and then clears the flag.
    private boolean mItemMoved;

    // Starts true and is forced back to true by closeRoutePlanner. Contraction only happens
    // through contractRoutePlannerStops, which needs more than three rows.
    boolean mRoutePlannerExpanded;

    private boolean mIsHillinessRouteOptionShown;
    private boolean mIsWindingnessRouteOptionShown;
    // Starts true so that the first openRoutePlanner call may fill the origin with the current
    // location.
    private boolean mIsRoutePlannerClosed = true;

    // Raised by onRoutePlanningStart and lowered by the other route callbacks and by errors. While
    // raised, the send-to-device button is disabled.
    private boolean mRoutePlanningInProgress;
    // Set by a delete so that the next onRouteShown expands instead of contracting. It is cleared
    // after a shown route, a calculation error or a close.
    private boolean mRouteStopRemoved;

    // Gets the cloud sync manager from the NavCloudHelper instance for the given context. It ends
    // by appending two empty rows to the given list, whatever it already holds, and this calls
    // into the view. The view must therefore accept addRouteStop calls during construction.
    public RoutePlannerPresenter(List<SearchBoxItem> searchBoxItems, RoutePlannerContract.ViewActions viewActions, String currentLocationString,
                                 String loadingDestinationAddressString, RouteOptionsModel routeOptionsModel, MyDriveServices myDriveServices, Context context, AnalyticsManager analyticsManager) {
        mHandler = new Handler();
        mLastValidSearchBoxItems = new ArrayList<>();
        mRouteOptionsModel = routeOptionsModel;
        mSearchBoxItemList = searchBoxItems;
        mViewActions = viewActions;
        mCurrentLocationString = currentLocationString;
        mLoadingDestinationAddressString = loadingDestinationAddressString;
        mMyDriveServices = myDriveServices;
        mLocationManager = mMyDriveServices.getLocationManager();
        mRouteManager = mMyDriveServices.getRouteManager();
        mRoutePlannerExpanded = true;
        // The application context, not the passed context, is kept for broadcasts and preferences.
        mAppContext = context.getApplicationContext();
        mCloudSynchronizationManager = NavCloudHelper.getInstance(context).getCloudSynchronizationManager();
        mAnalyticsManager = analyticsManager;
        setRoutePlannerToDefaultState();
    }

    // Same setup as the other constructor, except that the cloud synchronization manager is passed
    // in rather than looked up.
    public RoutePlannerPresenter(List<SearchBoxItem> searchBoxItems,
                                 RoutePlannerContract.ViewActions viewActions, String currentLocationString, String loadingDestinationAddressString,
                                 RouteOptionsModel routeOptionsModel, MyDriveServices myDriveServices, Context context, CloudSynchronizationManager cloudSynchronizationManager, AnalyticsManager analyticsManager) {
        mHandler = new Handler();
        mLastValidSearchBoxItems = new ArrayList<>();
        mRouteOptionsModel = routeOptionsModel;
        mSearchBoxItemList = searchBoxItems;
        mViewActions = viewActions;
        mCurrentLocationString = currentLocationString;
        mLoadingDestinationAddressString = loadingDestinationAddressString;
        mMyDriveServices = myDriveServices;
        mLocationManager = mMyDriveServices.getLocationManager();
        mRouteManager = mMyDriveServices.getRouteManager();
        mRoutePlannerExpanded = true;
        mAppContext = context.getApplicationContext();
        mCloudSynchronizationManager = cloudSynchronizationManager;
        mAnalyticsManager = analyticsManager;
        setRoutePlannerToDefaultState();
    }

    // Receives route manager events. The waypoint, stop, cleared and error paths that touch rows
    // or the view are posted to mHandler. The start, update, error and stopped callbacks only flip
    // the planning flag, directly on the calling thread.
    private final RouteManager.RouteCallbacks mRouteCallbacks = new RouteManager.RouteCallbacks() {
        @Override
        public void onWayPointsChanged(List<GorWayPoint> wayPoints) {
            mHandler.post(() -> {
                // With no waypoints left, the planner falls back to its two empty default rows.
                if (wayPoints == null || wayPoints.isEmpty()) {
                    clearRoutePlannerFieldsToDefaultState();
                    return;
                } else if (wayPoints.size() == 1) {
                    final GorWayPoint ghostStop = wayPoints.get(0);
                    if (ghostStop.getIndex() == 0) {
                        setRoutePlannerField(ghostStop, ghostStop.getIndex());
                        setRoutePlannerField(null, 1);
                    } else {
                        setRoutePlannerField(null, 0);
                        setRoutePlannerField(ghostStop, ghostStop.getIndex());
                    }
                } else {
                    // For two or more waypoints, the rows are rebuilt from scratch using only hard
                    // waypoints, at consecutive indices. For example, [hard A, soft, hard B]
                    // becomes rows A and B.
                    mSearchBoxItemList.clear();
                    int index = 0;
                    for (int i = 0; i < wayPoints.size(); i++) {
                        GorWayPoint wayPoint = wayPoints.get(i);
                        if (wayPoint.isHard()) {
                            addRoutePlannerField(wayPoint, index);
                            index = index + 1;
                        }
                    }
                }

                // After any rebuild, flags, buttons and delete icons are recomputed before the
                // view is notified. The planner is then shown and marked open.
                updateStateOfSearchBoxItems();
                updateAddRouteStopButton();
                updateSendToDeviceButton();
                updateRoundTripButton();
                updateDeleteRouteStopButtonsVisibility();
                mViewActions.notifyDataSetChanged();
                mViewActions.showRoutePlanner();
                mViewActions.showSwapOriginAndDestinationButton(mSearchBoxItemList.size() >= 2);
                mViewActions.enableDragAndDrop(shouldEnableDragAndDrop(mRoutePlannerExpanded, mSearchBoxItemList));
                mIsRoutePlannerClosed = false;
            });
        }

        @Override
        public void onRouteStopUpdated(int position, boolean isPlaceholderStop) {
            // Only clears the planning flag and refreshes the view. The position and placeholder
            // arguments are not used here.
            mHandler.post(() -> {
                mRoutePlanningInProgress = false;
                mViewActions.notifyDataSetChanged();
            });
        }

        @Override
        public void onRoutePlanningStart() {
            mRoutePlanningInProgress = true;
        }

        @Override
        public void onRouteUpdated(GorRouteResponse gorRouteResponse) {
            mRoutePlanningInProgress = false;
        }

        @Override
        public void onRouteCleared() {
            // Closing also resets the route manager. If that triggers another onRouteCleared, the
            // posted call finds the planner already closed and does nothing.
            mHandler.post(() -> {
                mRoutePlanningInProgress = false;
                closeRoutePlanner();
            });
        }

        @Override
        public void onError(int errorCode) {
            mRoutePlanningInProgress = false;
        }

        @Override
        public void onRoutePlanningStopped() {
            mRoutePlanningInProgress = false;
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are dropped, and so are fixes arriving during a drag. The last stored
            // coordinates stay fixed until the drag ends.
            if (location != null && !mIsSomeItemBeingMoved) {
                mLastCurrentCoordinates = new MADCoordinates(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            // Ignored
        }

        @Override
        public void onProviderEnabled(String s) {
            // Ignored
        }

        @Override
        public void onProviderDisabled(String s) {
            // Ignored
        }
    };

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The flags are recomputed first, so the items read at fromPosition and toPosition already
        // carry flags for their current positions.
        synchronized (mSearchBoxItemList) {
            updateStateOfSearchBoxItems();
            SearchBoxItem fromItem = mSearchBoxItemList.get(fromPosition);
            SearchBoxItem toItem = mSearchBoxItemList.get(toPosition);

            // The current-location activator is only recomputed when the origin row takes part in
            // the move.
            if (fromPosition == 0 || toPosition == 0) {
                updateCurrentLocationActivatorInSearchBoxItem(fromPosition, fromItem.getAddress());
                updateCurrentLocationActivatorInSearchBoxItem(toPosition, toItem.getAddress());
            }

            mAnalyticsManager.sendEventHit(TAG, "ROUTE", "STOP_REORDERED", null);

            // STOP_REORDERED analytics is sent for every move. The route is changed only when the
            // positions differ and the non-empty rows differ from the last shown route. For
            // example, moving only an empty row broadcasts nothing.
            if (fromPosition != toPosition && isRoutePlanningUpdatedExcludingEmptyFields()) {
                mItemMoved = true;

                final Intent intent = new Intent("com.obsatro.mydrive.trafficviewer.gui.MOVE_STOP_IN_ROUTE");
                intent.putExtra("com.obsatro.mydrive.EXTRA_POSITION_FROM", fromPosition);
                intent.putExtra("com.obsatro.mydrive.EXTRA_POSITION_TO", toPosition);
                LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);

                setAnalyticsForRoutePlanningWithWaypoints();
            }
        }
    }

    @Override
    public void onItemDragging(boolean drag) {
        mIsSomeItemBeingMoved = drag;
        updateSendToDeviceButton();
        updateRoundTripButton();
    }

    // Empty rows are ignored on both sides. For example, [A, empty, B] against a snapshot [A, B]
    // counts as unchanged and returns false.
    private boolean isRoutePlanningUpdatedExcludingEmptyFields() {
        List<SearchBoxItem> updatedSearchBoxItems = getFilteredNonEmptySearchBoxItems(mSearchBoxItemList);
        List<SearchBoxItem> filteredLastSearchBoxItems = getFilteredNonEmptySearchBoxItems(mLastValidSearchBoxItems);
        return
                updatedSearchBoxItems.size() != filteredLastSearchBoxItems.size()
                        || !isEqual(updatedSearchBoxItems, filteredLastSearchBoxItems);
    }

    private List<SearchBoxItem> getFilteredNonEmptySearchBoxItems(List<SearchBoxItem> searchBoxItems) {
        List<SearchBoxItem> filteredSearchBoxItems = new ArrayList<>();
        for (SearchBoxItem searchBoxItem : searchBoxItems) {
            if (!searchBoxItem.isEmpty()) {
                filteredSearchBoxItems.add(searchBoxItem);
            }
        }
        return filteredSearchBoxItems;
    }

    private boolean isEqual(List<SearchBoxItem> searchBoxItems, List<SearchBoxItem> otherSearchBoxItems) {
        // Expects both lists to be the same size. The only caller reaches this after its size
        // check has passed, thanks to short-circuit evaluation.
        for (int i = 0; i < searchBoxItems.size(); i++) {
            if (!searchBoxItems.get(i).equals(otherSearchBoxItems.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if route planner can be contracted and at least one stop would be visible after this action.
     */
    @Override
    public boolean isRoutePlannerContractible() {
        // For example, with 4 rows while expanded this returns true. With 3 rows it stays false,
        // because collapsing would hide nothing.
        final int mandatoryStopsCount = 3; // first, last and anyone else
        return mRoutePlannerExpanded && (mSearchBoxItemList.size() > mandatoryStopsCount);
    }

    // Appends two empty rows, for origin and destination. It then recomputes the origin's
    // current-location activator, shows the swap button and refreshes every route option view.
    private void setRoutePlannerToDefaultState() {
        appendRouteStop();
        appendRouteStop();
        updateCurrentLocationActivatorInSearchBoxItem(0, "");
        mViewActions.showSwapOriginAndDestinationButton(true);
        updateRoutePlannerOptions();
    }

    /**
     * Should be called onResume lifecycle method.
     */
    @Override
    public void onResume() {
        // Route callbacks and location fixes reach this presenter only between onResume and
        // onPause.
        mRouteManager.register(mRouteCallbacks);
        mLocationManager.register(mLocationListener);
    }

    /**
     * Should be called onPause lifecycle method.
     */
    @Override
    public void onPause() {
        mRouteManager.unregister(mRouteCallbacks);
        mLocationManager.unregister(mLocationListener);
    }

    @Override
    public void onActionBarChange(int id) {
        // Leaving the route planner action bar state only marks the planner closed; it does not
        // reset the route. Because the flag is already set, a later closeRoutePlanner skips its
        // reset until the planner is opened again.
        if (id != MainActivityContract.ACTIONBAR_STATE_ROUTE_PLANNER) {
            mIsRoutePlannerClosed = true;
            hideThrillingRouteOptionBubbles();
        }
    }

    @Override
    public void clickOnCurrentLocation() {
        // Three outcomes: a location services dialog if the service is off, an immediate origin
        // update if a fix is known, or otherwise a waiting toast.
        if (!mLocationManager.isLocationServiceEnabled()) {
            mViewActions.showLocationServicesDialog();
        } else if (mLastCurrentCoordinates != null) {
            setCurrentCoordinates();
        } else {
            mViewActions.showWaitingForLocationToast();
        }
    }

    private void setCurrentCoordinates() {
        // Builds an origin waypoint at index 0 and labels its address with the current-location
        // string. That label is how rows are later recognised as current location.
        final GorWayPoint gorWayPoint = GorWayPoint.fromCoordinates(mLastCurrentCoordinates);
        gorWayPoint.setLocationInfo(new LocationInfo(null, mCurrentLocationString, false, mLastCurrentCoordinates));
        gorWayPoint.setIndex(0);

        final Intent intent = new Intent("com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE");
        // EXTRA_IS_NEW tells the receiver whether the origin row was empty before this update.
        intent.putExtra("com.obsatro.mydrive.EXTRA_IS_NEW", mSearchBoxItemList.get(0).isEmpty());
        intent.putExtra("com.obsatro.mydrive.EXTRA_WAY_POINT", gorWayPoint);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    @Override
    public void onDeleteStopClicked(int position) {
        mRouteStopRemoved = true;
        final Intent intent = new Intent("com.obsatro.mydrive.trafficviewer.gui.REMOVE_STOP_FROM_ROUTE");
        intent.putExtra("com.obsatro.mydrive.EXTRA_POSITION", position);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
        mViewActions.removeRouteStop(position);
    }

    @Override
    public void swapOriginAndDestination() {
        hideThrillingRouteOptionBubbles();
        // With fewer than two rows there is no distinct origin and destination, so the swap is
        // only logged.
        if (mSearchBoxItemList.size() < 2) {
            Logger.e("Error swapping origin and destination of route without enough search fields");
        } else {
            SearchBoxItem originSearchBoxItem = mSearchBoxItemList.get(0);
            SearchBoxItem destinationSearchBoxItem = mSearchBoxItemList.get(mSearchBoxItemList.size() - 1);
            // Analytics uses the coordinates from before the swap, so a null origin is reported as
            // an empty start point.
            sendRouteReversingAnalytics(originSearchBoxItem.getCoordinates(), destinationSearchBoxItem.getCoordinates());

            // Flags are swapped by hand before reversing, because the old origin becomes the last
            // row and the old destination becomes the first.
            originSearchBoxItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.END);
            destinationSearchBoxItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.START);

            // Guava's Lists.reverse returns a view backed by the previous list, not a copy. Later
            // add, set and clear calls write through to that list in reversed index order.
            mSearchBoxItemList = Lists.reverse(mSearchBoxItemList);

            Intent intent = new Intent("com.obsatro.mydrive.trafficviewer.gui.SWAP_ROUTE");
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            mViewActions.notifyDataSetChanged(mSearchBoxItemList);
        }
    }

    @Override
    public void onAddStopSearchBoxButtonClicked() {
        hideThrillingRouteOptionBubbles();
        expandRoutePlannerStops();
        mViewActions.addStopPointFromSearchBar(mSearchBoxItemList.size());
        mAnalyticsManager.sendEventHit(TAG, "ROUTE", "STOP_ADDED", null);
    }

    @Override
    public void sendRouteToDevice() {
        // Does nothing until a route has been shown. The reminder balloon appears while the
        // preference is true (its default); otherwise a toast appears. The selected route is
        // handed to the sync manager in both cases.
        if (mRoutePlan != null) {
            if (shouldShowNavCloudReminder()) {
                mViewActions.showNavCloudDialogBalloon(MyDriveAuthenticatorController.getUserName());
            } else {
                mViewActions.showSyncCloudToast();
            }
            mCloudSynchronizationManager.setRoute(mRoutePlan.getCurrentlySelectedRoute());
            sendAnalyticsEvents(mRouteOptionsModel, true);
        }
    }

    @SuppressWarnings({ "PMD.AvoidReassigningParameters", "PMD.NullAssignment" })
    private boolean shouldShowNavCloudReminder() {
        return Preferences.getBooleanPreference(mAppContext, "preference_show_navcloud_reminder", true);
    }

    private void appendRouteStop() {
        // Appending is an insert at index size.
        insertRouteStop(mSearchBoxItemList.size());
    }

    private void insertRouteStop(int position) {
        mSearchBoxItemList.add(position, new SearchBoxItem(null, null));
        mViewActions.addRouteStop(position);
        // The swap button is shown only when exactly two rows exist after the insert. For example,
        // adding a third row hides it.
        mViewActions.showSwapOriginAndDestinationButton(mSearchBoxItemList.size() == 2);
        updateStateOfSearchBoxItems();
        updateAddRouteStopButton();
        updateSendToDeviceButton();
        updateRoundTripButton();
        updateDeleteRouteStopButtonsVisibility();
        mViewActions.enableDragAndDrop(shouldEnableDragAndDrop(mRoutePlannerExpanded, mSearchBoxItemList));
    }

    @Override
    public void addRoutePlannerField(GorWayPoint field, int index) {
        // A row built from a waypoint whose address is null or plain "lat,lng" text first shows
        // that raw value. A geocoded address replaces it, either at once from the cache or later
        // from the reverse geocoder. Only the add-stop button is refreshed here;
        // onWayPointsChanged refreshes the rest after its loop.
        SearchBoxItem searchBoxItem = new SearchBoxItem(field.getAddress(), field.getCoordinates());
        if (field.getAddress() == null || isCoordinates(field.getAddress())) {
            updateAddressForSearchBoxItem(searchBoxItem, field);
        }
        mSearchBoxItemList.add(index, searchBoxItem);

        mViewActions.notifyDataSetChanged(mSearchBoxItemList);

        updateAddRouteStopButton();
    }

    @Override
    public void setRoutePlannerField(GorWayPoint field, int index) {
        // Replaces the row at index, which must already exist because List.set is used. A null
        // field produces an empty row.
        final SearchBoxItem searchBoxItem;
        if (field != null) {
            searchBoxItem = new SearchBoxItem(field.getAddress(), field.getCoordinates());
        } else {
            searchBoxItem = new SearchBoxItem(null, null);
        }
        if (field != null && (field.getAddress() == null || isCoordinates(field.getAddress()))) {
            updateAddressForSearchBoxItem(searchBoxItem, field);
        }
        mSearchBoxItemList.set(index, searchBoxItem);

        mViewActions.notifyDataSetChanged(mSearchBoxItemList);

        updateAddRouteStopButton();
    }

    private void sendAnalyticsEvents(RouteOptionsModel routeOptionsModel, boolean sentToDevice) {
        // The action is SEND_ROUTE_TO_DEVICE when sending and PLANNED otherwise. The
        // waypoint-count event is sent only for planning.
        String analyticsAction = sentToDevice ? "SEND_ROUTE_TO_DEVICE" : "PLANNED";
        if (!sentToDevice) {
            setAnalyticsForRoutePlanningWithWaypoints();
        }
        // Once keeps the "PlanRouteAnalytics" tag. The event is sent only if the tag was already
        // marked before this call, and the tag is marked again at the end. So a call that finds
        // the tag unmarked sends nothing. A null label also suppresses the event.
        if (Once.beenDone("PlanRouteAnalytics")) {
            Once.clearDone("PlanRouteAnalytics");
            if (!mSearchBoxItemList.isEmpty()) {
                String label = AnalyticsUtils.getAnalyticsLabel(routeOptionsModel);
                if (label != null) {
                    mAnalyticsManager.sendEventHit(TAG, "ROUTE", (analyticsAction), (label));
                }
            }
        }
        Once.markDone("PlanRouteAnalytics");
    }

    private void updateAddRouteStopButton() {
        mViewActions.showAddRouteStopButton(isAddingRouteStopsEnabled());
    }

    @Override
    public boolean isAddingRouteStopsEnabled() {
        return mRouteManager.getNumberOfRouteHardStops() < RouteManagerImpl.MAX_ROUTE_HARD_STOPS && areAllRouteStopFieldsFilled();
    }

    private boolean areAllRouteStopFieldsFilled() {
        for (int i = 0; i < mSearchBoxItemList.size(); i++) {
            if (mSearchBoxItemList.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void updateDeleteRouteStopButtonsVisibility() {
        // Shows delete icons for exactly three rows, and for four or more rows only while expanded
        // (through isRoutePlannerContractible). Two rows never show them.
        boolean routeStopDeleteButtonShown = (mSearchBoxItemList.size() > 2 && isRoutePlannerContractible()) || (mSearchBoxItemList.size() == 3);
        mViewActions.showDeleteStopIcons(routeStopDeleteButtonShown);
        updateCurrentLocationActivatorInSearchBoxItem(0, null);
    }

    @Override
    public void openRoutePlanner(boolean manualOpen) {
        // A manual open or an already expanded planner expands. Otherwise it tries to contract,
        // which has no effect with three rows or fewer.
        if (manualOpen || mRoutePlannerExpanded) {
            expandRoutePlannerStops();
        } else {
            contractRoutePlannerStops();
        }
        hideThrillingRouteOptionBubbles();
        mViewActions.showRoutePlanner();
        updateDeleteRouteStopButtonsVisibility();
        // Needs at least one row. For a single row, origin and destination are the same row.
        boolean fieldsEmpty = TextUtils.isEmpty(mSearchBoxItemList.get(0).getAddress()) && TextUtils.isEmpty(mSearchBoxItemList.get(mSearchBoxItemList.size() - 1).getAddress());
        // The origin is auto-filled with the current location only when the planner was closed, a
        // fix is known, and both end rows have empty addresses.
        if (mIsRoutePlannerClosed && mLastCurrentCoordinates != null && fieldsEmpty) {
            setCurrentCoordinates();
        }
        mIsRoutePlannerClosed = false;
    }

    @Override
    public void closeRoutePlanner() {
        // Only acts while the planner is open. It resets the route manager's plan and route,
        // restores the two empty rows, then closes the view and sets the closed flag last.
        if (!mIsRoutePlannerClosed) {
            mRouteStopRemoved = false;
            mRoutePlannerExpanded = true;
            mRouteManager.resetRoutePlan();
            mRouteManager.clearRoute();
            clearRoutePlannerFieldsToDefaultState();
            mViewActions.closeRoutePlanner();
            mIsRoutePlannerClosed = true;
        }
    }

    @Override
    public boolean isRoutePlannerClosed() {
        return mIsRoutePlannerClosed;
    }

    @Override
    public boolean isOriginCurrentLocation() {
        // Label equality with the first row. The list must be non-empty.
        return mCurrentLocationString.equals(mSearchBoxItemList.get(0).getAddress());

    }

    @Override
    public boolean isDestinationCurrentLocation() {
        // Label equality with the last row. The list must be non-empty.
        return mCurrentLocationString.equals(mSearchBoxItemList.get(mSearchBoxItemList.size() - 1).getAddress());
    }

    @Override
    public boolean isDestinationLoadingAddress() {
        // Compares the last row with the loading placeholder text.
        return mLoadingDestinationAddressString.equals(mSearchBoxItemList.get(mSearchBoxItemList.size() - 1).getAddress());
    }

    @Override
    public void enableTouchListeners() {
        // Each row's enabled flag and the view's touch listeners are switched together.
        for (SearchBoxItem item : mSearchBoxItemList) {
            item.setEnabled(true);
        }
        mViewActions.enableTouchListeners();
    }

    @Override
    public void disableTouchListeners() {
        for (SearchBoxItem item : mSearchBoxItemList) {
            item.setEnabled(false);
        }
        mViewActions.disableTouchListeners();
    }

    @Override
    public void onRouteShown(RoutePlan routePlan) {
        mRoutePlan = routePlan;
        hideThrillingRouteOptionBubbles();
        mRoutePlanningInProgress = false;

        //To retain route planner state if route planner's item was moved
        if (mItemMoved) {
            mItemMoved = false;
        } else if (mSearchBoxItemList.size() > 3 && isRoutePlanningUpdatedExcludingEmptyFields() && !mRouteStopRemoved) {
            contractRoutePlannerStops();
        } else {
            expandRoutePlannerStops();
        }

        // The snapshot must be taken after the expansion decision, because that decision compares
        // the rows against the previous snapshot.
        storeLastEditedSearchBoxItems();
        updateSendToDeviceButton();
        updateRoundTripButton();
        mRouteStopRemoved = false;
    }

    @Override
    public void onRouteCalculationError(int errorCode) {
        mRoutePlanningInProgress = false;

        // Code 400 is shown as an impossible route. Every other code gets the generic calculation
        // error, with a matching analytics label.
        if (errorCode == INVALID_ROUTE_SERVER_ERROR) {
            mViewActions.showImpossibleRouteErrorMessage();
            mAnalyticsManager.sendEventHit(TAG, "ROUTE", "PLANNING_FAILED", "no_route_possible");
        } else {
            mViewActions.showRouteCalculationErrorMessage();
            mAnalyticsManager.sendEventHit(TAG, "ROUTE", "PLANNING_FAILED", "other_reason");
        }

        updateSendToDeviceButton();
        updateRoundTripButton();
        mRouteStopRemoved = false;
    }

    @Override
    public void clickOnContractedStopsSummary() {
        // Expands the stops and records a PLANER_EXPANDED event.
        expandRoutePlannerStops();
        mAnalyticsManager.sendEventHit(TAG, "ROUTE", "PLANER_EXPANDED", null);
    }

    private void expandRoutePlannerStops() {
        // Expanding enables drag and drop whenever at least two rows exist.
        hideThrillingRouteOptionBubbles();
        mRoutePlannerExpanded = true;
        mViewActions.expandRoutePlannerStops();
        mViewActions.enableDragAndDrop(shouldEnableDragAndDrop(mRoutePlannerExpanded, mSearchBoxItemList));
        updateDeleteRouteStopButtonsVisibility();
    }

    private static boolean shouldEnableDragAndDrop(boolean routePlannerExpanded, List<SearchBoxItem> searchBoxItemList) {
        // For example, a single row or a contracted planner disables dragging.
        return routePlannerExpanded && searchBoxItemList.size() >= 2;
    }

    @Override
    public void contractRoutePlannerStops() {
        // With three rows or fewer this does nothing, and no collapse analytics is sent.
        if (mSearchBoxItemList.size() > 3) {
            mRoutePlannerExpanded = false;
            mViewActions.contractRoutePlannerStops();
            updateDeleteRouteStopButtonsVisibility();
            mViewActions.enableDragAndDrop(shouldEnableDragAndDrop(mRoutePlannerExpanded, mSearchBoxItemList));
            mAnalyticsManager.sendEventHit(TAG, "ROUTE", "PLANER_COLLAPSED", null);
        }
    }

    @Override
    public void onRouteOptionsClicked() {
        hideThrillingRouteOptionBubbles();
        mViewActions.showRouteOptions();
    }

    @Override
    public RouteOptionsModel getRouteOptionsModel() {
        return mRouteOptionsModel;
    }

    @Override
    public void onRouteOptionsUpdated(RouteOptionsModel routeOptionsModel) {
        // A model equal to the current one causes no view refresh.
        if (!routeOptionsModel.equals(mRouteOptionsModel)) {
            mRouteOptionsModel = routeOptionsModel;
            updateRoutePlannerOptions();
        }
    }

    @Override
    public void onWindingnessRouteOptionsClicked() {
        // Each click contracts the stops, closes the other bubble and toggles this one. A second
        // click on the same option closes its bubble.
        contractRoutePlannerStops();
        mIsHillinessRouteOptionShown = false;
        mViewActions.showHillinessRouteOptionsBubble(false);
        mIsWindingnessRouteOptionShown = !mIsWindingnessRouteOptionShown;
        mViewActions.showWindingnessRouteOptionsBubble(mIsWindingnessRouteOptionShown);
    }

    @Override
    public void onHillinessRouteOptionsClicked() {
        // Mirrors the windingness handler with the roles swapped.
        contractRoutePlannerStops();
        mIsWindingnessRouteOptionShown = false;
        mViewActions.showWindingnessRouteOptionsBubble(false);
        mIsHillinessRouteOptionShown = !mIsHillinessRouteOptionShown;
        mViewActions.showHillinessRouteOptionsBubble(mIsHillinessRouteOptionShown);
    }

    @Override
    public void onRoundTripStateChanged(boolean newState) {
        // Changes the model in place, then persists it and broadcasts the update.
        mRouteOptionsModel.setRoundTripEnabled(newState);
        storeRouteOptionsAndPlan();
    }

    public void storeRouteOptionsAndPlan() {
        // Persists the options first, then sends UPDATE_ROUTE_OPTIONS_MODEL. This class does not
        // re-plan the route itself.
        RouteOptionsModel.storeRouteOptionsModel(mAppContext, mRouteOptionsModel);
        Intent intent = new Intent("com.obsatro.mydrive.trafficviewer.gui.UPDATE_ROUTE_OPTIONS_MODEL");
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }

    private void storeLastEditedSearchBoxItems() {
        mLastValidSearchBoxItems.clear();
        for (int i = 0; i < mSearchBoxItemList.size(); i++) {
            // Each row goes through SearchBoxItem's copy constructor rather than being shared with
            // the live list.
            mLastValidSearchBoxItems.add(new SearchBoxItem(mSearchBoxItemList.get(i)));
        }
    }

    private void updateStateOfSearchBoxItems() {
        for (int i = 0; i < mSearchBoxItemList.size(); i++) {
            SearchBoxItem currentItem = mSearchBoxItemList.get(i);
            // The first row is START and the last is END. Middle rows are SINGLE_STOP when there
            // are exactly three rows, and NUMERIC otherwise. For example, 5 rows give START,
            // NUMERIC, NUMERIC, NUMERIC, END.
            if (i == 0) {
                currentItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.START);
            } else if (i == mSearchBoxItemList.size() - 1) {
                currentItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.END);
            } else if (mSearchBoxItemList.size() == 3) { //If we have single stop show single_stop icon for it
                currentItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.SINGLE_STOP);
            } else {
                currentItem.setFlagState(SearchBoxItem.RoutePlannerFlagState.NUMERIC);
            }

            mViewActions.updateRoutePlannerStopCurrentLocationButton(i);
        }
    }

    private void updateCurrentLocationActivatorInSearchBoxItem(int indexToSetLocation, String itemAddress) {
        boolean canActivatorBeSet = true;

        // The activator is blocked as soon as any row already holds the current-location label.
        for (int i = 0; i < mSearchBoxItemList.size() && canActivatorBeSet; i++) {
            if (TextUtils.equals(mCurrentLocationString, mSearchBoxItemList.get(i).getAddress())) {
                canActivatorBeSet = false;
            }
        }
        boolean isOrigin = indexToSetLocation == 0;
        SearchBoxItem searchBoxItem = mSearchBoxItemList.get(indexToSetLocation);
        boolean twoStops = mSearchBoxItemList.size() == 2;
        // Enabled only with exactly two rows, no current-location row, and no delete icon on the
        // target row. The origin gets the activator unless its own address is the label. When the
        // target is not the origin, the origin is switched on instead and its button refreshed.
        boolean enabled = canActivatorBeSet && twoStops && !searchBoxItem.isDeleteIconShown();
        searchBoxItem.setCanBeSetToCurrentLocation(enabled && isOrigin && !TextUtils.equals(mCurrentLocationString, itemAddress));

        if (enabled && !isOrigin) {
            mSearchBoxItemList.get(0).setCanBeSetToCurrentLocation(true);
            mViewActions.updateRoutePlannerStopCurrentLocationButton(0);
        }
    }

    @Override
    public void clearRoutePlannerFieldsToDefaultState() {
        // Empties both the live rows and the snapshot, so the next shown route always counts as
        // changed. It then rebuilds the two default rows and refreshes the buttons.
        mRoutePlanningInProgress = false;
        mSearchBoxItemList.clear();
        mLastValidSearchBoxItems.clear();

        mViewActions.updateAllRoutePlannerSearchBoxes();
        setRoutePlannerToDefaultState();
        updateSendToDeviceButton();
        updateRoundTripButton();
    }

    private void sendRouteReversingAnalytics(MADCoordinates start, MADCoordinates destination) {
        String reverseRouteLabel = null;
        // A null start wins over a null destination. Either label is then overwritten by a vehicle
        // label when an options model exists and reports truck, motorbike or car. Truck is checked
        // first.
        if (start == null) {
            reverseRouteLabel = "empty_start_point";
        } else if (destination == null) {
            reverseRouteLabel = "empty_end_point";
        }

        if (mRouteOptionsModel != null) {
            if (mRouteOptionsModel.isTruck()) {
                reverseRouteLabel = "fastest_truck";
            } else if (mRouteOptionsModel.isMotorbike()) {
                if (mRouteOptionsModel.isThrill()) {
                    reverseRouteLabel = "thrill_motorcycle";
                } else {
                    reverseRouteLabel = "fastest_motorcycle";
                }
            } else if (mRouteOptionsModel.isCar()) {
                if (mRouteOptionsModel.isThrill()) {
                    reverseRouteLabel = "thrill_car";
                } else {
                    reverseRouteLabel = "fastest_car";
                }
            }
        }
        mAnalyticsManager.sendEventHit(TAG, "ROUTE", ("REVERSED"), reverseRouteLabel);
    }

    @Override
    public void updateSendToDeviceButton() {
        boolean twoStops = mSearchBoxItemList.size() == 2;
        // Enabled only when no planning or drag is in progress, the stop counts are within the
        // limits, there are at least two stops and a plan exists. For example, a single route stop
        // disables the button.
        boolean enableButton = !mRoutePlanningInProgress && !mIsSomeItemBeingMoved && mRouteManager.getNumberOfRouteStops() <= RouteManagerImpl.MAX_ROUTE_STOPS && mRouteManager.getNumberOfRouteHardStops() <= RouteManagerImpl.MAX_ROUTE_HARD_STOPS && mRouteManager.getNumberOfRouteStops() > 1 && mRoutePlan != null;
        boolean fastSelected = mRouteOptionsModel.isFastest();
        mViewActions.updateSendToDeviceButtonAppearance(enableButton, fastSelected, twoStops);
        mViewActions.updateSendDestinationStopsToDeviceButtonAppearance(enableButton, twoStops);
    }

    private void updateRoutePlannerOptions() {
        // Refreshes the buttons, vehicle, windingness and hilliness icons and the thrill options
        // from the current model.
        updateSendToDeviceButton();
        updateRoundTripButton();
        mViewActions.updateOptionsVehicle(mRouteOptionsModel);
        mViewActions.setWindingnessRouteOptionIcon(mRouteOptionsModel.getWindingnessIntensity());
        mViewActions.setHillinessRouteOptionIcon(mRouteOptionsModel.getHillinessIntensity());
        mViewActions.showThrillingRouteOptions(mRouteOptionsModel.isThrill());
    }

    private void updateRoundTripButton() {
        // The round-trip button reflects both the thrill option and the model's round-trip flag.
        boolean thrill = mRouteOptionsModel.isThrill();
        mViewActions.updateRouteRoundTripButtonState(thrill, mRouteOptionsModel.isRoundTripEnabled());
    }

    private void setAnalyticsForRoutePlanningWithWaypoints() {
        // Filled rows minus origin and destination. For example, four filled rows give 2. Nothing
        // is sent when the result is zero or negative.
        int numberOfWaypoints = getFilteredNonEmptySearchBoxItems(mSearchBoxItemList).size() - 2;
        if (numberOfWaypoints > 0) {
            String vehicleLabel;
            if (mRouteOptionsModel.isTruck()) {
                vehicleLabel = "fastest_truck";
            } else if (mRouteOptionsModel.isCar()) {
                vehicleLabel = "fastest_car";
            } else {
                // Any vehicle that is neither truck nor car is reported as motorcycle.
                vehicleLabel = "fastest_motorcycle";
            }
            mAnalyticsManager.sendEventHit(TAG, "ROUTE", "PLANNED", vehicleLabel, numberOfWaypoints);
        }
    }

    @Override
    public void hideThrillingRouteOptionBubbles() {
        // Clears both bubble flags and hides both bubbles in the view.
        mIsWindingnessRouteOptionShown = false;
        mViewActions.showWindingnessRouteOptionsBubble(false);
        mIsHillinessRouteOptionShown = false;
        mViewActions.showHillinessRouteOptionsBubble(false);
    }

    @Override
    public void onLowWindingnessOptionClicked() {
        setWindingnessIntensity(RouteOptionsModel.Intensity.LOW);
    }

    @Override
    public void onNormalWindingnessOptionClicked() {
        setWindingnessIntensity(RouteOptionsModel.Intensity.NORMAL);
    }

    @Override
    public void onHighWindingnessOptionClicked() {
        setWindingnessIntensity(RouteOptionsModel.Intensity.HIGH);
    }

    @Override
    public void onLowHillinessOptionClicked() {
        setHillinessIntensity(RouteOptionsModel.Intensity.LOW);
    }

    @Override
    public void onNormalHillinessOptionClicked() {
        setHillinessIntensity(RouteOptionsModel.Intensity.NORMAL);
    }

    @Override
    public void onHighHillinessOptionClicked() {
        setHillinessIntensity(RouteOptionsModel.Intensity.HIGH);
    }

    private void setWindingnessIntensity(RouteOptionsModel.Intensity windingnessIntensity) {
        // Only a real change updates the model, the icon and the stored options. The bubbles are
        // hidden either way.
        boolean optionChanged = mRouteOptionsModel.getWindingnessIntensity() != windingnessIntensity;
        if (optionChanged) {
            mRouteOptionsModel.setWindingnessIntensity(windingnessIntensity);
            mViewActions.setWindingnessRouteOptionIcon(windingnessIntensity);
        }
        updateThrillingRouteOptions(optionChanged);
    }

    private void setHillinessIntensity(RouteOptionsModel.Intensity hillinessIntensity) {
        // Same flow as windingness, applied to hilliness.
        boolean optionChanged = mRouteOptionsModel.getHillinessIntensity() != hillinessIntensity;
        if (optionChanged) {
            mRouteOptionsModel.setHillinessIntensity(hillinessIntensity);
            mViewActions.setHillinessRouteOptionIcon(hillinessIntensity);
        }
        updateThrillingRouteOptions(optionChanged);
    }

    private void updateThrillingRouteOptions(boolean optionChanged) {
        // Bubbles close on every selection. Persisting and broadcasting happen only when the value
        // changed.
        hideThrillingRouteOptionBubbles();

        if (optionChanged) {
            storeRouteOptionsAndPlan();
        }
    }

    public List<SearchBoxItem> getSearchBoxItemList() {
        // Returns the live list, or its reversed view after a swap, not a copy.
        return mSearchBoxItemList;
    }

    @SuppressWarnings({ "PMD.AvoidReassigningParameters", "PMD.ConfusingTernary" })
    private void updateAddressForSearchBoxItem(final SearchBoxItem searchBoxItem, final GorWayPoint field) {
        // On a cache hit the address is applied at once, the waypoint's location info is updated,
        // the view is refreshed, and no geocode request is made.
        String address = mCachedAddresses.get(searchBoxItem.getCoordinates());
        if (!TextUtils.isEmpty(address)) {
            searchBoxItem.setAddress(address);
            if (field != null) {
                field.setLocationInfo(new LocationInfo(null, address, false, searchBoxItem.getCoordinates()));
            }
            mViewActions.notifyDataSetChanged();
            return;
        }

        // Otherwise a reverse geocode runs and only its first result is used. An empty result list
        // makes the row show the coordinates' toString.
        ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(searchBoxItem.getCoordinates()),
                null, (reverseGeocodeDataList, userData) -> {
                    if (!reverseGeocodeDataList.isEmpty()) {
                        ReverseGeocodeData reverseGeocodeData = reverseGeocodeDataList.get(0);
                        // A null freeformAddress leaves the row unchanged and caches nothing. The
                        // fallback below therefore runs only when freeformAddress is an empty
                        // string.
                        if (reverseGeocodeData.freeformAddress == null) {
                            return;
                        }

                        String freeformAddress;
                        if (!TextUtils.isEmpty(reverseGeocodeData.freeformAddress)) {
                            freeformAddress = reverseGeocodeData.freeformAddress;
                        } else {
                            // The fallback builds "street number,postal municipality,country" and
                            // skips a null country code. For example, "Main St" with no number and
                            // "1000 Springfield" gives "Main St,1000 Springfield,USA". An empty
                            // street part still leaves a leading comma.
                            String streetAndBuildingNumber = (reverseGeocodeData.street == null ? "" : reverseGeocodeData.street)
                                    + ' ' + (reverseGeocodeData.buildingNumber == null ? "" : reverseGeocodeData.buildingNumber);
                            String postalCode = reverseGeocodeData.postalCode == null ? "" : reverseGeocodeData.postalCode;
                            String municipality = reverseGeocodeData.municipality == null ? "" : reverseGeocodeData.municipality;
                            String cityWithPostalCode = postalCode + ' ' + municipality;
                            freeformAddress = Joiner.on(",").skipNulls().join(streetAndBuildingNumber.trim(), cityWithPostalCode.trim(), reverseGeocodeData.countryCodeISO3);
                        }
                        // Cached under the row's coordinates, so later rows at the same
                        // coordinates take the synchronous path above.
                        mCachedAddresses.put(searchBoxItem.getCoordinates(), freeformAddress);
                        if (field != null) {
                            field.setLocationInfo(new LocationInfo(null, freeformAddress, false, searchBoxItem.getCoordinates()));
                        }

                        searchBoxItem.setAddress(freeformAddress);
                        mViewActions.notifyDataSetChanged();
                    } else {
                        searchBoxItem.setAddress(searchBoxItem.getCoordinates().toString());
                        mViewActions.notifyDataSetChanged();
                    }
                }, null);
    }

    private static boolean isCoordinates(String address) {
        // Whole-string match of "lat,lng" with an optional minus sign, optional decimals and
        // optional spaces after the comma. For example, "52.37, -4.89" matches, but "+52,4" and
        // ".5,4" do not. Callers check for null before calling.
        return address.matches("^(\\-?\\d+(\\.\\d+)?),\\s*(\\-?\\d+(\\.\\d+)?)$");
    }
}
