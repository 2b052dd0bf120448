package com.obsatro.mydrive.trafficviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.contact.ContactAddress;
import com.obsatro.mydrive.commons.contact.ContactsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navcloud.models.ViewModelWithCloudSynchronization;

import java.util.Set;

/**
 * View model for the traffic map.
 */
public class MapViewModel
        extends ViewModelWithCloudSynchronization<MapViewModel.Callback>
        implements CloudSynchronizationManager.SynchronizationListener {

    private static final String TAG = MapViewModel.class.getCanonicalName();
    private Callback mCallback;

    public interface Callback extends ViewModel.Callback {

        /**
         * Handle starting route planner.
         * @param navigationModeActive true if navigation is active
         */
        void setRoutePlannerMode(boolean navigationModeActive);

        /**
         * Handle show map event.
         */
        void showMap();

        /**
         * Handle loss of connectivity.
         */
        void noNetworkConnection();

        /**
         * Handle update of received route (planned from navcloud).
         * @param destinationLocation destination
         * @param address address
         */
        void updateCloudDestination(MADCoordinates destinationLocation, String address);

        /**
         * Handle synchronization error routed from navcloud.
         * @param ex exception
         */
        void reportError(Exception ex, ErrorSource source);

        /**
         * Close currently open balloon window parts.
         */
        void closeBalloons();

        /**
         * Handle notification on favorites update.
         * @param favoriteWrappers favorites
         */
        void updateFavorites(Set<FavoriteWrapper> favoriteWrappers);
    }

    /**
     * Only CONNECTIVITY_ACTION is added, in the constructor, so the receiver sees connectivity
     * changes alone.
     */
    private IntentFilter mConnectivityIntentFilter = new IntentFilter();
    private final AnalyticsManager mAnalyticsManager;

    /**
     * Constructor.
     * @param context application context
     */
    public MapViewModel(Context context) {
        super(context);
        mConnectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mAnalyticsManager = AnalyticsInjector.analyticsManager();
    }

    /**
     * The listener methods drop the event while unbound, because onUnbind sets mCallback to null.
     */
    @Override
    public void cloudDestinationUpdated(MADCoordinates destinationLocation, String address) {
        if (mCallback != null) {
            mCallback.updateCloudDestination(destinationLocation, address);
        }
    }

    @Override
    public void favoritesUpdated(Set<FavoriteWrapper> favoriteWrappers) {
        if (mCallback != null) {
            mCallback.updateFavorites(favoriteWrappers);
        }
    }

    @Override
    public void errorOccurred(Exception ex, ErrorSource source) {
        if (mCallback != null) {
            mCallback.reportError(ex, source);
        }
    }

    /**
     * A missing EXTRA_NO_CONNECTIVITY counts as connected: the default false leads to showMap().
     */
    private BroadcastReceiver mConnectivityBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            boolean connectionLost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (mCallback != null) {
                if (connectionLost) {
                    mCallback.noNetworkConnection();
                } else {
                    mCallback.showMap();
                }
            }
        }
    };

    @Override
    protected void onBind(Callback callback) {
        // mCallback is set before the receiver is registered. CONNECTIVITY_ACTION is a sticky
        // broadcast, so the current state can be delivered right after registration.
        mCallback = callback;
        getContext().registerReceiver(mConnectivityBroadcast, mConnectivityIntentFilter);
        callback.onBound();
        super.onBind(callback);
    }

    @Override
    protected void onUnbind() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is logged and unbinding continues.
        try {
            getContext().unregisterReceiver(mConnectivityBroadcast);
        } catch (IllegalArgumentException ex) {
            Logger.e("Failed to unregister Receiver: ", ex);
        }
        // This is cleared after the receiver is removed, so later broadcasts and sync
        // notifications are ignored through the null checks.
        mCallback = null;
        super.onUnbind();
    }

    /**
     * Clear destination.
     */
    public void clearDestinationCloud() {
        getSynchronizationManager().clearDestination();
    }

    /**
     * Retrieve current location.
     *
     * @return location
     */
    public MADCoordinates getCurrentLocation() {
        // Returns null until setCurrentLocation has been given a non-null location. After that,
        // each call builds a new MADCoordinates from latitude and longitude only.
        MADCoordinates currentLocation = null;
        if (mUserCurrentLocation != null) {
            currentLocation = new MADCoordinates(mUserCurrentLocation.getLatitude(), mUserCurrentLocation.getLongitude());
        }

        return currentLocation;
    }

    /**
     * Send destination to navcloud.
     * @param marker marker
     */
    public void sendDestinationToCloud(MADMarker marker) {
        getSynchronizationManager().setRoute(marker);
    }

    /**
     * Send new home location to navcloud.
     * @param coordinates coordinates
     * @param address address
     * @return set home favorite
     */
    public FavoriteWrapper sendNewHomeLocationToCloud(MADCoordinates coordinates, String address) {
        Logger.d("sendNewHomeLocationToNavCloud: coordinate: " + coordinates);
        mAnalyticsManager.sendEventHit(TAG,
                "MY_PLACES",
                "FAVOURITE_ADDED",
                "home");
        // The analytics hit is sent before the home favorite is set, so it is recorded even if the
        // call fails. The same holds for work below.
        return getSynchronizationManager().setHomeFavorite(coordinates, address);
    }

    /**
     * Send new work location to navcloud.
     * @param coordinates coordinates
     * @param address address
     * @return set work favorite
     */
    public FavoriteWrapper sendNewWorkLocationToCloud(MADCoordinates coordinates, String address) {
        Logger.d("sendNewWorkLocationToNavCloud: coordinate: " + coordinates);
        mAnalyticsManager.sendEventHit(TAG,
                "MY_PLACES",
                "FAVOURITE_ADDED",
                "work");
        return getSynchronizationManager().setWorkFavorite(coordinates, address);
    }

    /**
     * Sends the car position as a favorite. Unlike home and work, no analytics hit is sent here.
     */
    public FavoriteWrapper sendNewLastKnownCarLocationToCloud(MADCoordinates coordinates,
                                                              String address) {
        Logger.d("sendNewLastKnownCarLocationToCloud: coordinate: " + coordinates);
        return getSynchronizationManager().setLastKnownCarLocationFavorite(coordinates, address);
    }

    /**
     * Update contact address.
     *
     * @param contactId contact id
     * @param address     address
     */
    public void updateContactAddress(long contactId, ContactAddress address) {
        Context context = getContext();
        new ContactsManager(context.getApplicationContext(), context.getContentResolver()).editContactAddress(contactId,
                address);
    }

    /**
     * User current location.
     */
    private Location mUserCurrentLocation;

    /**
     * Set current location.
     * @param location location
     */
    public void setCurrentLocation(final Location location) {
        mUserCurrentLocation = location;
    }

    /**
     * Remove favorite.
     * @param favoriteWrapper favorite
     */
    public void removeFavorite(FavoriteWrapper favoriteWrapper) {
        getSynchronizationManager().removeFavorite(favoriteWrapper);
    }

    /**
     * Update favorite by adding its address.
     * @param favoriteWrapper favorite
     * @param address address
     */
    public void updateFavoriteAddress(FavoriteWrapper favoriteWrapper, String address) {
        // Only the coordinates are passed, so the favorite is matched by position, not by object
        // identity.
        getSynchronizationManager().updateFavoriteAddress(favoriteWrapper.getCoordinates(), address);
    }

    /**
     * Check if home location is set.
     * @return true if home location is present
     */
    public boolean isHomeLocationPresent() {
        // A null home favorite from the manager means none is set. isWorkLocationPresent follows
        // the same rule.
        return getSynchronizationManager().getHomeFavorite() != null;
    }

    /**
     * Check if work location is set.
     * @return true if work location is present
     */
    public boolean isWorkLocationPresent() {
        return getSynchronizationManager().getWorkFavorite() != null;
    }

    /**
     * Notify about balloon action being selected.
     */
    public void balloonActionSelected() {
        // Like the listener methods, this does nothing while unbound.
        if (mCallback != null) {
            mCallback.closeBalloons();
        }
    }
}
