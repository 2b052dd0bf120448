/*
 * Wraps an authenticated connection to the NavCloud server. Each synchronous method builds a
 * RestCall, sends it through the shared RestClient and turns the reply into a domain object with
 * the shared ResponseParser. Favorite and track edits go to two resolvers, which are built with
 * this session so they can call back into it. Streaming methods (the change feed and batched
 * track-point downloads) return ListenableFutures; their StreamCallback implementations pass each
 * JSON object or heartbeat to a listener. SessionState holds the immutable credentials, streaming
 * URL, device info and keys that the client supplies.
 */
package com.obsatro.navcloud.client;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.Closer;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.obsatro.navcloud.client.RestClient.HttpMethod;
import com.obsatro.navcloud.client.domain.Coordinates;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.POIFile;
import com.obsatro.navcloud.client.domain.PointsChunk;
import com.obsatro.navcloud.client.domain.PointsChunkMeta;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackPoint;
import com.obsatro.navcloud.client.domain.TrackState;
import com.obsatro.navcloud.client.security.AuthenticationHandler;
import com.obsatro.navcloud.common.MoreExecutorsCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most methods block on the HTTP round trip and throw the client's runtime exceptions on failure.
 * Only the streaming methods hand back futures; their listeners run on whichever thread completes
 * the underlying feed future.
 */
@ParametersAreNonnullByDefault
public class NavCloudSession implements AuthenticatedSession {
    /**
     * Ratio of the inactivity timeout to the heartbeat interval requested from the server.
     */
    private static final float DEFAULT_STREAMING_HEARTBEAT_FACTOR = 2.1f;

    /**
     * The symbolic resource name used instead of an explicit device name.
     */
    private static final String currentDeviceId = "_current";

    @Nonnull
    private static final Logger LOGGER = LoggerFactory.getLogger(NavCloudSession.class);

    /**
     * Parses the server responses.
     */
    @Nonnull
    private final ResponseParser responseParser = new ResponseParser(NavCloudClient.getGson());

    /**
     * The client creating this session. Must be passed to all child components.
     */
    @Nonnull
    private final NavCloudClient client;

    /**
     * The internal state of this session.
     */
    @Nonnull
    private final SessionState sessionState;

    /**
     * The REST client, handling all low-level HTTP requests.
     */
    protected final RestClient restClient;

    /**
     * Indicates whether this session uses encryption or not.
     */
    private final boolean secure;

    /**
     * Resolves favorites updates, to be applied on the server side.
     */
    private final FavoritesUpdateResolver favoritesUpdateResolver;

    /**
     * Resolves tracks updates, to be applied on the server side.
     */
    private final TracksUpdateResolver tracksUpdateResolver;

    /**
     * Creates a new session.
     * @param newClient the client.
     * @param newSessionState the session state.
     * @param authenticator the authentication handler.
     */
    NavCloudSession(final NavCloudClient newClient,
                    final SessionState newSessionState,
                    final AuthenticationHandler authenticator) {
        // A null client or state fails here with a NullPointerException, before any other field is
        // assigned.
        this.client = checkNotNull(newClient);
        this.sessionState = checkNotNull(newSessionState);
        // The authenticator is handed to RestClient, which handles request authentication; it is
        // then dereferenced for isSecure, so a null authenticator also fails during construction.
        this.restClient = new RestClient(newClient.getContext(),
                                         newClient.getServerUrl(),
                                         newClient.getConfig().getUseApacheClient(),
                                         authenticator);
        this.secure = authenticator.isSecure();
        // The resolvers are created last. They receive this before the constructor returns, so
        // every other field is already assigned at that point.
        this.favoritesUpdateResolver = new FavoritesUpdateResolver(this, this.client);
        this.tracksUpdateResolver = new TracksUpdateResolver(this, this.client);
    }

    @Override
    @Nonnull
    public OAuth getCredentials() {
        return sessionState.getCredentials();
    }

    @Override
    @Nonnull
    public String getProviderIdentifier() {
        return getSessionState().getCredentials().getProviderIdentifier();
    }

    @Override
    @Nonnull
    public String getPrincipalIdentifier() {
        return getSessionState().getCredentials().getPrincipalIdentifier();
    }

    @Override
    @Nonnull
    public String getUserIdentifier() {
        return getSessionState().getCredentials().getUserIdentifier();
    }

    @Override @Nullable
    public String getUsername() {
        return getSessionState().getCredentials().getUsername();
    }

    @Override
    public String getDeviceId() {
        // This returns null when the session has no registered device. setDeviceCoordinates and
        // deleteDeviceCoordinates use the same null check to reject the "_current" alias.
        return (sessionState.deviceInfo != null) ? sessionState.deviceInfo.getId() : null;
    }

    @Override
    public void forgetMe() {
        // The request is a POST with an empty body. Only a 401 reply becomes an exception here; no
        // other status code is checked in this method.
        final RestCall restCall = RestCall.to(RestResource.FORGET_ME)
                .withMethod(HttpMethod.POST)
                .withBody("");
        ServerResponse response = restClient.makeRestCall(restCall);
        if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new NavCloudAuthorizationException("Unauthorized request");
        }
    }

    @Override
    public void deleteFromServer() {
        ServerResponse response = restClient.makeRestCall(
                RestCall.to(RestResource.SESSIONS_CURRENT).withMethod(HttpMethod.DELETE));
        // Only 204 No Content counts as success. Any other code, including 200, throws.
        if (response.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
            throw new NavCloudCommunicationException("Unexpected response when deleting a session");
        }
    }

    @Override
    public ListenableFuture<?> monitorChangeFeed(FeedListener listener) {
        // Chains through the two overloads: default inactivity timeout, then default heartbeat
        // factor.
        return monitorChangeFeed(listener, DEFAULT_STREAMING_INACTIVITY_TIMEOUT_MILLIS);
    }

    @Override
    public ListenableFuture<?> monitorChangeFeed(final FeedListener listener,
                                                 final long inactivityTimeoutMillis) {
        return monitorChangeFeed(listener, inactivityTimeoutMillis,
                                 DEFAULT_STREAMING_HEARTBEAT_FACTOR);
    }

    @Override
    public ActiveRoute getActiveRoute() {
        // The fetched route is always passed through makeNonLocal before it is returned.
        return restClient.makeRestCall(RestCall.to(RestResource.ACTIVE_ROUTE),
                                       responseParser, ActiveRoute.class).makeNonLocal();
    }

    @Override
    public ActiveRoute setActiveRoute(ActiveRoute activeRoute) {

        // The route's timestamp is rewritten against the server clock before sending, and both
        // versions are logged for tracing.
        ActiveRoute correctedActiveRoute =
                activeRoute.correctTimestamp(client.retrieveServerTimestamp());

        LOGGER.debug("Flow: Correction happened before sending to the server, before: {}, after: {}", activeRoute, correctedActiveRoute);

        try {
            ActiveRoute response =
                    restClient.makeRestCall(RestCall.to(RestResource.ACTIVE_ROUTE)
                                                .withMethod(HttpMethod.PUT)
                                                .withBody(correctedActiveRoute),
                            responseParser, ActiveRoute.class);

            // If the server's route data equals what was sent, the response is returned as is.
            // Only when they differ is it passed through makeNonLocal.
            return correctedActiveRoute.getRouteData().equals(response.getRouteData())
                   ? response
                   : response.makeNonLocal();
        } catch (NavCloudCommunicationException ce) {
            // Only the waypoint-limit error code is translated. Every other communication error is
            // rethrown unchanged at the else branch.
            if (ce.getErrorCode() == ServerErrorCode.WaypointsLimitExceeded.getServerCode()) {
                // The limit is pulled from the server message. For example, "Waypoint limit of 25
                // exceeded" gives maxWaypoints = 25. If the text does not match, the exception
                // carries the raw message instead of a number.
                Matcher matcher =
                        Pattern.compile("Waypoint limit of (\\d+) exceeded").matcher(ce.getMessage());
                if (matcher.find()) {
                    int maxWaypoints = Integer.parseInt(matcher.group(1));
                    throw new MaximumWaypointsExceededException(maxWaypoints,
                                                                ce.getErrorCode(),
                                                                ce.getHttpResponseCode());
                } else {
                    LOGGER.warn("Could not parse the maximum amount of waypoints");
                    throw new MaximumWaypointsExceededException(ce.getMessage(),
                                                                ce.getErrorCode(),
                                                                ce.getHttpResponseCode());
                }

            } else {
                throw ce;
            }
        }
    }

    @Override
    public Favorites getFavorites() {
        // Like getActiveRoute, the parsed result goes through makeNonLocal.
        return restClient.makeRestCall(RestCall.to(RestResource.FAVORITES), responseParser,
                Favorites.class).makeNonLocal();
    }

    @Override
    public Favorites setFavorites(final Favorites favorites) {
        // Favorites are replaced in full by a POST. The server's answer is then merged into the
        // caller's object, so the return value comes from favorites.merge and not directly from
        // the response.
        final Favorites result = restClient.makeRestCall(RestCall.to(RestResource.FAVORITES)
                        .withMethod(HttpMethod.POST).withBody(favorites), responseParser,
                Favorites.class).makeNonLocal();
        return favorites.merge(result);
    }

    @Override
    public Favorites addFavorite(Favorite favorite) {
        // Adding and updating a favorite both go through the same resolver method, updateFavorite.
        return favoritesUpdateResolver.updateFavorite(favorite);
    }

    @Override
    public Favorites updateFavorite(Favorite newFavorite) {
        return favoritesUpdateResolver.updateFavorite(newFavorite);
    }

    @Override
    public Favorites deleteFavorite(Favorite favorite) {
        return favoritesUpdateResolver.deleteFavorite(favorite);
    }

    @Override
    public Favorites updateHome(Favorite newHome) {
        return favoritesUpdateResolver.updateHome(newHome);
    }

    @Override
    public Favorites deleteHome() {
        return favoritesUpdateResolver.deleteHome();
    }

    @Override
    public Favorites updateWork(Favorite newWork) {
        return favoritesUpdateResolver.updateWork(newWork);
    }

    @Override
    public Favorites deleteWork() {
        return favoritesUpdateResolver.deleteWork();
    }

    @Override
    public POIFile uploadPOIFile(POIFile poi, InputStream stream) {
        // POI files are sent with PUT as application/ov2. GPX uploads at uploadGPXFile use POST as
        // application/gpx and are parsed as Tracks.
        return uploadFile(poi.getName(), "ov2",
                          poi.getSize(), stream,
                          RestResource.POI, HttpMethod.PUT, POIFile.class);
    }

    @Override
    public Tracks uploadGPXFile(String name, long size, InputStream stream) {
        return uploadFile(name, "gpx",
                          size, stream,
                          RestResource.GPX_UPLOAD, HttpMethod.POST, Tracks.class);
    }

    @Override
    public POIs getPOIs() {
        return restClient.makeRestCall(RestCall.to(RestResource.POI), responseParser, POIs.class);
    }
    @Override
    public List<POIRemovalResult> deletePOIFiles(String... ids) {
        // The TypeToken keeps the generic List element type, which Gson would otherwise lose to
        // erasure.
        Type listType = new TypeToken<List<POIRemovalResult>>() {}.getType();
        return restClient.makeRestCall(RestCall.to(RestResource.POI_REMOVE)
                .withMethod(HttpMethod.POST).withBody(ids),
                responseParser, listType);
    }

    @Override
    public Map<String, URL> getPOIDownloadUrls(Set<POIFile> poiFiles) {
        // Only ids are sent. Collecting them in a set means two POIFile objects with the same id
        // produce a single entry in the request body.
        Set<String> ids = new HashSet<String>();
        for (POIFile f : poiFiles) {
            ids.add(f.getId());
        }
        // The reply is parsed as a map, presumably keyed by the requested ids; Gson builds the URL
        // values from the JSON.
        Type mapType = new TypeToken<Map<String, URL>>() {}.getType();
        return restClient.makeRestCall(RestCall.to(RestResource.POI_DOWNLOAD_URLS)
                                               .withMethod(HttpMethod.POST).withBody(ids),
                responseParser, mapType);
    }

    @Override
    public Tracks getTracks() {
        return restClient.makeRestCall(RestCall.to(RestResource.TRACKS),
                                       responseParser, Tracks.class);
    }

    /**
     * Package-private counterpart of setFavorites: the full track list is POSTed and the server
     * result is merged into the argument.
     */
    Tracks setTracks(Tracks tracks) {
        Tracks result =
                restClient.makeRestCall(RestCall.to(RestResource.TRACKS)
                                                .withMethod(HttpMethod.POST).withBody(tracks),
                        responseParser, Tracks.class).makeNonLocal();
        return tracks.merge(result);
    }

    @Override
    public Tracks renameTrack(UUID trackId, String newTrackName) {
        // A single rename is wrapped as a one-entry map so that both rename paths share the
        // resolver's batch call.
        Map<UUID, String> newTrackNames = Maps.newHashMap();
        newTrackNames.put(trackId, newTrackName);
        return tracksUpdateResolver.renameTracks(newTrackNames);
    }

    @Override
    public Tracks renameTracks(Map<UUID, String> newTrackNames) {
        return tracksUpdateResolver.renameTracks(newTrackNames);
    }

    @Override
    public Tracks deleteTrack(Track track) {
        return tracksUpdateResolver.deleteTrack(track);
    }

    @Override
    public byte[] fetchProfileArchive() {
        // fetchProfileArchive and fetchProfile share one download; only the archive flag differs.
        return fetchProfileBytes(true);
    }

    @Override
    public String fetchProfile() {
        try {
            // The non-archive bytes are UTF-8 JSON written by fetchProfileBytes, so they are
            // decoded with the same charset.
            return new String(fetchProfileBytes(false), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            LOGGER.error("UTF-8 encoding not supported on this platform.", uee);
            throw new RuntimeException(uee);
        }
    }

    @Override
    public void save(PersistenceHandler persistenceHandler, String sessionId) {
        // Persistence is done by the client. save passes this session, while delete only needs the
        // user identifier.
        client.saveSession(this, persistenceHandler, sessionId);
    }

    @Override
    public void delete(PersistenceHandler persistenceHandler, String sessionId) {
        client.deleteSession(getUserIdentifier(), persistenceHandler, sessionId);
    }

    @Override
    public PointsChunk getTrackPointsChunk(UUID trackId, String hash) {

        // The chunk URL is built from the server URL, the track id and the chunk hash, and fetched
        // with GET.
        return restClient.makeRestCall(
                RestCall.to(
                        RestResource.TRACK_POINTS.getResourceUrl(
                        client.getServerUrl(), trackId.toString(), hash)
                ).withMethod(HttpMethod.GET),
                responseParser, PointsChunk.class);

    }

    /**
     * Builds the request body for a batched download, as a map from track id string to the next
     * chunk hash. Removed tracks are skipped. Tracks for which getNextHash returns null are left
     * out. For example, track A at hash h1 with a following chunk h2 gives {"A": "h2"}, while a
     * removed track B adds nothing. An empty map means there is nothing left to fetch.
     */
    Map<String, String> getTrackPointsBatchParams(Map<TrackState, String> trackStatesWithHash) {
        Map<String, String> trackHashes = Maps.newHashMap();
        for (Map.Entry<TrackState, String> entry: trackStatesWithHash.entrySet()) {
            Track track = entry.getKey().getValue();
            String currentChunkHash = entry.getValue();
            if (!entry.getKey().isRemoved()) {
                String hash = track.getNextHash(currentChunkHash);
                if (hash != null) {
                    trackHashes.put(track.getId().toString(), hash);
                }
            }
        }
        return trackHashes;
    }

    @Override
    public ListenableFuture<?> getAllPointsForTrack(TrackState trackState,
                                                    @Nullable String currentChunkHash,
                                                    TrackPointsChunkListener listener) {
        // Supporting parameter hash with null semantics
        // Checking the potential undesired usage
        checkNotNull(trackState);
        checkNotNull(listener);

        // HashMap accepts a null value, which is how a missing current hash is passed on to the
        // batch method.
        Map<TrackState, String> trackHashes = Maps.newHashMap();
        trackHashes.put(trackState, currentChunkHash);

        return getAllPointsForTracks(trackHashes, listener);
    }

    @Override
    public ListenableFuture<?> getAllPointsForTrack(final TrackState trackState,
                                                    final TrackPointsChunkListener listener) {
        // providing null hash as current chunk hash
        // to mimic the external use of hash = null as starting download

        return getAllPointsForTrack(trackState, null, listener);
    }

    @Override
    public ListenableFuture<?> getAllPointsForTracks(Map<TrackState, String> trackStatesWithHash,
                                                     final TrackPointsChunkListener listener) {
        checkNotNull(trackStatesWithHash);
        checkNotNull(listener);

        // The caller gets this separate future rather than the raw stream future, so stream
        // outcomes can be turned into domain results below.
        final SettableFuture<?> resultFuture = SettableFuture.create();

        Map<String, String> trackHashes = getTrackPointsBatchParams(trackStatesWithHash);
        // When no track needs data, the listener is finished at once and no request is sent.
        if (trackHashes.isEmpty()) {
            listener.onFinished(this);
            resultFuture.set(null);
        } else {

            final Gson gson = restClient.getGson();
            // Counts heartbeats on the stream. The counter is atomic because it is read by both
            // the stream callback and the completion listener.
            final AtomicInteger delimiterReceived = new AtomicInteger(0);
            StreamResponseHandler.StreamCallback callbackHandler = new StreamResponseHandler.StreamCallback() {
                @Override
                public void onJsonObject(JsonObject object) {
                    LOGGER.debug("Chunk received: {}", object);
                    SingleTrackPointsChunk pointsChunk =
                            gson.fromJson(object, SingleTrackPointsChunk.class);
                    listener.onNewChunk(pointsChunk.getTrackId(), pointsChunk.getPoints());
                }

                @Override
                public void onHeartBeat(Future<?> feedFuture) {
                    // The equality test makes onFinished fire once, on exactly the second
                    // heartbeat (MAX_RECEIVED_DELIMITER_TO_FINISH). Later heartbeats push the
                    // count past the threshold and trigger nothing.
                    if (delimiterReceived.incrementAndGet() == getMaxReceivedDelimiterToFinish()) {
                        LOGGER.debug("Track points batch heartbeat received. This means there is no more data and we can close the connection.");
                        listener.onFinished(NavCloudSession.this);
                    }
                }
            };

            // The read timeout is the default streaming inactivity timeout, so a stalled stream
            // ends the feed future rather than blocking forever.
            final ListenableFuture<?> feedFuture =
                    restClient.makeRestCall(RestCall.to(RestResource.TRACKS_POINTS_BATCH)
                            .withMethod(HttpMethod.POST).withBody(trackHashes)
                            .withReadTimeout(DEFAULT_STREAMING_INACTIVITY_TIMEOUT_MILLIS),
                            callbackHandler);

            // Runs once the stream future completes, on the completing thread because of
            // sameThreadExecutor.
            feedFuture.addListener(new Runnable() {

                @Override
                public void run() {
                    try {
                        feedFuture.get();
                        // A stream that ended normally counts as success only if the heartbeat
                        // threshold was reached. Otherwise it is handled as a cancellation, so an
                        // early close is reported as incomplete.
                        if (delimiterReceived.get() >= getMaxReceivedDelimiterToFinish()) {
                            resultFuture.set(null);
                        } else {
                            throw new CancellationException();
                        }
                    } catch (CancellationException ce) {
                        // A genuine cancellation of the stream lands here too. It becomes an
                        // incomplete-download failure, and the listener is told the feed was
                        // cancelled.
                        resultFuture
                                .setException(new NavCloudIncompleteTrackPointsDownloadedException(
                                        "Points are not received completely!"));
                        listener.onFeedCancelled(NavCloudSession.this);
                    } catch (ExecutionException ee) {
                        // Propagating original exception from inside the
                        // SettableFuture
                        resultFuture.setException(ee.getCause());
                    } catch (Exception e) {
                        // Any other exception, such as an interrupt while calling get, fails the
                        // result future directly.
                        resultFuture.setException(e);
                    }
                }
            }, MoreExecutorsCompat.sameThreadExecutor());
        }

        return resultFuture;
    }

    /**
     * Sees {@link AuthenticatedSession#getAllPointsForTracks(java.util.Set,
     *      TrackPointsChunkListener) original}.
     */
    @Override
    public ListenableFuture<?> getAllPointsForTracks(
            Set<TrackState> tracksToWatch,
            TrackPointsChunkListener listener) {

        checkNotNull(tracksToWatch);
        checkNotNull(listener);

        // Each track is mapped to a null hash, meaning every track is downloaded from its first
        // chunk.
        Map<TrackState, String> trackStatesWithHash = Maps.newHashMap();
        for (TrackState trackState : tracksToWatch) {
            trackStatesWithHash.put(trackState, null);
        }

        return getAllPointsForTracks(trackStatesWithHash, listener);
    }

    @Override
    public ImmutablePair<TrackPoint, TrackPoint> getStartAndEndPointForTrack(Track track) {
        List<PointsChunkMeta> chunks = track.getChunks();
        // Tracks without chunks yield a pair of nulls and no request is made.
        ImmutablePair<TrackPoint, TrackPoint> result = ImmutablePair.of(null, null);

        // if there are any chunks, take start and end
        if (!chunks.isEmpty()) {
            PointsChunk firstChunk = getTrackPointsChunk(track.getId(), chunks.get(0).getHash());
            // At most two chunks are fetched: the first and the last. A single-chunk track reuses
            // the first fetch for both ends.
            PointsChunk lastChunk = (chunks.size() == 1) ? firstChunk :
                    getTrackPointsChunk(track.getId(), chunks.get(chunks.size() - 1).getHash());
            // Start is the first point of the first chunk and end is the last point of the last
            // chunk.
            result = ImmutablePair.of(
                    firstChunk.getPoints().get(0),
                    lastChunk.getPoints().get(lastChunk.getPoints().size() - 1)
            );
        }
        return result;
    }

    public String getLinkIdentifier() {
        return getSessionState().getLinkIdentifier();
    }

    public boolean isSecure() {
        return secure;
    }

    @Nonnull
    SessionState getSessionState() {
        return sessionState;
    }

    /**
     * Opens the long-lived change feed. Each JSON object is dispatched on its "_type" field to the
     * matching listener method, and the returned future is the raw stream future.
     */
    ListenableFuture<?> monitorChangeFeed(final FeedListener listener,
                                          final long inactivityTimeoutMillis,
                                          float heartbeatFactor) {
        final URL url = getMonitorFeedURL(inactivityTimeoutMillis, heartbeatFactor);
        final Gson gson = restClient.getGson();
        StreamResponseHandler.StreamCallback callback = new StreamResponseHandler.StreamCallback() {
            @Override
            public void onHeartBeat(Future<?> feedFuture) {
                LOGGER.debug("Monitoring heartbeat received.");
            }

            @Override
            public void onJsonObject(JsonObject object) {
                LOGGER.debug("Monitored update received: {}", object);
                String type = object.get("_type").getAsString();

                if (type.equals("active_route")) {
                    // Route, favorites and tracks updates go through makeNonLocal, but POI updates
                    // at the "pois" branch do not. They are logged at info level in PII-safe form.
                    ActiveRoute activeRoute = gson.fromJson(object, ActiveRoute.class).makeNonLocal();
                    LOGGER.info("Active route update: {}", activeRoute.toPiiSafeStringBuilder());
                    listener.onActiveRouteChanged(NavCloudSession.this, activeRoute);
                } else if (type.equals("favorites")) {
                    Favorites favorites = gson.fromJson(object, Favorites.class).makeNonLocal();
                    LOGGER.info("Favorites update: {}", favorites.toPiiSafeStringBuilder());
                    listener.onFavoritesChanged(NavCloudSession.this, favorites);
                } else if (type.equals("tracks")) {
                    Tracks tracks = gson.fromJson(object, Tracks.class).makeNonLocal();
                    LOGGER.info("Tracks update: {}", tracks.toPiiSafeStringBuilder());
                    listener.onTracksChanged(NavCloudSession.this, tracks);
                } else if (type.equals("pois")) {
                    POIs pois = gson.fromJson(object, POIs.class);
                    LOGGER.info("POIs update: {}", pois.toPiiSafeStringBuilder());
                    listener.onPOIsChanged(NavCloudSession.this, pois);
                } else {
                    // Unknown update types are logged and skipped, so new server types do not
                    // break the feed.
                    LOGGER.debug("Ignoring unknown update: {}", object);
                }
            }
        };

        final ListenableFuture<?> feedFuture = restClient.makeRestCall(
                RestCall.to(url).withReadTimeout(inactivityTimeoutMillis),
                callback);
        // Only cancellation is reported to the listener here. Normal completion or failure is seen
        // only through the returned future.
        feedFuture.addListener(new Runnable() {
            @Override
            public void run() {
                if (feedFuture.isCancelled()) {
                    listener.onFeedCancelled(NavCloudSession.this);
                }
            }
        }, MoreExecutorsCompat.sameThreadExecutor());
        return feedFuture;
    }

    private URL getMonitorFeedURL(long inactivityTimeoutMillis, float factor) {
        // The heartbeat interval is the timeout divided by the factor, truncated to whole
        // milliseconds. For example, 10000 ms / 2.1 = 4761.9, giving 4761, so the server should
        // send about two heartbeats within each inactivity window. A negative timeout fails the
        // check below.
        final long heartbeatInterval = (long) (inactivityTimeoutMillis / factor);
        Preconditions.checkArgument(0 <= heartbeatInterval, "Heartbeat interval must be positive.");
        final URL baseURL = RestResource.STREAMING.getResourceUrl(sessionState.getStreamingURL());
        try {
            // The interval goes on the URL as a query parameter, e.g. <streaming
            // URL>/...?heartbeat=4761. The streaming base URL comes from the session state, not
            // from the client's server URL.
            return new URL(baseURL.toExternalForm() + "?heartbeat=" + heartbeatInterval);
        } catch (MalformedURLException e) {
            final String msg = String.format(
                    "Unable to build streaming URL with heartbeat interval %d", heartbeatInterval);
            throw new IllegalStateException(msg, e);
        }
    }

    private byte[] fetchProfileBytes(boolean archive) {
        final ServerResponse response
                = restClient.makeRestCall(RestCall.to(RestResource.USER_PROFILE_DATA));
        // Only 401 is rejected explicitly. Any other response body is written out as JSON.
        if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new NavCloudAuthorizationException("Unauthorized request");
        }
        try {

            // Closer closes the registered streams in reverse order: JsonWriter, then the writer,
            // then the zip stream, then the byte buffer. This flushes each layer into the next and
            // finishes the zip entry before the bytes are read.
            Closer closer = Closer.create();
            final ByteArrayOutputStream byteArrayOutputStream;
            try {

                byteArrayOutputStream
                        = closer.register(new ByteArrayOutputStream());

                OutputStream outputStream = byteArrayOutputStream;

                // In archive mode, the JSON becomes the single entry "profile.json" inside a zip.
                // Otherwise it is written as plain UTF-8 text.
                if (archive) {
                    ZipOutputStream zipOutputStream
                            = closer.register(new ZipOutputStream(byteArrayOutputStream));
                    outputStream = zipOutputStream;
                    ZipEntry zipEntry = new ZipEntry("profile.json");
                    zipOutputStream.putNextEntry(zipEntry);
                }
                final OutputStreamWriter outputStreamWriter
                        = closer.register(new OutputStreamWriter(outputStream, Charsets.UTF_8));
                final JsonWriter jsonWriter
                        = closer.register(new JsonWriter(outputStreamWriter));
                final Gson gson = restClient.getGson();
                gson.toJson(response.getJsonResponse(), jsonWriter);
            } catch (IOException ioe) {
                // rethrow records the IOException so that exceptions thrown while closing are
                // attached to it rather than replacing it.
                throw closer.rethrow(ioe);
            } finally {
                closer.close();
            }
            // read only after the writers and the zip stream have been closed and flushed
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ioe) {
            // IOExceptions from both writing and closing surface as a
            // NavCloudCommunicationException carrying the cause.
            throw NavCloudCommunicationException.withCause(
                    new NavCloudCommunicationException("Unable to produce archive."),
                    ioe);
        }
    }

    private <T> T uploadFile(String filename, String contentTypeSuffix, long fileLength,
                                        InputStream content,
                                        RestResource uploadResource, HttpMethod method, Class<T> reponseClass) {
        // The body is streamed from the caller's InputStream. The declared length goes in
        // X-Content-Length, and the content type is built from the given suffix.
        final RestCall restCall =
                RestCall.to(uploadResource)
                        .withMethod(method)
                        .withInputStream(content)
                        .withHeader("Content-Type", "application/" + contentTypeSuffix)
                        .withHeader("X-Content-Length", String.valueOf(fileLength));

        String contentDispositionValue;
        try {
            // The file name is URL-encoded in UTF-8. For example, "café.ov2" becomes
            // "caf%C3%A9.ov2". The plain filename= form in the catch is used only if the encoding
            // cannot be found.
            contentDispositionValue =
                    "inline; filename*=\"" +
                            URLEncoder.encode(filename, "UTF-8") +
                            "\"";
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Couldn't encode the file name. Falling back to plain name");
            contentDispositionValue = "inline; filename=\"" + filename + "\"";
        }

        return restClient.makeRestCall(restCall.withHeader("Content-Disposition",
                contentDispositionValue),
                responseParser, reponseClass);
    }

    /**
     * Sets coordinates of specified device.
     * @param deviceId device id, or {@value #currentDeviceId} if current device.
     * @param coordinates new coordinates and sharing level (see {@link Coordinates}).
     */
    void setDeviceCoordinates(String deviceId, Coordinates coordinates) {
        // The "_current" alias is accepted only when this session has a registered device.
        // Explicit device ids are passed to the server without a local check.
        if (deviceId.equals(currentDeviceId) && sessionState.deviceInfo == null) {
            throw new NavCloudDeviceNotRegisteredException("Current device is not registered, cannot set the device coordinates");
        }

        final RestCall setDeviceCoordinates =
                RestCall.to(RestResource.DEVICES_COORDINATES.getResourceUrl(client.getServerUrl(),
                                                                            deviceId)).withMethod(
                        HttpMethod.PUT).withBody(coordinates);

        // The reply is parsed as plain text and then discarded. The call matters only for its side
        // effect, or for the exception it throws.
        restClient.makeRestCall(setDeviceCoordinates, responseParser,
                                         NavCloudClient.TextPlainResponse.class);
    }

    @Override
    public void setCurrentDeviceCoordinates(Coordinates coordinates) {
        setDeviceCoordinates(currentDeviceId, coordinates);
    }

    void deleteDeviceCoordinates(String deviceId) {
        // Same registered-device guard as setDeviceCoordinates, applied before the DELETE.
        if (deviceId.equals(currentDeviceId) && sessionState.deviceInfo == null) {
            throw new NavCloudDeviceNotRegisteredException("Current device is not registered, cannot remove device's coordinates");
        }

        final RestCall deleteDeviceCoordinates =
                RestCall.to(RestResource.DEVICES_COORDINATES.getResourceUrl(client.getServerUrl(),
                                                                            deviceId)).withMethod(
                        HttpMethod.DELETE);

        restClient.makeRestCall(deleteDeviceCoordinates, responseParser,
                NavCloudClient.TextPlainResponse.class);
    }

    @Override
    public void deleteCurrentDeviceCoordinates() {
        deleteDeviceCoordinates(currentDeviceId);
    }

    @Override
    public Set<DeviceCoordinates> getDevicesCoordinates() {
        // The reply is parsed into a set of DeviceCoordinates, captured with a TypeToken because
        // of the generic type.
        Type setType = new TypeToken<Set<DeviceCoordinates>>() {}.getType();
        return restClient.makeRestCall(RestCall.to(RestResource.DEVICES_JOIN_COORDINATES),
                responseParser, setType);
    }

    /**
     * Immutable snapshot of what the session needs to talk to the server. Credentials, link
     * identifier and session id are null-checked; device info and both keys may be null.
     */
    @ParametersAreNonnullByDefault
    static class SessionState {
        /**
         * The URL to use for monitoring the change feed.
         */
        @Nonnull
        private final URL streamingURL;

        /**
         * OAuth information.
         */
        @Nonnull
        private final OAuth credentials;

        /**
         * The link identifier of the session.
         */
        @Nonnull
        private final String linkIdentifier;

        /**
         * The session id.
         */
        @Nonnull
        private final String sessionId;

        /**
         * The device info.
         */
        @Nullable
        private final DeviceInfo deviceInfo;

        /**
         * The MAC key to use when authenticating requests.
         */
        @Nullable
        private final SecretKey macKey;

        /**
         * The encryption key used to encrypt and decrypt requests and reponses.
         */
        @Nullable
        private final SecretKey encryptionKey;

        /**
         * The time of creation of the session.
         */
        private final Date sessionCreationTime;

        /**
         * To be called from {@link NavCloudClient} only.
         */
        SessionState(final OAuth newCredentials,
                     final String newLinkIdentifier,
                     final URL newStreamingURL,
                     final String newSessionId,
                     @Nullable final DeviceInfo newDeviceInfo,
                     @Nullable final SecretKey newMacKey,
                     @Nullable final SecretKey newEncryptionKey
        ) {
            this.streamingURL = newStreamingURL;
            this.credentials = checkNotNull(newCredentials);
            this.linkIdentifier = checkNotNull(newLinkIdentifier);
            this.sessionId = checkNotNull(newSessionId);
            this.deviceInfo = newDeviceInfo;
            this.macKey = newMacKey;
            this.encryptionKey = newEncryptionKey;
            // The creation time is taken from the local clock when this object is built.
            this.sessionCreationTime = new Date();
        }

        @Nonnull
        public OAuth getCredentials() {
            return credentials;
        }

        @Nonnull
        public String getLinkIdentifier() {
            return linkIdentifier;
        }

        @Nonnull
        public URL getStreamingURL() {
            return streamingURL;
        }

        @Nonnull
        public String getSessionId() {
            return sessionId;
        }

        @Nonnull
        public Date getSessionCreationTime() {
            return sessionCreationTime;
        }

        @Nullable
        public SecretKey getMacKey() {
            return macKey;
        }

        @Nullable
        public SecretKey getEncryptionKey() {
            return encryptionKey;
        }
    }

    /**
     * Both the heartbeat callback and the completion check in getAllPointsForTracks read the
     * threshold through this method. Because it is not final, a subclass can change the threshold
     * for both at once.
     */
    int getMaxReceivedDelimiterToFinish() {
        return MAX_RECEIVED_DELIMITER_TO_FINISH;
    }

    private static final int MAX_RECEIVED_DELIMITER_TO_FINISH = 2;

    /**
     * Target type for one object in the batch stream, pairing a track id with one chunk of its
     * points. Gson fills the fields by reflection from each JSON object, so the fields are left
     * non-final.
     */
    private static class SingleTrackPointsChunk {
        private UUID trackId;
        private PointsChunk points;

        private SingleTrackPointsChunk(UUID trackId,
                                       PointsChunk points) {
            this.trackId = trackId;
            this.points = points;
        }

        public UUID getTrackId() {
            return trackId;
        }

        public PointsChunk getPoints() {
            return points;
        }

    }
}
