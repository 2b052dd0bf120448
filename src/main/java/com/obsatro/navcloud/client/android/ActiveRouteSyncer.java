package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudCommunicationException;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Synchronizes with the server the active route of a {@link com.obsatro.navcloud.client.AuthenticatedSession AuthenticatedSession}.
 */
@ParametersAreNonnullByDefault
class ActiveRouteSyncer extends NavCloudEntitySyncer<ActiveRoute> {
    /** Event listener that receives changes as posted by the server on the event stream. */
    private final FeedListener feedListener = new FeedListener.Base() {
        @Override
        public void onActiveRouteChanged(AuthenticatedSession session, ActiveRoute activeRoute) {
            final AuthenticatedSession currentSession = getSessionFromEventBus();
            // Feed changes apply only when provider and principal identifiers both match the
            // session on the bus. Otherwise they are dropped.
            if (currentSession != null
                    && currentSession.getProviderIdentifier().equals(session.getProviderIdentifier())
                    && currentSession.getPrincipalIdentifier().equals(session.getPrincipalIdentifier())) {
                onEntityFromStreamer(activeRoute);
            } else {
                getLogger().info("Ignoring activeRoute change because session is different or null");
            }

            // The first feed callback registers the UI listener even if its change was dropped.
            // The lock on eventBus keeps the flag and the registration consistent with close().
            synchronized (eventBus) {
                if (!initialServerDataReceived) {
                    // A sticky registration immediately delivers the current ActiveRoute on the
                    // bus to the listener.
                    eventBus.registerSticky(eventBusActiveRouteListener);
                    initialServerDataReceived = true;
                }
            }
        }
    };

    /**
     * Listener for changes to the active route set by higher layers, usually the local UI, or external caller. The listener will
     * receive sticky {@link ActiveRoute} events, but is only registered once the first value has been received from the server.
     */
    private final Object eventBusActiveRouteListener = new Object() {
        @SuppressWarnings("unused")
        public void onEvent(ActiveRoute activeRoute) {
            onEntityFromEventBus(activeRoute);
        }
    };
    /**
     * Whether or not server changes are processed. Initially, listeners will ignore changes to the
     * entities, until the {@link ActiveRoute} has been received from the server.
     * The ActiveRoute entity is a sticky event, so the fact that it's present in the event bus does not mean it has been
     * processed by the syncer.
     */
    private volatile boolean initialServerDataReceived = false;

    ActiveRouteSyncer(NavCloudClient navCloudClient, EventBus eventBus, SingleThreadWithDequeExecutor serializedExecutor) {
        super(navCloudClient, eventBus, serializedExecutor);

        // A sticky ActiveRoute must already be on the bus when this syncer is constructed.
        Preconditions.checkNotNull(this.eventBus.getStickyEvent(ActiveRoute.class));
    }

    @Override
    public void close() throws IOException {
        // Resetting the flag makes the next feed callback register the listener again.
        synchronized (eventBus) {
            initialServerDataReceived = false;
            eventBus.unregister(eventBusActiveRouteListener);
        }
    }

    @Override
    protected ActiveRoute setEntity(ActiveRoute activeRoute) {
        final AuthenticatedSession currentSession = getSessionFromEventBus();
        // Without a session, the route is returned as given and nothing is sent.
        if (currentSession == null) {
            getLogger().warn("SetEntity called on syncer without active session, ignoring value and returning an unmodified value");
        } else {
            activeRoute = currentSession.setActiveRoute(activeRoute);
        }

        return activeRoute;
    }

    @Override
    protected FeedListener getFeedListener() {
        return feedListener;
    }

    @Override
    protected boolean shouldBeIgnored(ActiveRoute entity) {
        // The ROOT route is never synchronized.
        return ActiveRoute.ROOT.equals(entity);
    }

    @Override
    protected boolean isStale(ActiveRoute streamerEntity) {
        // Not stale by default: with no local route, or when the server time can't be fetched, the
        // streamer entity is accepted.
        boolean staleEntity = false;
        final ActiveRoute localEntity = eventBus.getStickyEvent(ActiveRoute.class);
        if (localEntity != null) {
            try {
                // correct the local timestamp for the client-server clock offset
                final ActiveRoute correctedLocalEntity = localEntity.correctTimestamp(getClient().retrieveServerTimestamp());
                // The entity is stale only when it is strictly earlier. Equal timestamps are not
                // stale.
                staleEntity = streamerEntity.getTimeStamp().before(correctedLocalEntity.getTimeStamp());
            } catch (NavCloudCommunicationException e) {
                getLogger().warn("Retrieving server timestamp failed.", e);
            }
        }

        return staleEntity;
    }

}
