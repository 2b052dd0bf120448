/*
 * Keeps a list of SynchronizationListener callbacks in step with the cloud's active route and
 * favorites. Cloud registration is reference-counted: the first registerListener call registers
 * this object for sticky events on the shared EventBus and connects the favorites manager to it,
 * and each later call re-registers both. unregisterListener tears this down once the count reaches
 * zero. Incoming ActiveRoute events are filtered through an UpdateHelper and turned into
 * destination callbacks. setRoute and clearDestination write to the repository and post the
 * resulting ActiveRoute back as a sticky event, while favorite operations go to FavoritesManager,
 * whose change reports reach every listener.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorActiveRoute;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.commons.models.gor.NavCloudLocationConvertible;
import com.obsatro.mydrive.commons.models.gor.Segment;
import com.obsatro.mydrive.ttcloud.gor.GorRepositoriesFactory;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CalculateRouteResponse;
import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.android.ChangeType;
import com.obsatro.navcloud.client.android.UpdateHelper;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.Location;
import com.obsatro.navcloud.client.domain.NavCloudEntity;
import com.obsatro.navcloud.client.domain.Route;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudSynchronizationManager {

    private static final String TAG = CloudSynchronizationManager.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and is not reset on unregistration;
     * onEventMainThread drops the first non-duplicate ActiveRoute it receives and only sets this
     * flag.
     */
    private static boolean firstDefaultEventFiltered;

    /**
     * Listeners are notified in insertion order; adding the same listener twice makes it receive
     * every callback twice.
     */
    private final List<SynchronizationListener> synchronizationListener;

    private final FavoritesManager favoritesManager;

    private final FavoriteListener favoriteListener;

    /**
     * Set by each registerListener call (the last call wins) and nulled when the last listener is
     * removed; while it is null, getActiveRoute returns null, so getDestination emits nothing and
     * setRoute does nothing.
     */
    private EventBus cloudEventBus;

    /**
     * Created anew on the first registration and dropped on the last one, so duplicate detection
     * starts again with no previous update after a full unregistration.
     */
    private UpdateHelper<ActiveRoute> activeRouteHelper;

    private final NavCloudHelper.NavCloudPreferences navCloudPreferences;

    private final RoutePersistanceModel routePersistanceModel;

    private final GorRepository gorRepository;

    /**
     * Holds the repository subscriptions started by setActiveRoute and clearDestination.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Number of registerToCLoud calls not yet matched by unregisterFromCloud, read and written
     * only inside synchronized (this).
     */
    private int registrationCount = 0;

    /**
     * Interface for receiving updates when the Cloud object has been changed.
     */
    public interface SynchronizationListener {

        /**
         * Receives updates.
         **/
        void cloudDestinationUpdated(MADCoordinates position, String destinationName);

        /**
         * Informs a user about an error.
         *
         * @param exception is an asynchronous exception which has occured
         * @param errorSource is referring the source of thrown exception
         */
        void errorOccurred(Exception exception, ErrorSource errorSource);

        /**
         * Informs about updated the calculated route.
         **/
        void routeUpdated(CalculateRouteResponse response);

        /**
         * Receives the full favorites set each time FavoritesManager reports a change.
         */
        void favoritesUpdated(Set<FavoriteWrapper> favorites);

        /**
         * CLOUD marks NavCloudCommunicationException events from the bus; NKW marks Volley errors
         * from RouteListener.
         */
        enum ErrorSource {
            CLOUD, NKW
        }
    }

    /**
     * Passed through to FavoritesManager.addFavorite; the dedicated setters below use HOME, WORK
     * and LAST_KNOWN_CAR_POSITION.
     */
    public enum FavoriteType {
        HOME, WORK, LAST_KNOWN_CAR_POSITION, REGULAR
    }

    /**
     * Constructs CloudSynchronizationManager.
     */
    public CloudSynchronizationManager(Context context,
                                       NavCloudHelper.NavCloudPreferences navCloudPreferences) {
        // Nothing is registered with the cloud here; no events arrive until registerListener is
        // called.
        this.navCloudPreferences = navCloudPreferences;
        this.favoritesManager = new FavoritesManager(context);
        this.favoriteListener = new FavoriteListener();
        this.synchronizationListener = new ArrayList<>();
        this.routePersistanceModel = new RoutePersistanceModel(context);
        gorRepository = GorRepositoriesFactory.getGorRepository(context);
    }

    /**
     * Registers observer for SynchronizationListener object.
     *
     * @param eventBus is a EventBus instance to be registered
     * @param listener is a SynchronizationListener instance to be notified
     */
    public void registerListener(EventBus eventBus, SynchronizationListener listener) {
        Preconditions.checkNotNull(eventBus);
        Preconditions.checkNotNull(listener);
        // The bus must be stored before registerToCLoud, which registers on cloudEventBus and
        // hands it to the favorites manager.
        this.cloudEventBus = eventBus;
        synchronizationListener.add(listener);
        favoritesManager.addOnFavoritesChangedListener(favoriteListener);
        registerToCLoud();
        // The new listener gets the persisted route at once instead of waiting for the next
        // calculation.
        sendUpdateOnListenerBind(listener);
    }

    /**
     * Unregisters listener from receiving updates from cloud.
     */
    public void unregisterListener(SynchronizationListener listener) {
        Preconditions.checkNotNull(listener);
        synchronizationListener.remove(listener);
        // Runs on every call, mirroring the one registerToCLoud made by each registerListener
        // call.
        unregisterFromCloud();
        // The bus reference and the favorites hook stay in place while any other listener remains.
        if (!isAnyListenerActive()) {
            favoritesManager.removeOnFavoritesChangedListener(favoriteListener);
            cloudEventBus = null;
        }
    }

    private void sendUpdateOnListenerBind(SynchronizationListener listener) {
        CalculateRouteResponse routeDataModel = routePersistanceModel.getActiveRoute();
        listener.routeUpdated(routeDataModel);
    }

    private void unregisterFromCloud() {
        synchronized (this) {
            registrationCount--;
            // Example: two registrations leave the count at 2; the first unregister brings it to 1
            // and tears nothing down; the second brings it to 0 and unregisters everything.
            // Resetting to 0 stops an extra unregister from driving the count negative.
            if (registrationCount <= 0) {
                if (cloudEventBus != null) {
                    cloudEventBus.unregister(this);
                }
                favoritesManager.unregisterFromNavCloud();
                activeRouteHelper = null;
                registrationCount = 0;
            }
        }
    }

    private void registerToCLoud() {
        synchronized (this) {
            if (registrationCount <= 0) {
                // A fresh helper means the first ActiveRoute after registration is compared
                // against no earlier update.
                activeRouteHelper = new UpdateHelper<>();
                if (cloudEventBus != null) {
                    cloudEventBus.registerSticky(this);
                }
                favoritesManager.registerToNavCloud(cloudEventBus);
            } else {
                // For second and later registrations, delivery is restarted so this object
                // receives the current sticky events again and forwards them to all listeners.
                restartStickyEvents();
            }
            registrationCount++;
        }
    }

    // Re-registers so that sticky events are delivered again
    private void restartStickyEvents() {
        if (cloudEventBus != null) {
            cloudEventBus.unregister(this);
        }
        favoritesManager.unregisterFromNavCloud();
        // The favorites manager is re-registered only when a bus exists; with no bus it stays
        // unregistered.
        if (cloudEventBus != null) {
            cloudEventBus.registerSticky(this);
            favoritesManager.registerToNavCloud(cloudEventBus);
        }
    }

    /**
     * Adds favorite to Navigation Cloud.
     */
    public FavoriteWrapper addFavorite(FavoriteType type, MADCoordinates position, String name, String address) {
        return favoritesManager.addFavorite(type, position, name, address);
    }

    /**
     * Remove favourite from Navigation Cloud.
     */
    public void removeFavorite(FavoriteWrapper favorite) {
        favoritesManager.removeFavorite(favorite.getFavorite());
    }

    /**
     * Updates favorite address to Navigation Cloud.
     */
    public void updateFavoriteAddress(MADCoordinates position, String address) {
        // The lookup uses exact coordinate keys; when no favorite matches, nothing is sent.
        FavoriteWrapper favorite = findFavorite(position);
        if (favorite != null) {
            favoritesManager.updateFavoriteAddress(favorite.getFavorite(), address);
        }
    }

    /**
     * Updates favorite name on Navigation Cloud.
     */
    public FavoriteWrapper updateFavoriteName(MADCoordinates position, String name) {
        FavoriteWrapper favorite = findFavorite(position);
        // Returns null when no favorite is stored at the given position.
        return favorite != null
                ? favoritesManager.updateFavoriteName(favorite.getFavorite(), name)
                : null;
    }

    /**
     * Get to the favorites from Navigation Cloud according to the given ID.
     */
    public Favorite getFavorite(UUID id) {
        return favoritesManager.getFavorite(id);
    }

    /**
     * Gets Home location.
     */
    public FavoriteWrapper getHomeFavorite() {
        return favoritesManager.getHomeLocation();
    }

    /**
     * Sets Home location.
     *
     * @return modified favorite
     */
    public FavoriteWrapper setHomeFavorite(MADCoordinates position, String name) {
        return favoritesManager.addFavorite(FavoriteType.HOME, position, name, null);
    }

    /**
     * Gets Work location.
     */
    public FavoriteWrapper getWorkFavorite() {
        return favoritesManager.getWorkLocation();
    }

    /**
     * @return map for all favorites
     */
    public Map<MADCoordinates, FavoriteWrapper> getFavorites() {
        return favoritesManager.getFavoritesMap();
    }

    /**
     * @return Found favorite or null in case of no favorite found.
     */
    public FavoriteWrapper findFavorite(MADCoordinates position) {
        // The map is keyed by coordinates, so the position must equal a stored favorite's
        // coordinates as a map key.
        return getFavorites().get(position);
    }


    /**
     * Sets Work location.
     *
     * @return modified favorite
     */
    public FavoriteWrapper setWorkFavorite(MADCoordinates position, String name) {
        return favoritesManager.addFavorite(FavoriteType.WORK, position, name, null);
    }

    public FavoriteWrapper setLastKnownCarLocationFavorite(MADCoordinates position, String address) {
        return favoritesManager.addFavorite(FavoriteType.LAST_KNOWN_CAR_POSITION, position, address, null);
    }

    /**
     * @return Latest destination data from NavigationCloud.
     */
    private ActiveRoute getActiveRoute() {
        // Reads the sticky event without waiting; a sticky route with no route data counts as no
        // route.
        if (cloudEventBus == null) {
            return null;
        }
        ActiveRoute activeRoute = cloudEventBus.getStickyEvent(ActiveRoute.class);
        if (activeRoute != null && activeRoute.getRouteData() != null) {
            return activeRoute;
        }
        return null;
    }

    /**
     * Get the route destination from NavigationCloud.
     */
    public Observable<ActiveRoute> getDestination() {
        ActiveRoute activeRoute = getActiveRoute();
        if (activeRoute == null) {
            // With no sticky route carrying data, the repository is not queried at all.
            return Observable.empty();
        }
        return gorRepository.getActiveRoute().map((gorActiveRoute -> {
            Log.d(TAG, "get active route");
            List<NavCloudLocationConvertible> waypoints = new ArrayList<>();
            Itinerary gorItinerary = gorActiveRoute.getItinerary();
            GorWayPoint gorDestination = gorActiveRoute.getDestination();
            // An itinerary takes precedence and contributes every waypoint of every segment in
            // order; the destination alone is used only without an itinerary; with neither, the
            // route is built from an empty list.
            if (gorItinerary != null) {
                for (Segment segment : gorActiveRoute.getItinerary().getSegments()) {
                    waypoints.addAll(segment.getWayPoints());
                }
            } else if (gorDestination != null) {
                waypoints.add(gorDestination);
            }

            ActiveRoute newActiveRoute = activeRoute.withRouteData(NavCloudConversionUtil.routeWithWaypoints(waypoints));
            // postSticky replaces the stored event and also delivers it to subscribers, including
            // this object's onEventMainThread.
            cloudEventBus.postSticky(newActiveRoute);
            return newActiveRoute;
        }));
    }

    /**
     * @return lastest destination location stored in Navigation Cloud
     */
    public Location getLatestDestination() {
        ActiveRoute activeRoute = getActiveRoute();
        // getActiveRoute only returns routes with non-null route data, so getRouteData() is safe
        // here.
        return activeRoute == null ? null : activeRoute.getRouteData().getDestination();
    }

    /**
     * Set the location to Navigation Cloud.
     */
    public void setRoute(NavCloudLocationConvertible location) {
        if (location == null) {
            return;
        }
        String address = location.getPlainAddress();
        // The plain address is preferred; the full address is used when it is null or empty.
        if (address == null || address.isEmpty()) {
            address = location.getAddress();
        }

        address = NavCloudConversionUtil.ensureAddressFormat(address);
        List<NavCloudLocationConvertible> locations = new ArrayList<>();
        locations.add(location);
        // A single-location route: the location list holds only that location.
        setRoute(new GorActiveRoute(location, address), locations);
    }

    /**
     * Set the itinerary to Navigation Cloud
     */
    public void setRoute(Itinerary itinerary) {
        if (itinerary == null) {
            return;
        }
        List<NavCloudLocationConvertible> locations = new ArrayList<>();
        // Waypoints are flattened in segment order, so the itinerary's final waypoint is last,
        // which the private setRoute uses as its address fallback.
        for (Segment segment : itinerary.getSegments()) {
            locations.addAll(segment.getWayPoints());
        }
        setRoute(new GorActiveRoute(itinerary), locations);
    }


    /**
     * Set the location to Navigation Cloud.
     */
    private void setRoute(GorActiveRoute route, List<? extends NavCloudLocationConvertible> locations) {
        // Nothing is sent when no sticky route with data is present, because setActiveRoute
        // derives the new event from it.
        if (getActiveRoute() == null) {
            return;
        }

        String formattedAddress = route.getDestination().getLocationInfo().getFormattedAddress();
        // The address comes from the destination's formatted address, then from the last
        // location's address, and reverse geocoding is used only when both are missing or empty.
        if ((formattedAddress == null || formattedAddress.isEmpty())
                && locations != null && locations.size() > 0) {
            formattedAddress = locations.get(locations.size() - 1).getAddress();
        }

        if (formattedAddress == null || formattedAddress.isEmpty()) {
            final MADCoordinates coordinates = route.getDestination().getCoordinates();
            ReverseGeocoder.reverseGeocode(new Coordinates(coordinates.getLatitude(), coordinates.getLongitude()), null, (results, userData) -> {
                // Without geocoding results the route is still sent, just without a filled-in
                // address; otherwise the first result becomes the destination's LocationInfo.
                if (results == null || results.isEmpty()) {
                    setActiveRoute(route, locations);
                    return;
                }
                ReverseGeocodeData reverseGeocodeData = results.get(0);
                LocationInfo locationInfo = new LocationInfo(null, getFormattedAddress(reverseGeocodeData), false, coordinates);
                route.getDestination().setLocationInfo(locationInfo);
                setActiveRoute(route, locations);
            }, true);
        } else {
            setActiveRoute(route, locations);
        }

    }

    private void setActiveRoute(GorActiveRoute route, List<? extends NavCloudLocationConvertible> locations) {
        // The new event is built from the sticky route at call time but posted only after the
        // repository call succeeds; on failure it is only logged and the sticky route stays
        // unchanged.
        final ActiveRoute newActiveRoute = getActiveRoute().withRouteData(NavCloudConversionUtil.routeWithWaypoints(locations));
        Logger.d("setActiveRoute");
        disposables.add(gorRepository.setActiveRoute(route)
                .subscribeOn(Schedulers.computation()).subscribe((responseBody) -> {
                    Log.d(TAG, "set active route");
                    cloudEventBus.postSticky(newActiveRoute);
                }, e -> {
                    Log.d(TAG, "setting active route failed");
                }));
    }

    private String getFormattedAddress(ReverseGeocodeData address) {
        // Example: street "Main St", buildingNumber null, postalCode "1011", municipality "Town",
        // countryCodeISO3 "ABC" give "Main St,1011 Town,ABC". Empty lines are joined as empty
        // strings, and only a null country code is skipped.
        String addressLine1 = (address.street == null ? "" : address.street)
                + ' ' + (address.buildingNumber == null ? "" : address.buildingNumber);
        addressLine1 = addressLine1.trim();
        String addressLine2 = (address.postalCode == null ? "" : address.postalCode)
                + ' ' + (address.municipality == null ? "" : address.municipality);
        addressLine2 = addressLine2.trim();
        return Joiner.on(",").skipNulls().join(addressLine1.trim(), addressLine2, address.countryCodeISO3);
    }

    /**
     * Clear a destination location in Cloud.
     */
    public void clearDestination() {
        Logger.d("clearDestination");
        if (cloudEventBus != null) {
            // The sticky route is emptied right away, before the repository call, so subscribers
            // see the cleared destination whatever the repository later returns.
            final ActiveRoute activeRoute = cloudEventBus.getStickyEvent(ActiveRoute.class);
            if (activeRoute != null) {
                final ActiveRoute newActiveRoute = activeRoute.withRouteData(new Route());
                cloudEventBus.postSticky(newActiveRoute);
            }
        }

        disposables.add(gorRepository.clearActiveRoute()
                .subscribeOn(Schedulers.computation())
                .subscribe((body) -> {
                    Log.d(TAG, "cleared active route");
                    // The persisted route is cleared only after the repository confirms.
                    routePersistanceModel.clearActiveRoute();
                    // The subscription runs on the computation scheduler, so listeners are called
                    // through the main looper; they receive a null response.
                    new Handler(Looper.getMainLooper()).post(() -> sendRouteCalculatedEventToListeners(null));

                }, (e) -> {
                    // On failure the sticky route has already been emptied and the persisted route
                    // is kept.
                    Log.d(TAG, "clear active route failed");
                }));
    }

    /**
     * Forwards cloud communication errors to the listeners.
     */
    public void onEventMainThread(NavCloudCommunicationException e) {
        sendCloudExceptionEventToListeners(e, SynchronizationListener.ErrorSource.CLOUD);
    }

    /**
     * Listener for changed destination object.
     */
    public void onEventMainThread(ActiveRoute activeRoute) {
        // When logged out, listeners get a null destination and the event never reaches the
        // duplicate check.
        if (!navCloudPreferences.isLoggedIn()) {
            sendDestinationEventToListeners(null, null);
            return;
        }

        if (isDuplicatedNavCloudActiveRouteChange(activeRoute)) {
            return;
        }
        Logger.d("New cloud update " + activeRoute);

        // Until the static flag is set, one accepted event is swallowed.
        if (firstDefaultEventFiltered) {
            updateNavCloudActiveRouteChange(activeRoute);
        } else {
            firstDefaultEventFiltered = true;
        }
    }

    private boolean isAnyListenerActive() {
        return !synchronizationListener.isEmpty();
    }

    /**
     * Public, so it can also be called directly; it records the route on activeRouteHelper before
     * notifying listeners, which needs a registration to have created the helper.
     */
    public void updateNavCloudActiveRouteChange(ActiveRoute activeRoute) {
        activeRouteHelper.assumeLastUpdate(activeRoute, true);
        MADCoordinates position = null;
        String destinationName = null;

        if (hasDestinationData(activeRoute)) {
            Location location = activeRoute.getRouteData().getDestination();

            if (location != null) {
                // The address attribute holds JSON; the name is null when it cannot be parsed.
                destinationName = FavoriteAddress.parseAddressFromJson(location.getAddress());
                // Coordinates arrive as integers scaled by one million; e.g. latitudeE6 52370000
                // gives 52.37.
                position = new MADCoordinates((double) location.getLatitudeE6() / 1E6D,
                        (double) location.getLongitudeE6() / 1E6D);
            }
        }

        // Listeners receive a null position and name when the route has no destination.
        sendDestinationEventToListeners(position, destinationName);
    }

    private boolean isDuplicatedNavCloudActiveRouteChange(ActiveRoute activeRoute) {
        return !isNotMinorChange(activeRoute);
    }

    /**
     * The first event with no previous update always passes; after that, only a METADATA_AND_VALUE
     * change counts, and any other change type is treated as a duplicate.
     */
    private boolean isNotMinorChange(ActiveRoute activeRoute) {
        NavCloudEntity lastUpdate = activeRouteHelper.getLastUpdate();
        if (lastUpdate == null) {
            activeRouteHelper.getChangeType(activeRoute);
            return true;
        }

        ChangeType changeType = activeRouteHelper.getChangeType(activeRoute);

        if (changeType == ChangeType.METADATA_AND_VALUE) {
            return true;
        }
        return false;
    }

    private void sendCloudExceptionEventToListeners(Exception e,
                                                    SynchronizationListener.ErrorSource source) {
        for (SynchronizationListener listener : synchronizationListener) {
            listener.errorOccurred(e, source);
        }
    }

    private void sendRouteCalculatedEventToListeners(CalculateRouteResponse response) {
        for (SynchronizationListener listener : synchronizationListener) {
            listener.routeUpdated(response);
        }
    }

    private void sendDestinationEventToListeners(MADCoordinates destinationCoordinates, String destinationName) {
        for (SynchronizationListener listener : synchronizationListener) {
            listener.cloudDestinationUpdated(destinationCoordinates, destinationName);
        }
    }

    private void sendFavoritesEventToListeners(Set<FavoriteWrapper> favorites) {
        for (SynchronizationListener listener : synchronizationListener) {
            listener.favoritesUpdated(favorites);
        }
    }

    /**
     * Volley callbacks: an error clears the persisted route and is reported with source NKW, and a
     * response is persisted before listeners are told.
     */
    private class RouteListener implements Response.ErrorListener, Response.Listener<CalculateRouteResponse> {
        @Override
        public void onErrorResponse(VolleyError error) {
            routePersistanceModel.clearActiveRoute();
            sendCloudExceptionEventToListeners(error, SynchronizationListener.ErrorSource.NKW);
        }

        @Override
        public void onResponse(CalculateRouteResponse response) {
            routePersistanceModel.setActiveRoute(response);
            sendRouteCalculatedEventToListeners(response);
        }
    }

    /**
     * Forwards FavoritesManager change reports to every registered listener.
     */
    private class FavoriteListener implements FavoritesManager.OnFavoritesChangedListener {

        @Override
        public void onFavoritesChanged(Set<FavoriteWrapper> favorites) {
            sendFavoritesEventToListeners(favorites);
        }
    }

    /**
     * Maps "UK" to "GB"; any other value, including null, is returned unchanged.
     */
    public static String adjustCountryCode(String country) {
        if ("UK".equals(country)) {
            return "GB";
        } else {
            return country;
        }
    }

    /**
     * Checks every level for null, so it accepts a null route.
     */
    public static boolean hasDestinationData(ActiveRoute activeRoute) {
        return activeRoute != null
                && activeRoute.getRouteData() != null
                && activeRoute.getRouteData().getDestination() != null;
    }
}
