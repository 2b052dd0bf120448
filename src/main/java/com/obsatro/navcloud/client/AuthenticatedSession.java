/*
 * The operations of a signed-in user session: change-feed monitoring, POI files, favorites
 * (including home and work), device coordinates, GPX tracks and their points, profile export, and
 * the active route. Most calls return the updated collection (Favorites, Tracks, ActiveRoute), so
 * callers can keep the returned object as the current state. Streaming calls return a
 * ListenableFuture and report progress through listener callbacks instead of a return value.
 */
package com.obsatro.navcloud.client;

import com.google.common.util.concurrent.ListenableFuture;
import com.obsatro.navcloud.client.domain.Coordinates;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.POIFile;
import com.obsatro.navcloud.client.domain.PointsChunk;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackPoint;
import com.obsatro.navcloud.client.domain.TrackState;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.tuple.ImmutablePair;

@ParametersAreNonnullByDefault
public interface AuthenticatedSession {

    /**
     * Receives the points of one or more tracks as they stream in. onNewChunk carries the track id
     * with each chunk, so a single listener can serve several tracks.
     */
    @ParametersAreNonnullByDefault
    public interface TrackPointsChunkListener {

        void onNewChunk(UUID trackId, PointsChunk chunk);

        /**
         * Both end callbacks receive the session, so a single listener can tell which session
         * finished or was cancelled.
         */
        void onFinished(AuthenticatedSession session);

        void onFeedCancelled(AuthenticatedSession session);
    }

    /**
     * One minute in milliseconds, that is 60000.
     */
    static final long DEFAULT_STREAMING_INACTIVITY_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);

    ListenableFuture<?> monitorChangeFeed(final FeedListener listener);

    /**
     * inactivityTimeout is passed as a long with no unit parameter; the constant above is in
     * milliseconds.
     */
    ListenableFuture<?> monitorChangeFeed(final FeedListener listener, final long inactivityTimeout);

    POIs getPOIs();

    void save(final PersistenceHandler handler, final String path);

    void delete(final PersistenceHandler handler, final String path);

    void forgetMe();

    void deleteFromServer();

    String getProviderIdentifier();

    String getPrincipalIdentifier();

    String getUserIdentifier();

    String getUsername();

    Map<String, URL> getPOIDownloadUrls(Set<POIFile> poiFiles);

    List<POIRemovalResult> deletePOIFiles(String... poiFiles);

    OAuth getCredentials();

    String getDeviceId();

    POIFile uploadPOIFile(POIFile poiFile, InputStream fileContent);

    Favorites addFavorite(Favorite favorite);

    Set<DeviceCoordinates> getDevicesCoordinates();

    void setCurrentDeviceCoordinates(Coordinates coordinates);

    void deleteCurrentDeviceCoordinates();

    Tracks uploadGPXFile(String gpxFilename, long gpxFileLength, InputStream gpxFileContent);

    Tracks getTracks();

    String fetchProfile();

    byte[] fetchProfileArchive();

    ListenableFuture<?> getAllPointsForTrack(TrackState track, TrackPointsChunkListener listener);

    ListenableFuture<?> getAllPointsForTracks(Set<TrackState> tracks, TrackPointsChunkListener listener);

    /**
     * pointChunkPath is nullable, unlike in the other overloads; the two-argument form takes no
     * chunk path at all.
     */
    ListenableFuture<?> getAllPointsForTrack(TrackState track, @Nullable String pointChunkPath,
            TrackPointsChunkListener listener);

    /**
     * Each track is paired with its own chunk path, the map form of the overload above.
     */
    ListenableFuture<?> getAllPointsForTracks(Map<TrackState, String> tracks, TrackPointsChunkListener listener);

    /**
     * Fetches a single chunk synchronously, while the getAllPoints methods stream through a
     * listener.
     */
    PointsChunk getTrackPointsChunk(UUID trackId, String pointChunkPath);

    /**
     * Returns both ends of a track as a pair, left then right, in a single call.
     */
    ImmutablePair<TrackPoint, TrackPoint> getStartAndEndPointForTrack(Track track);

    Tracks deleteTrack(Track track);

    Favorites getFavorites();

    Favorites setFavorites(Favorites favorite);

    Favorites updateFavorite(Favorite favorite);

    Favorites deleteFavorite(Favorite favorite);

    Tracks renameTrack(UUID trackIdentifier, String newName);

    Tracks renameTracks(Map<UUID, String> mapNewNames);

    Favorites updateHome(Favorite home);

    Favorites deleteHome();

    Favorites updateWork(Favorite work);

    Favorites deleteWork();

    ActiveRoute getActiveRoute();

    ActiveRoute setActiveRoute(ActiveRoute activeRoute);
}
