/*
 * Keeps the app's copy of the user's favorite places in step with Favorites objects arriving on an
 * event bus, saving each accepted set to a private file and offering lookups by coordinates and by
 * UUID. registerToNavCloud must be called first: it loads the last saved set from disk and
 * subscribes as a sticky subscriber, so the latest posted Favorites reaches onEventMainThread,
 * which merges it with the local copy and hands it to updateData. Local edits (add, rename, change
 * address, remove) do not change state directly. They merge a new FavoriteState into the local
 * copy and post the result sticky on the same bus, so it comes back through onEventMainThread.
 * updateData then rebuilds the lookup maps and the home and work wrappers, and notifies listeners.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.ttcloud.R;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.FavoriteState;
import com.obsatro.navcloud.client.domain.Location;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FavoritesManager {

    /**
     * Name of the file in app-private storage that holds the serialized Favorites. It is read on
     * registration and overwritten on every updateData.
     */
    private static final String LOCAL_FAVORITES_FILENAME = "LocalFavorites";

    private final Context mContext;

    private final Resources mResources;

    /**
     * Adding the same listener twice keeps a single entry, so it is notified once per change.
     */
    private final Set<OnFavoritesChangedListener> mFavoritesListeners = new HashSet<>();

    /**
     * Rebuilt from scratch on every updateData, with keys recomputed from the stored E6 integers.
     * getFavoritesMap returns this live map, so callers see later rebuilds.
     */
    private final Map<MADCoordinates, FavoriteWrapper> mCoordinateFavoriteMap =
            new ConcurrentHashMap<>();

    private final Map<UUID, Favorite> mUUIDFavoriteMap = new ConcurrentHashMap<>();

    /**
     * The last accepted set. It is null before the first event when no file could be read, and
     * after a logout or unregisterFromNavCloud.
     */
    private Favorites mLocalFavorites;

    private EventBus mNCEventBus;

    /**
     * Set on registration so the first incoming event runs updateData even when the merge changes
     * nothing. That run is what fills the maps and notifies listeners after loading from the file.
     */
    private boolean mForceUpdatingFavorites;

    private FavoriteWrapper mHomeLocation;

    private FavoriteWrapper mWorkLocation;

    public FavoritesManager(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    /**
     * Preconditions throws NullPointerException for a null bus. The file is read before
     * registerSticky because sticky registration may deliver a stored event during this call, and
     * onEventMainThread needs mLocalFavorites ready to merge against.
     */
    public void registerToNavCloud(EventBus ncEventBus) {
        Preconditions.checkNotNull(ncEventBus);
        mLocalFavorites = readFavoritesFromFile(mContext);
        mForceUpdatingFavorites = true;
        mNCEventBus = ncEventBus;
        mNCEventBus.registerSticky(this);
    }

    /**
     * Must follow registerToNavCloud; if no bus was set, mNCEventBus is null and the unregister
     * call throws.
     */
    public void unregisterFromNavCloud() {
        mNCEventBus.unregister(this);
        mLocalFavorites = null;
        mNCEventBus = null;
        mCoordinateFavoriteMap.clear();
    }

    /**
     * When logged out, updateData(null) clears the maps, home and work, and also writes null to
     * the file. When logged in, the equality check skips rewriting the file and notifying
     * listeners if the merge changed nothing, unless a forced update is pending.
     */
    public void onEventMainThread(Favorites favorites) {
        if (!NavCloudHelper.getInstance(mContext).isLoggedIn()) {
            updateData(null);
            return;
        }
        
        if (mLocalFavorites != null) {
            Favorites mergedFavorites = mLocalFavorites.merge(favorites);
            if (mForceUpdatingFavorites ||
                    !mergedFavorites.getFavorites().equals(mLocalFavorites.getFavorites())) {
                mForceUpdatingFavorites = false;
                updateData(mergedFavorites);
            }
        } else {
            // With no local copy, the incoming set is merged onto Favorites.ROOT so a full
            // Favorites is produced even from an empty start.
            updateData(Favorites.ROOT.merge(favorites));
        }
    }

    private void updateData(Favorites favorites) {
        // Assigned first because every helper below reads mLocalFavorites.
        mLocalFavorites = favorites;

        // A null set is written as a null object, so the next readFavoritesFromFile returns null.
        // Write failures are ignored and the in-memory update still goes ahead.
        persistFavoritesToFile(mContext, favorites);

        updateCoordinatesFavoritesMap();
        checkHomeLocation();
        checkWorkLocation();
        notifyListeners();
    }

    public Map<MADCoordinates, FavoriteWrapper> getFavoritesMap() {
        return mCoordinateFavoriteMap;
    }

    /**
     * Returns a merged set without touching mLocalFavorites. Local state changes only when the
     * posted result comes back through onEventMainThread.
     */
    private Favorites mergeFavorites(FavoriteState favorite) {
        return ((mLocalFavorites == null) ? Favorites.ROOT :
                mLocalFavorites).merge(favorite);
    }

    /**
     * Removal is done by merging a state flagged removed, not by deleting from the maps. With no
     * bus registered, nothing is posted and the change is not kept.
     */
    public void removeFavorite(Favorite favorite) {
        FavoriteState removedFavorite = new FavoriteWrapper(favorite)
                .getStateBuilder()
                .setRemoved(true)
                .build();
        Favorites modifiedFavorites = mergeFavorites(removedFavorite);

        if (mNCEventBus != null) {
            mNCEventBus.postSticky(modifiedFavorites);
        }
    }

    public FavoriteWrapper addFavorite(CloudSynchronizationManager.FavoriteType favoriteType,
            MADCoordinates coordinate, String address, String name) {

        // Milliseconds since the epoch. New favorites use it for both creation and last-modified
        // time.
        long timeStamp = new Date().getTime();

        Location location;
        // The (int) cast truncates toward zero, so -0.1234567 degrees becomes -123456
        // microdegrees. When an address is given it is stored inside the Location as
        // FavoriteAddress JSON.
        if (address != null) {
            location = new Location((int) (coordinate.getLatitude() * 1e6),
                    (int) (coordinate.getLongitude() * 1e6),
                    new FavoriteAddress(address).toJson());
        } else {
            location = new Location((int) (coordinate.getLatitude() * 1e6),
                    (int) (coordinate.getLongitude() * 1e6));
        }

        FavoriteState favoriteState =
                getFavoriteState(favoriteType, name, timeStamp, location);

        updateFavorite(favoriteState);

        // Built from the new state right away, before the bus round trip refreshes the maps.
        return new FavoriteWrapper(favoriteState.getFavorite());
    }

    private FavoriteState getFavoriteState(CloudSynchronizationManager.FavoriteType favoriteType,
            String name, long timeStamp, Location location) {
        FavoriteState favoriteState;
        // For the car position, an existing entry carrying the car label is updated if one exists.
        // A fresh state with a new random UUID is built only when none is found.
        if (favoriteType == CloudSynchronizationManager.FavoriteType.LAST_KNOWN_CAR_POSITION) {
            favoriteState = getUpdatedMyCarState(name, timeStamp, location);
            if (favoriteState == null) {
                favoriteState =
                        getNewFavoriteState(favoriteType, name, timeStamp, location);
            }
        } else {
            favoriteState =
                    getNewFavoriteState(favoriteType, name, timeStamp, location);
        }
        return favoriteState;
    }

    /**
     * Returns null when there is no local set or no element carries the car label. Otherwise the
     * first labelled element is copied with the new time and location, and setRemoved(false)
     * brings it back if it had been flagged removed.
     */
    private FavoriteState getUpdatedMyCarState(String name, long timeStamp,
            Location location) {
        if (mLocalFavorites == null) {
            return null;
        }

        for (FavoriteState favoriteState : mLocalFavorites.getElements()) {
            Favorite favorite = favoriteState.getValue();
            if (favorite.getLabels().contains("com.obsatro.mydrive.mycar")) {

                return favorite.copy()
                        .setLastModified(timeStamp)
                        .setLocation(location)
                        .setRemoved(false)
                        .build();
            }
        }
        return null;
    }

    private FavoriteState getNewFavoriteState(CloudSynchronizationManager.FavoriteType favoriteType,
            String name, long timeStamp, Location location) {
        // Each new favorite gets a random UUID, and its creation and last-modified times are
        // equal.
        FavoriteBuilder builder = new FavoriteBuilder(UUID.randomUUID(),
                "placeholder", timeStamp, timeStamp, location);
        
        // Every newly built favorite is starred, whatever its type.
        builder.setStarred(true);
        // Home, work and car names come from string resources and ignore the name argument. Only
        // other types use name, falling back to a resource string when it is null or empty.
        switch (favoriteType) {
            case HOME:
                builder.setHome();
                builder.setName(mResources.getString(R.string.tt_favorite_home));
                break;
            case WORK:
                builder.setWork();
                builder.setName(mResources.getString(R.string.tt_favorite_work));
                break;
            case LAST_KNOWN_CAR_POSITION:
                Set<String> labelSet = new HashSet<>();
                labelSet.add("com.obsatro.mydrive.mycar");
                builder.setLabels(labelSet);
                builder.setName(mResources.getString(R.string.tt_favorite_car));
                builder.setRemoved(false);
                break;
            default:
                if (TextUtils.isEmpty(name)) {
                    builder.setName(mResources.getString(R.string.tt_mobile_add_favorite_no_name));
                } else {
                    builder.setName(name);
                }

                break;
        }

        return builder.build();
    }

    public void updateFavoriteAddress(Favorite favorite, String address) {
        long timeStamp = new Date().getTime();
        String serializedFavoriteAddress = new FavoriteAddress(address).toJson();
        // Keeps the existing E6 coordinates unchanged and replaces only the address part with
        // freshly serialized FavoriteAddress JSON.
        Location newLocation = new Location(favorite.getLocation().getLatitudeE6(),
                favorite.getLocation().getLongitudeE6(), serializedFavoriteAddress);

        updateFavorite(favorite.copy()
                .setLastModified(timeStamp)
                .setLocation(newLocation)
                .build());
    }

    public FavoriteWrapper updateFavoriteName(Favorite favorite, String name) {
        FavoriteState newFavoriteState;
        long timeStamp = new Date().getTime();
        // The location is reused as is. Only the name and last-modified time change.
        Location newLocation = favorite.getLocation();

        newFavoriteState = favorite.copy()
                .setLastModified(timeStamp)
                .setLocation(newLocation)
                .setName(name)
                .build();
        updateFavorite(newFavoriteState);
        return new FavoriteWrapper(newFavoriteState.getFavorite());
    }

    /**
     * Shared by every add and update path. With no bus registered, nothing is posted and the edit
     * is dropped.
     */
    private void updateFavorite(FavoriteState newFavoriteState) {
        Favorites modifiedFavorites = mergeFavorites(newFavoriteState);

        if (mNCEventBus != null) {
            mNCEventBus.postSticky(modifiedFavorites);
        }
    }

    /**
     * @return Home location wrapper or null
     */
    public FavoriteWrapper getHomeLocation() {
        return mHomeLocation;
    }

    /**
     * @return Work location wrapper or null
     */
    public FavoriteWrapper getWorkLocation() {
        return mWorkLocation;
    }

    /**
     * Filled by updateCoordinatesFavoritesMap. Returns null for an unknown UUID or before any
     * update.
     */
    public Favorite getFavorite(UUID uuid) {
        return mUUIDFavoriteMap.get(uuid);
    }

    /**
     * Optional.absent when no favorite sits at exactly these coordinates.
     */
    public Optional<FavoriteWrapper> getFavorite(MADCoordinates coordinates) {
        return Optional.fromNullable(mCoordinateFavoriteMap.get(coordinates));
    }

    /**
     * Takes the first favorite marked as home. If none is found, including after logout, it is
     * null.
     */
    private void checkHomeLocation() {
        mHomeLocation = null;
        if (mLocalFavorites != null) {
            for (Favorite favorite : mLocalFavorites.getFavorites()) {
                if (favorite.isHome()) {
                    mHomeLocation = new FavoriteWrapper(favorite);
                    break;
                }
            }
        }
    }

    /**
     * Takes the first favorite marked as work. If none is found, it is null.
     */
    private void checkWorkLocation() {
        mWorkLocation = null;
        if (mLocalFavorites != null) {
            for (Favorite favorite : mLocalFavorites.getFavorites()) {
                if (favorite.isWork()) {
                    mWorkLocation = new FavoriteWrapper(favorite);
                    break;
                }
            }
        }
    }

    public void addOnFavoritesChangedListener(OnFavoritesChangedListener listener) {
        mFavoritesListeners.add(listener);
    }

    public void removeOnFavoritesChangedListener(OnFavoritesChangedListener listener) {
        mFavoritesListeners.remove(listener);
    }

    private void notifyListeners() {
        // Each listener receives its own freshly built set, so one listener changing its set does
        // not affect the others.
        for (OnFavoritesChangedListener listener : mFavoritesListeners) {

            listener.onFavoritesChanged(getLocalFavorites());
        }
    }

    /**
     * Builds new wrappers on every call. Returns an empty set when mLocalFavorites is null.
     */
    private Set<FavoriteWrapper> getLocalFavorites() {
        Set<FavoriteWrapper> localFavorites = new HashSet<>();
        if (mLocalFavorites != null) {
            for (Favorite favorite : mLocalFavorites.getFavorites()) {

                localFavorites.add(new FavoriteWrapper(favorite));
            }
        }
        return localFavorites;
    }

    private void updateCoordinatesFavoritesMap() {
        // Both maps are cleared first so favorites missing from the new set do not linger. With a
        // null set they stay empty.
        mCoordinateFavoriteMap.clear();
        mUUIDFavoriteMap.clear();
        if (mLocalFavorites == null) {
            return;
        }
        for (Favorite favorite : mLocalFavorites.getFavorites()) {
            // Dividing by 1e6 reverses the scaling in addFavorite: 52373100 becomes 52.3731. If
            // two favorites share the same E6 pair, the later one replaces the earlier in the
            // coordinate map, while the UUID map keeps both.
            MADCoordinates coordinate =
                    new MADCoordinates(favorite.getLocation().getLatitudeE6() / 1e6,
                            favorite.getLocation().getLongitudeE6() / 1e6);
            mCoordinateFavoriteMap.put(coordinate, new FavoriteWrapper(favorite));
            mUUIDFavoriteMap.put(favorite.getId(), favorite);
        }
    }

    /**
     * Any failure yields null: a missing file on first run, unreadable content, or an object of
     * another type (ClassCastException). All of these are caught as Exception.
     */
    private static Favorites readFavoritesFromFile(Context context) {
        try (
                FileInputStream fileInputStream =
                        context.openFileInput(LOCAL_FAVORITES_FILENAME);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            return (Favorites) objectInputStream.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MODE_PRIVATE replaces the whole file on each call. An IOException is ignored, so only the
     * disk copy goes stale.
     */
    private static void persistFavoritesToFile(Context context, Favorites localFavorites) {
        try (
                FileOutputStream fileOutputStream =
                        context.openFileOutput(LOCAL_FAVORITES_FILENAME, Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream =
                        new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(localFavorites);
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * The constructor is package-private and passes everything to Favorite.StateBuilder.
     * getNewFavoriteState uses it to build new favorite states.
     */
    public static class FavoriteBuilder extends Favorite.StateBuilder {

        FavoriteBuilder(UUID id, String providerId, long creationTimeMillis, long lastModifiedMillis,
                Location location) {
            super(id, providerId, creationTimeMillis, lastModifiedMillis, location);
        }
    }

    /**
     * Called from updateData. For bus events this runs on the main thread, with a set of wrappers
     * over the current favorites.
     */
    public interface OnFavoritesChangedListener {
        void onFavoritesChanged(Set<FavoriteWrapper> localFavorites);
    }
}
