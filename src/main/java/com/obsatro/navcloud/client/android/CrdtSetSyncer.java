package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.CrdtSet;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.domain.CrdtElementState;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;

/**
 * Synchronizes with the server a set of {@link com.obsatro.navcloud.client.CrdtSet CrdtSet}, which contains a list of {@link
 * com.obsatro.navcloud.client.domain.CrdtElement CrdtElement}.
 *
 * @param <Entity>      The type of the elements in the set.
 * @param <EntityState> How the elements in the set are synchronized with the server.
 * @param <Crdt>        Conflict-free Replicated Data Type Extends the {@code CrdtSet<Entity, EntityState>} with the methods
 *                      {@link com.obsatro.navcloud.client.CrdtSet#diff(com.obsatro.navcloud.client.CrdtSet) diff} and
 *                      {@link com.obsatro.navcloud.client.CrdtSet#merge(com.obsatro.navcloud.client.CrdtSet) merge}.
 */
@ParametersAreNonnullByDefault
abstract class CrdtSetSyncer<Entity, EntityState extends CrdtElementState<Entity, EntityState>,
        Crdt extends CrdtSet<Entity, EntityState, Crdt>>
        extends NavCloudEntitySyncer<Crdt> {
    /**
     * Whether or not server changes are processed. Initially, listeners will ignore changes to the CrdtSet, until the
     * {@link Crdt} instances have been initialized from the server.
     */
    private volatile boolean initialServerDataReceived = false;

    /** Event listener that receives changes as posted by the server on the event stream. */
    protected FeedListener feedListener;

    /**
     * Sticky event listener that reflects changes to the set as made on the event bus. The listener will receive sticky
     * {@link Crdt} callbacks, but will ignore callbacks during initialization of new values from the server.
     */
    @Nullable
    protected Object eventBusCrdtListener;

    /**
     * This is the key for this set's sticky event on the bus.
     */
    private final Class<Crdt> crdtType;

    /**
     * Constructor for subclasses.
     *
     * @param navCloudClient            The client that is used to communicate with the server.
     * @param eventBus                  The event bus that is used to communicate with the local application.
     * @param serializedExecutor        Used to dispatch and serialize operations on different threads.
     * @param crdtType                  Class of the CrdtSet, used to look up its sticky event
     */
    CrdtSetSyncer(NavCloudClient navCloudClient, EventBus eventBus,
                  SingleThreadWithDequeExecutor serializedExecutor, Class<Crdt> crdtType) {
        // CrdtUpdateHelper reports every update as a value change.
        super(navCloudClient, eventBus, serializedExecutor, new CrdtUpdateHelper<Crdt>());
        this.crdtType = crdtType;
    }

    @Override
    public void close() throws IOException {
        // The sticky set is removed so that a later session does not start from this one. The flag
        // reset lets the next feed callback register again.
        synchronized (eventBus) {
            if (eventBusCrdtListener != null) {
                eventBus.unregister(eventBusCrdtListener);
            }
            initialServerDataReceived = false;
            eventBus.removeStickyEvent(crdtType);
        }
    }

    @Override
    protected FeedListener getFeedListener() {
        return feedListener;
    }


    protected void onEntityFromStreamer(AuthenticatedSession session, Crdt entity) {
        final AuthenticatedSession currentSession = getSessionFromEventBus();
        if (currentSession != null
                && currentSession.getProviderIdentifier().equals(session.getProviderIdentifier())
                && currentSession.getPrincipalIdentifier().equals(session.getPrincipalIdentifier())) {
            onEntityFromStreamer(entity);
        } else {
            getLogger().info("Ignoring entity change because session is different or null");
        }

        synchronized (eventBus) {
            // While eventBusCrdtListener is null, the flag stays false and registration is retried
            // on later callbacks. Sticky registration delivers the current set at once.
            if (!initialServerDataReceived && eventBusCrdtListener != null) {
                eventBus.registerSticky(eventBusCrdtListener);
                initialServerDataReceived = true;
            }
        }
    }

    @Override
    void postUpdate(final Crdt entity) {
        Preconditions.checkNotNull(entity);

        // CrdtUpdateHelper's methods are synchronized on the same helper, so reading and recording
        // the last update happen atomically here.
        synchronized (updateHelper) {
            final Crdt lastUpdate = updateHelper.getLastUpdate();
            final Crdt lastEventBus = eventBus.getStickyEvent(crdtType);

            final Crdt localDifference = entity.diff(lastUpdate);
            final Logger logger = getLogger();
            // An empty diff against the last update means nothing new, so repeated identical sets
            // reach no listener.
            if (localDifference.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Suppressing unnecessary {} notification: {}", entity.getClass(), entity);
                }
            } else {
                logger.info("New {}({}) received from NavCloud, updating event bus", entity.getClass(),
                        localDifference.getElements().size());
                // The merged value is recorded as the last update. The posted value is also merged
                // with the current sticky set, so local changes on the bus are kept.
                final Crdt newEntity = entity.merge(lastUpdate);
                updateHelper.assumeLastUpdate(newEntity, true);
                eventBus.postSticky(newEntity.merge(lastEventBus));
            }
        }
    }
}
