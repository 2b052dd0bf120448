package com.obsatro.mydrive.trafficviewer;

import android.content.Context;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navcloud.models.ViewModelWithCloudSynchronization;

import java.util.Set;

/**
 * View model for adding and updating favorites.
 */
public class AddFavoriteViewModel extends ViewModelWithCloudSynchronization<AddFavoriteViewModel.Callback> {

    private static final String TAG = MapViewModel.class.getCanonicalName();

    private final AnalyticsManager mAnalyticsManager = AnalyticsInjector.analyticsManager();

    private Callback mCallback;

    public interface Callback extends ViewModel.Callback {

        /**
         * Handle notification on successful favorites update.
         */
        void onFavoritesUpdated(Set<FavoriteWrapper> favoriteWrappers);

        /**
         * Handle error occurred during favorites sync.
         * @param ex exception
         */
        void onErrorOccurred(Exception ex, CloudSynchronizationManager.SynchronizationListener.ErrorSource source);
    }

    /**
     * Constructor.
     *
     * @param context application context
     */
    public AddFavoriteViewModel(Context context) {
        super(context);
    }

    @Override
    protected void onBind(Callback callback) {
        // The callback is stored before onBound so that any notification triggered while binding
        // already finds it.
        mCallback = callback;
        callback.onBound();
        super.onBind(callback);
    }

    /**
     * mCallback is not null-checked here or in errorOccurred, so sync notifications must arrive
     * only after onBind. Nothing in this class clears it.
     */
    @Override
    public void favoritesUpdated(Set<FavoriteWrapper> favorites) {
        // The superclass handles the update first, and only then is the view told.
        super.favoritesUpdated(favorites);
        mCallback.onFavoritesUpdated(favorites);
    }

    @Override
    public void errorOccurred(Exception ex, CloudSynchronizationManager.SynchronizationListener.ErrorSource source) {
        super.errorOccurred(ex, source);
        mCallback.onErrorOccurred(ex, source);
    }

    /**
     * Add the new favorite.
     * @param coordinates coordinates
     * @param name optional location name
     * @param address address
     * @return added favorite
     */
    public FavoriteWrapper addNewFavorite(MADCoordinates coordinates, String name, String address) {
        // The analytics hit is sent before the favorite is stored, so it is recorded even if
        // addFavorite fails.
        mAnalyticsManager.sendEventHit(TAG,
                "MY_PLACES",
                "FAVOURITE_ADDED",
                "other_fav");
        // Favorites added here are always REGULAR. Home, work and car favorites use the setters in
        // MapViewModel.
        return getSynchronizationManager().addFavorite(CloudSynchronizationManager.FavoriteType.REGULAR, coordinates,
                name, address);
    }

    /**
     * Update favorite by adding its name.
     * @param coordinates coordinates
     * @param name optional location name
     * @return updated favorite
     */
    public FavoriteWrapper updateFavorite(MADCoordinates coordinates, String name) {
        // The favorite is identified by its coordinates alone.
        return getSynchronizationManager().updateFavoriteName(coordinates, name);
    }

    /**
     * Find favorite by coordinates.
     * @param coordinates coordinates
     * @return found favorite
     */
    public FavoriteWrapper findFavorite(MADCoordinates coordinates) {
        return getSynchronizationManager().findFavorite(coordinates);
    }
}
