/*
 * Implements the authenticated session contract without a server. Read methods return fixed empty
 * data parsed from inline JSON, most write and track operations return null or do nothing, and the
 * identity getters read from the OAuth credentials given at construction. setFavorites passes the
 * given favorites to the StorageListener held by StorageListenerProvider, and signals home and
 * work separately when they are set. monitorChangeFeed schedules one delivery of empty favorites
 * on a single-thread scheduler, which close() shuts down, so feeds should not be started after
 * close. save writes the credentials as a JSON string through the PersistenceHandler, keyed by
 * user identifier and session id, and delete writes null under the same keys.
 */
package com.obsatro.navcloud.client;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsatro.mydrive.StorageListenerProvider;
import com.obsatro.navcloud.client.domain.Coordinates;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.POIFile;
import com.obsatro.navcloud.client.domain.PointsChunk;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackPoint;
import com.obsatro.navcloud.client.domain.TrackState;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub authenticated session that serves empty data.
 */

public class StubAuthenticatedSession implements AuthenticatedSession, Closeable {

    private static final String TAG = AuthenticatedSession.class.getSimpleName();
    private final OAuth mCredentials;
    private final String mLinkIdentifier;
    /**
     * Single worker thread that runs the delayed change-feed callbacks; it lives until close()
     * shuts it down.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

    public StubAuthenticatedSession(final OAuth credentials,
            final String linkIdentifier) {
        Log.d(TAG, "Constructor " + credentials);
        this.mCredentials = credentials;
        this.mLinkIdentifier = linkIdentifier;
    }

    @Override
    public ActiveRoute getActiveRoute() {
        Log.d(TAG, "Get active route");
        // Deserializes the fixed active-route JSON through the client's shared Gson, so the result
        // carries that JSON's timestamp, tag and type.
        return NavCloudClient.getGson().fromJson(getActiveRouteInJson(), ActiveRoute.class);
    }

    @Override
    public ActiveRoute setActiveRoute(final ActiveRoute activeRoute) {
        Log.d(TAG, "Set active Route");
        return null;
    }

    @Override
    public Favorites getFavorites() {
        Log.d(TAG, "Get favourites");
        // Favorites built from an empty favorites array, so callers get a non-null object with no
        // entries.
        return FavoritesCreator.favorites(createEmptyFavorites());
    }

    @Override
    public Favorites setFavorites(final Favorites favorites) {
        Log.d(TAG, "Set favourites");
        // The listener is optional; when none is registered the favorites are only returned, with
        // no notifications.
        final StorageListener listener = StorageListenerProvider.INSTANCE.get();
        if (listener != null) {
            // Home and work are signalled before the full favorites are delivered, so a listener
            // sees onHomeReceived and onWorkReceived first. A null favorites argument throws
            // NullPointerException, at the return if not here.
            if (favorites.getHome() != null) {
                listener.onHomeReceived();
            }
            if (favorites.getWork() != null) {
                listener.onWorkReceived();
            }
            listener.onReceived(favorites);
        }
        return favorites.merge(favorites);
    }

    @Override
    public POIs getPOIs() {
        // Same fixed-JSON approach as getActiveRoute, giving POIs with an empty pois list.
        return NavCloudClient.getGson().fromJson(getPosiInJson(), POIs.class);
    }

    @Override
    public Tracks deleteTrack(final Track track) {
        return null;
    }

    @Override
    public Tracks renameTracks(final Map<UUID, String> namesById) {
        return null;
    }

    @Override
    public List<POIRemovalResult> deletePOIFiles(final String... poiFileNames) {
        return null;
    }

    @Override
    public POIFile uploadPOIFile(final POIFile poiFile, final InputStream poiFileStream) {
        return null;
    }

    @Override
    public Tracks renameTrack(final UUID trackId, final String trackName) {
        return null;
    }

    @Override
    public Tracks getTracks() {
        return null;
    }

    @Override
    public Tracks uploadGPXFile(final String gpxFileName, final long gpxFileLength, final InputStream gpxContent) {
        return null;
    }

    @Override
    public void forgetMe() {
    }

    @Override
    public void deleteFromServer() {
    }

    @Override
    public Set<DeviceCoordinates> getDevicesCoordinates() {
        // An empty set rather than null, unlike most other read methods in this class.
        return Collections.emptySet();
    }

    @Override
    public String getUserIdentifier() {
        // The identity getters read straight from the constructor's credentials; null credentials
        // would make each of them throw.
        return mCredentials.getUserIdentifier();
    }

    @Override
    public String getUsername() {
        return mCredentials.getUsername();
    }

    @Override
    public String getProviderIdentifier() {
        return mCredentials.getProviderIdentifier();
    }

    @Override
    public String getPrincipalIdentifier() {
        return mCredentials.getPrincipalIdentifier();
    }

    @Override
    public OAuth getCredentials() {
        return mCredentials;
    }

    @Override
    public String fetchProfile() {
        // Fixed string, not derived from the credentials.
        return "profileId";
    }

    @Override
    public Map<String, URL> getPOIDownloadUrls(final Set<POIFile> poisToDownload) {
        return null;
    }

    @Override
    public byte[] fetchProfileArchive() {
        // Empty array rather than null, so callers can read a length of zero.
        return new byte[0];
    }

    @Override
    public String getDeviceId() {
        return "deviceId";
    }

    @Override
    public void save(final PersistenceHandler persistenceHandler, final String sessionId) {

        // Builds one top-level key, credentials, holding the identity fields and a nested token
        // object.
        Log.d(TAG, "Save session " + sessionId + " persistence handler " + persistenceHandler);
        final JSONObject response = new JSONObject();
        try {
            final JSONObject token = new JSONObject();

            {
                // Both token fields come from getToken(), which must be non-null here.
                token.put("identifier", mCredentials.getToken().getIdentifier());
                token.put("refresh_token", mCredentials.getToken().getRefreshToken());
            }

            final JSONObject credentials = new JSONObject();
            {

                credentials.put("principal_identifier", getPrincipalIdentifier());
                credentials.put("provider_identifier", getProviderIdentifier());
                credentials.put("token", token);
                credentials.put("user_identifier", getUserIdentifier());
                credentials.put("username", getUsername());
                // The key fields are fixed strings, not generated from the credentials.
                credentials.put("encryption_key", "AES:ENCRYPTION_KEY_PLACEHOLDER");
                credentials.put("link_identifier", mLinkIdentifier);
                credentials.put("mac_key", "HmacSHA256:MAC_KEY_PLACEHOLDER");
                // Creation time is the moment of saving, written with Date.toString in the default
                // time zone.
                credentials.put("session_creation_time", new Date().toString());
                // The stored session_id is a fixed value and does not depend on the sessionId
                // argument, which is used only as the persistence key.
                credentials.put("session_id", "ac85b339-e5d9-483c-8bc4-18eb287006c3");
                credentials.put("streaming_u_r_l", "https://streaming.service.example/api");
            }
            response.put("credentials", credentials);

        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked; only its message is kept, not
            // the original stack trace.
            throw new RuntimeException(e.getMessage());
        }
        // Stored under the user identifier and sessionId; delete() writes null under the same
        // pair.
        persistenceHandler.persistKeyValuePair(mCredentials.getUserIdentifier(), sessionId, response.toString());
    }

    @Override
    public void delete(PersistenceHandler persistenceHandler, String sessionId) {
        Log.d(TAG, "Delete session " + sessionId);
        // Writing null under the key pair is the deletion; getUserIdentifier() returns the same
        // value save() uses.
        persistenceHandler.persistKeyValuePair(getUserIdentifier(), sessionId, null);
    }

    @Override
    public ListenableFuture<?> monitorChangeFeed(final FeedListener listener) {
        // An inactivity timeout of 0 is passed on; the stub ignores it anyway.
        return monitorChangeFeed(listener, 0);
    }

    @Override
    public ListenableFuture<?> monitorChangeFeed(final FeedListener listener, final long inactivityTimeoutMillis) {
        // The callback passes this session and a freshly built empty Favorites, and it runs on the
        // scheduler thread, not the caller's.
        final Runnable runnable = () -> listener.onFavoritesChanged(this, getFavorites());
        // Fires once after 100 ms; inactivityTimeoutMillis is not used. After close() the
        // scheduler rejects new tasks, so this call throws RejectedExecutionException.
        mScheduler.schedule(runnable, 100, TimeUnit.MILLISECONDS);
        // The returned future is separate from the scheduled task: nothing here completes it, and
        // cancelling it does not stop the callback.
        return SettableFuture.create();
    }

    @Override
    public ListenableFuture<?> getAllPointsForTrack(final TrackState trackState,
            final TrackPointsChunkListener trackPointsChunkListener) {
        return null;
    }

    @Override
    public ListenableFuture<?> getAllPointsForTrack(final TrackState trackState, final String currentChunkHash,
            final TrackPointsChunkListener trackPointsChunkListener) {
        return null;
    }

    @Override
    public ListenableFuture<?> getAllPointsForTracks(final Map<TrackState, String> trackStatesWithHash,
            final TrackPointsChunkListener trackPointsChunkListener) {
        return null;
    }

    @Override
    public ListenableFuture<?> getAllPointsForTracks(final Set<TrackState> trackState,
            final TrackPointsChunkListener trackPointsChunkListener) {
        return null;
    }

    @Override
    public void setCurrentDeviceCoordinates(final Coordinates coordinates) {
    }

    @Override
    public void deleteCurrentDeviceCoordinates() {
    }

    /**
     * Callbacks that setFavorites notifies; the instance comes from StorageListenerProvider, not
     * from this session.
     */
    public interface StorageListener {

        void onReceived(Favorites favorites);

        void onHomeReceived();

        void onWorkReceived();
    }

    /**
     * Parsed again on every call, so each caller gets its own JsonObject; the cast relies on the
     * literal being a JSON object.
     */
    private JsonObject getActiveRouteInJson() {
        return (JsonObject) new JsonParser().parse("{"
                + "\"_timestamp\":\"1970-01-01T00:00:00.000Z\", "
                + "\"_tag\":\"a85hYGBgzmDKBVIceR/3ng+13vM7gymRMY+VQXoh53k+qNSqI299Q60vLgZKMQGlYtOE4FKvPCZeDbXeywTVtfSp5Hm+LAA=\", "
                + "\"_type\": \"active_route\""
                + "}");
    }

    private JsonObject getPosiInJson() {
        return (JsonObject) new JsonParser().parse("{"
                + "\"pois\":[],"
                + "\"_timestamp\":\"1970-01-01T00:00:00.000Z\",\"_tag\":\"a85hYGBgzGDKBVIcJgsq3oVaXzyQwZTImMfKwL2Q8zxfFgA=\",\"_type\":\"pois\""
                + "}");
    }

    /**
     * Built field by field rather than parsed, with the same underscore-prefixed metadata keys as
     * the parsed literals.
     */
    private JsonObject createEmptyFavorites() {
        final JsonObject favorites = new JsonObject();
        favorites.add("favorites", new JsonArray());
        favorites.addProperty("_timestamp", "2015-07-14T07:55:43.271Z");
        favorites.addProperty("_tag",
                "a85hYGBgzmDKBVIcJgsq3oXmNG3IYEpkymNlWL2Q8zwfVCrv497zQKlsoBQzUMrLRhIu9cpj4tXQnMZcqC4mW6BUFgA=");
        favorites.addProperty("_type", "favorites");
        return favorites;
    }

    @Override
    public Favorites addFavorite(final Favorite favorite) {
        return null;
    }

    @Override
    public Favorites updateFavorite(final Favorite favorite) {
        return null;
    }

    @Override
    public Favorites deleteFavorite(final Favorite favorite) {
        return null;
    }

    @Override
    public Favorites updateHome(final Favorite home) {
        return null;
    }

    @Override
    public Favorites deleteHome() {
        return null;
    }

    @Override
    public Favorites updateWork(final Favorite work) {
        return null;
    }

    @Override
    public Favorites deleteWork() {
        return null;
    }

    @Override
    public PointsChunk getTrackPointsChunk(final UUID trackId, final String hash) {
        return null;
    }

    @Override
    public ImmutablePair<TrackPoint, TrackPoint> getStartAndEndPointForTrack(final Track track) {
        return null;
    }

    @Override
    public void close() {
        // shutdown() still lets an already scheduled feed callback run, but refuses new ones.
        mScheduler.shutdown();
    }
}
