package com.obsatro.navcloud.client.android;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.DeviceInfo;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.NavCloudAuthorizationException;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudPrivacyConsentException;
import com.obsatro.navcloud.client.PersistenceHandler;
import com.obsatro.navcloud.client.Tracks;
import com.obsatro.navcloud.client.android.FeatureConfiguration.Feature;
import com.obsatro.navcloud.client.android.SessionManager.SessionFactory;
import com.obsatro.navcloud.client.android.pois.POIManager;
import com.obsatro.navcloud.client.android.pois.POISyncState;
import com.obsatro.navcloud.client.android.streaming.StreamingService;
import com.obsatro.navcloud.client.android.tracks.TrackSyncState;
import com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler;
import com.obsatro.navcloud.client.android.tracks.TracksManager;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;
import com.obsatro.navcloud.client.iam.AuthenticationManager;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code NavCloud} class defines the main interface to the TomTom NavCloud service.
 * <p/>
 * Events are delivered through the {@link EventBus} returned by {@link #getEventBus()}.
 * <p/>
 * When an instance of {@code NavCloud} is not used anymore, you should call {@link #close()} to
 * shut down asynchronous operations and services.
 * <p/>
 * Instances are created with {@link NavCloud.Builder}.
 *
 */
@ParametersAreNonnullByDefault
public class NavCloud implements Closeable {

    /** The logger object. */
    private static final Logger LOGGER = LoggerFactory.getLogger(NavCloud.class);

    /** The event bus to use for notifications. */
    private final EventBus eventBus = new EventBus();

    /**
     * Single-threaded executor shared by the syncers, the session manager and every streaming
     * service. logout and deletePersonalData reset it, and close shuts it down.
     */
    private final SingleThreadWithDequeExecutor executor = new SingleThreadWithDequeExecutor();

    @Nullable
    private final FileSynchronizationHandler fileSynchronizationHandler;

    /** The synchronization handler for tracks */
    @Nullable private final TrackSynchronizationHandler trackSynchronizationHandler;

    @Nullable private final AuthenticationManager authenticationManager;

    @Nullable private POIManager poiManager;
    
    @Nullable private TracksManager trackManager;
    
    @Nullable private EventHelper eventHelper;

    private final FeatureConfiguration featureConfiguration;

    private final NavCloudEntitySyncerManager syncerManager;

    private final ConnectionStateMonitor connectionStateMonitor;
    private final SessionManager sessionManager;

    /**
     * Internal subscriber, registered before any builder listener. EventBus finds the onEvent
     * methods by reflection, which is why they carry the unused suppression.
     */
    private final Object eventListener = new Object() {

        private static final String UNUSED = "unused";

        @SuppressWarnings(UNUSED)
        public void onEvent(AuthenticatedSession session) {
            // Each new session closes the current streaming resources and rebuilds the managers
            // around the new session.
            initializeWithSession(session);
        }

        @SuppressWarnings(UNUSED)
        public void onEvent(NavCloudPrivacyConsentException consentException) {
            sessionManager.renewConsent();
        }

        @SuppressWarnings(UNUSED)
        public void onEvent(NavCloudAuthorizationException authorizationException) {
            LOGGER.info("Handling AuthorizationException; ErrorCode: {}",
                    authorizationException.getErrorCode());
            // An authorization error renews the session and does not drop it.
            renewSession();
        }
    };
    /**
     * Read only when a streaming service is created, so setMonitorTimeout affects the next session
     * and not the current one.
     */
    private long monitoringInactivityTimeout = AuthenticatedSession.DEFAULT_STREAMING_INACTIVITY_TIMEOUT_MILLIS;

    /**
     * Creates a NavCloud instance.
     *
     * @param builder A builder with all necessary information for initialization.
     */
    NavCloud(final Builder builder) {
        this.fileSynchronizationHandler = builder.fileHandler;
        this.trackSynchronizationHandler = builder.trackSynchronizationHandler;
        this.authenticationManager = builder.authenticationManager;
        this.featureConfiguration = builder.featureConfiguration;
        // Field initializers have already run here, so eventBus and executor are set when the
        // syncer factories capture them.
        this.syncerManager = initializeSyncerManager(builder.client, executor);
        synchronized (eventBus) {
            // Registered first, so the internal listener is subscribed before any of the builder's
            // listeners.
            eventBus.registerSticky(eventListener);
            for (Object listener : builder.listeners) {
                eventBus.registerSticky(listener);
            }
        }
        this.connectionStateMonitor = new ConnectionStateMonitor(builder.context, eventBus, builder.client);

        // Published after the listeners are registered, so they receive the initial entity values.
        syncerManager.publishInitialEntities(eventBus);

        sessionManager = new SessionManager(builder.client, eventBus, builder.persistenceHandler, executor,
            authenticationManager, builder.deviceInfo);
    }

    /** Gets the event bus for notifications. */
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Continues the login process after a {@link NeedCredentials} has been received.
     * <p/>
     * The credentials are saved as pending. If a stored consent matches the given selector, a
     * session is created; otherwise consent is requested.
     * 
     * @param credentials Credentials used to authenticate to NavCloud
     * @param selector Selector used to look up consent
     */
    public void startSessionCreation(OAuth credentials, String selector) {
        // Saved before the consent check so that createSession(Consent) can load them once consent
        // arrives.
        sessionManager.savePendingCredentials(credentials, selector);
        // Removes NeedCredentials so later subscribers do not receive it again.
        this.eventBus.removeStickyEvent(NeedCredentials.class);
        Consent consent = sessionManager.loadConsent(credentials);
        // A stored consent is reused only when its selector equals the given one. If there is
        // none, or the selector differs, consent is requested again.
        if(consent == null || !consent.getSelector().equals(selector)) {
            sessionManager.getConsent(selector);
        } else {
            sessionManager.createSession(credentials, consent); 
        }
    }

    /**
     * If the consent matches the last requested privacy agreement, saves it and creates a session
     * with the pending credentials.
     * @param consent NavCloud consent.
     */
    public void createSession(Consent consent) {
        // Ignored unless the digest equals the tag of the sticky NeedConsent. isLastDigest throws
        // NullPointerException when no NeedConsent is sticky.
        if(isLastDigest(consent.getDigest())) {
            OAuth pendingOauth = sessionManager.loadPendingCredentials();
            sessionManager.saveConsent(pendingOauth, consent);
            // checkNotNull throws NullPointerException when no credentials are pending.
            sessionManager.createSession(checkNotNull(pendingOauth), consent);
        }
    }

    /**
     * Rejects a privacy agreement; if it is the last requested one, the pending credentials are
     * deleted.
     */
    public void privacyAgreementRejected(PrivacyAgreement privacyAgreement) {
        // A match also removes the sticky NeedConsent, so a later call, whether it accepts or
        // rejects, throws until a new NeedConsent is posted.
        if(isLastDigest(privacyAgreement.getTag())) {
            sessionManager.deletePendingCredentials();
        }
    }

    @Override
    public void close() {
        // Resources close first, logging out of the streaming service, before the executor stops.
        // Only the internal listener is unregistered; the builder's listeners stay on the bus.
        closeResources();
        executor.shutdownNow();
        sessionManager.close();
        closeManagers(false);
        connectionStateMonitor.close();
        eventBus.unregister(eventListener);
    }

    /**
     * This performs a logout, closing the current resources and managers.
     */
    public void logout() {
        executor.resetExecutor();
        closeResources();
        sessionManager.logout();
        // Managers close but keep their temporary data; deletePersonalData differs only in passing
        // true.
        closeManagers(false);
    }

    /**
     * This deletes all personal data; works like a {@link #logout()}, but also cleans up
     * temporary data of the managers.
     */
    public void deletePersonalData() {
        executor.resetExecutor();
        closeResources();
        sessionManager.deletePersonalData();

        // true makes each manager clean up its temporary data after it is closed.
        closeManagers(true);
    }

    /**
     * Check whether a feature is enabled.
     * 
     * @param feature
     *            The feature to check.
     * @return {@code true} if enabled
     */
    public boolean isFeatureEnabled(final Feature feature) {
        return featureConfiguration.isEnabled(feature);
    }

    /**
     * Enable or disable POI upload and download synchronization.
     * 
     * @param enable
     *            whether upload and download should be enabled
     */
    public void setPoiSynchronizationEnabled(boolean enable) {
        featureConfiguration.setEnabled(FeatureConfiguration.Feature.POI_SYNC, enable);
        // The field is read once, so the null check and the call use the same instance even if a
        // session change replaces it.
        POIManager manager = poiManager;
        if (manager != null) {
            // With no manager yet, the flag stays in featureConfiguration and takes effect when
            // initializeWithSession builds the manager.
            manager.setSynchronizationState(getNewPoiSynchronizationState());
        }
    }

    /**
     * Enable or disable track synchronization.
     * 
     * @param enable
     *            whether tracks should be uploaded and downloaded
     */
    public void setTrackSynchronizationEnabled(boolean enable) {
        featureConfiguration.setEnabled(FeatureConfiguration.Feature.TRACK_SYNC, enable);
        TracksManager manager = trackManager;
        if (manager == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Ignoring Track sync message, since trackManager is null, sync state will be set to {} when TrackManager is initialized", enable);
            }
        } else {
            manager.setSynchronizationState(getNewTrackSynchronizationState());
        }
    }

    /**
     * Add or remove POI download synchronization feature.
     * 
     * @param enable
     *            whether downloads should be enabled
     */
    public void setPoiDownloadEnabled(boolean enable) {
        featureConfiguration.setEnabled(FeatureConfiguration.Feature.POI_DOWNLOAD, enable);
        POIManager manager = poiManager;
        if (manager == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Ignoring POI download message, since POIManager is null, download will be set to {} when POIManager is initialized", enable);
            }
        } else {
            manager.setSynchronizationState(getNewPoiSynchronizationState());
        }
    }

    /**
     * Track sync is binary. TRACK_SYNC enabled gives FULL_SYNC; otherwise the state is NO_SYNC.
     */
    private TrackSyncState getNewTrackSynchronizationState() {
        TrackSyncState trackSyncState = TrackSyncState.NO_SYNC;
        if (featureConfiguration.isEnabled(Feature.TRACK_SYNC)) {
            trackSyncState = TrackSyncState.FULL_SYNC;
        }
        LOGGER.debug("New TrackSynchronizationState requested: {}", trackSyncState);
        return trackSyncState;
    }

    /**
     * POI_SYNC off gives NO_SYNC whatever POI_DOWNLOAD says. POI_SYNC and POI_DOWNLOAD both on
     * gives FULL_SYNC. POI_SYNC on with POI_DOWNLOAD off gives DELETE_ONLY.
     */
    private POISyncState getNewPoiSynchronizationState() {
        POISyncState poiSyncState = POISyncState.NO_SYNC;
        if (featureConfiguration.isEnabled(Feature.POI_SYNC)) {
            if (featureConfiguration.isEnabled(Feature.POI_DOWNLOAD)) {
                poiSyncState = POISyncState.FULL_SYNC;
            } else {
                poiSyncState = POISyncState.DELETE_ONLY;
            }
        }
        LOGGER.debug("New PoiSynchronizationState requested: {}", poiSyncState);
        return poiSyncState;
    }

    /**
     * Stops syncing by closing the syncer manager.
     */
    void stopSyncing() {
        // Locked on syncerManager, as in closeResources and initializeWithSession, so closing
        // cannot interleave with setting up syncing.
        synchronized (syncerManager) {
            syncerManager.close();
        }
    }

    /**
     * Overrides the default session factory; allowing to create a mock session.
     */
    void setSessionFactory(SessionFactory factory) {
        sessionManager.setSessionFactory(factory);
    }

    void setMonitorTimeout(long timeoutMillis) {
        this.monitoringInactivityTimeout = timeoutMillis;
    }

    POIManager getPoiManager() {
        return poiManager;
    }
    
    TracksManager getTrackManager() {
        return trackManager;
    }

    /**
     * Package-private and overridable, so a different StreamingService can be supplied. The
     * timeout is read at creation time.
     */
    StreamingService createStreamingService(SingleThreadWithDequeExecutor executor, AuthenticatedSession session) {
        return new NavCloudStreamingService(eventBus, executor, monitoringInactivityTimeout, session);
    }

    /**
     * Runs from the constructor. Each factory's create() returns a fresh syncer bound to the same
     * client, bus and executor. getInitialValue supplies the ROOT entity published before any
     * session exists.
     */
    NavCloudEntitySyncerManager initializeSyncerManager(final NavCloudClient client,
            final SingleThreadWithDequeExecutor executor) {
        return new NavCloudEntitySyncerManager(eventBus,
                new NavCloudEntitySyncerFactory<ActiveRoute>() {
                    @Override
                    public NavCloudEntitySyncer<ActiveRoute> create() {
                        return new ActiveRouteSyncer(client, NavCloud.this.eventBus, executor);
                    }

                    @Override
                    public ActiveRoute getInitialValue() {
                        return ActiveRoute.ROOT;
                    }
                },
                new NavCloudEntitySyncerFactory<Favorites>() {
                    @Override
                    public NavCloudEntitySyncer<Favorites> create() {
                        return new FavoritesSyncer(client, NavCloud.this.eventBus, executor);
                    }

                    @Override
                    public Favorites getInitialValue() {
                        return Favorites.ROOT;
                    }
                },
                new NavCloudEntitySyncerFactory<Tracks>() {
                    @Override
                    public NavCloudEntitySyncer<Tracks> create() {
                        return new TracksSyncer(client, NavCloud.this.eventBus, executor);
                    }
        
                    @Override
                    public Tracks getInitialValue() {
                        return Tracks.ROOT;
                    }
                }
        );
    }

    /**
     * True only when digest equals the tag of the sticky NeedConsent. In that case the sticky
     * event is removed, so the same digest cannot be accepted twice.
     */
    private boolean isLastDigest(String digest) {
        NeedConsent needConsent = this.eventBus.getStickyEvent(NeedConsent.class);
        checkNotNull(needConsent);
        boolean sameDigest = false;
        if(digest.equals(needConsent.getPrivacyAgreement().getTag())) {
            this.eventBus.removeStickyEvent(needConsent);
            sameDigest = true;
        }
        return sameDigest;
    }

    private void initializeWithSession(AuthenticatedSession session) {
        checkNotNull(session);
        // Closes syncers, the event helper and the managers of any earlier session before new ones
        // are built.
        closeResources();
        closeManagers(false);

        // Managers, subscriptions and syncing are set up under the same lock that closeResources
        // uses, so a close sees either none or all of them.
        synchronized (syncerManager) {
            StreamingService streamingService = createStreamingService(executor, session);

            // A missing handler leaves poiManager unchanged and disables POI file downloads for
            // this session.
            if (fileSynchronizationHandler == null) {
                LOGGER.warn("FileSynchronizationHandler is NULL, downloading of POI files is disabled");
            } else {
                poiManager = new POIManager(fileSynchronizationHandler, eventBus, getNewPoiSynchronizationState());
                // Subscribed before initializeSyncing starts the syncers on this streaming
                // service.
                streamingService.subscribe(poiManager);
            }

            if (trackSynchronizationHandler == null) {
                // A missing handler leaves trackManager unchanged, so tracks are not stored.
                LOGGER.warn("TrackSynchronizationHandler is NULL, no tracks will be stored");
            } else {
                trackManager = new TracksManager(session, trackSynchronizationHandler, eventBus,
                        getNewTrackSynchronizationState());
            }
            
            syncerManager.initializeSyncing(streamingService);
            eventHelper = new EventHelper(session, eventBus);
        }
    }

    private boolean initialStreamingResourcesReceived() {
        return syncerManager.initialResourcesReceived();
    }

    private void renewSession() {
        // false closes the syncers without logging out of the streaming service, since the session
        // is only being renewed.
        closeResources(false);
        sessionManager.renewSession();
        closeManagers(false);
    }

    private void closeResources() {
        closeResources(true);
    }

    /**
     * The flag is passed through to syncerManager.close. Only renewSession passes false.
     */
    private void closeResources(boolean logoutFromStreamingService) {
        synchronized (syncerManager) {
            syncerManager.close(logoutFromStreamingService);

            if (eventHelper != null) {
                eventHelper.close();
                eventHelper = null;
            }
        }
    }

    /**
     * deleteData cleanup always runs after the manager is closed. Both fields end up null, so the
     * setters log and wait until the next session.
     */
    private void closeManagers(boolean deleteData) {
        if (poiManager != null) {
            poiManager.close();
            if (deleteData) {
                poiManager.cleanupTemporaryData();
            }
            poiManager = null;
        }
        if(trackManager != null) {
            trackManager.close();
            if(deleteData) {
                trackManager.cleanupTemporaryData();
            }
            trackManager = null;
        }
    }

    /**
     * A Builder class for NavCloud instances.
     */
    public static class Builder {

        private final NavCloudClient client;
        @Nullable
        private FileSynchronizationHandler fileHandler;
        @Nullable
        private TrackSynchronizationHandler trackSynchronizationHandler;
        private final List<Object> listeners = new ArrayList<Object>();
        private final Context context;
        private final PersistenceHandler persistenceHandler;
        @Nullable
        private AuthenticationManager authenticationManager;
        @Nullable
        private Map<Feature, Boolean> featuresEnabled;
        /**
         * Left unset until build() creates it from featuresEnabled.
         */
        protected FeatureConfiguration featureConfiguration;
        @Nullable
        private DeviceInfo deviceInfo;

        /**
         * Creates a new {@link NavCloud.Builder}.
         * 
         * @param context
         *            The context in which to operate.
         * @param client
         *            The NavCloud client.
         * @param persistenceHandler
         *            The persistence handler.
         */
        public Builder(Context context, NavCloudClient client, PersistenceHandler persistenceHandler) {
            this.context = checkNotNull(context);
            this.client = checkNotNull(client);
            this.persistenceHandler = checkNotNull(persistenceHandler);
        }

        /**
         * Defines how to handle files.
         * 
         * @param fileHandler
         *            The file handler to use.
         * @return The {@link NavCloud.Builder} this Builder.
         */
        public Builder setFileHandler(@Nullable final FileSynchronizationHandler fileHandler) {
            this.fileHandler = fileHandler;
            return this;
        }

        /**
         * Sets the AuthenticationManager used by the NavCloud instance.
         * 
         * @param authenticationManager
         *            authentication manager used by this NavCloud instance
         * @return <em>this</em> {@link NavCloud.Builder}
         */
        public Builder setAuthenticationManager(@Nullable AuthenticationManager authenticationManager) {
            this.authenticationManager = authenticationManager;
            return this;
        }

        /**
         * Defines how to deal with synchronization updates regarding tracks
         * 
         * @param trackSynchronizationHandler
         *            Synchronization handler. May be null, will result no stored tracks!
         * @return This {@link NavCloud.Builder}.
         */
        public Builder setTrackSynchronizationHandler(@Nullable final TrackSynchronizationHandler trackSynchronizationHandler) {
            this.trackSynchronizationHandler = trackSynchronizationHandler;
            return this;
        }

        /**
         * Defines listeners that will receive events through the {@link EventBus}.
         * 
         * @param receivers
         *            The objects that should register for events, see {@link EventBus}.
         * @return The {@link NavCloud.Builder} this Builder.
         * @see EventBus
         */
        public Builder addListeners(Object... receivers) {
            // Every element is checked before any is added, so a null element leaves the listener
            // list unchanged.
            checkNotNull(receivers);
            for (Object receiver : receivers) {
                checkNotNull(receiver);
            }
            this.listeners.addAll(Arrays.asList(receivers));
            return this;
        }

        /**
         * Allows to override default settings for NavCloud features.
         */
        public Builder setFeaturesEnabled(@Nullable Map<Feature, Boolean> featuresConfig) {
            this.featuresEnabled = featuresConfig;
            return this;
        }

        /**
         * Set device info
         * @param deviceInfo Device info
         */
        public Builder setDeviceInfo(@Nullable DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }


        /**
         * Creates a new {@link NavCloud} with the given properties.
         * 
         * @return A new {@link NavCloud}.
         */
        public NavCloud build() {

            Map<Feature, Boolean> localFeatures = featuresEnabled;
            // A null map means no overrides, so FeatureConfiguration gets an empty map. Each
            // build() creates its own configuration, but all instances register the same
            // listeners.
            this.featureConfiguration = new FeatureConfiguration(
                    localFeatures != null ? localFeatures : Collections.<Feature, Boolean> emptyMap());
            return new NavCloud(this);
        }
    }

}
