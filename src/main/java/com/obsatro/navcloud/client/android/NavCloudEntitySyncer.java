package com.obsatro.navcloud.client.android;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudSession;
import com.obsatro.navcloud.client.domain.NavCloudEntity;

import de.greenrobot.event.EventBus;

import java.io.Closeable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a general NavCloud entity that can receive updates both from the
 * server and the client. The entity is stored in NavCloud as Favorites, ActiveRoutes, etc. Responsible
 * to send entity changes to NavCloud.
 * 
 * @param <T>
 *            the type of the entity.
 */
@ParametersAreNonnullByDefault
abstract class NavCloudEntitySyncer<T extends NavCloudEntity<?>> implements Closeable {
    /**
     * Local entities arrive through onEntityFromEventBus and are sent with sendEntity. Streamed
     * entities arrive through onEntityFromStreamer and are posted with postUpdate. Both paths run
     * their work on the shared executor.
     */
    private final NavCloudClient client;
    protected final EventBus eventBus;
    private final SingleThreadWithDequeExecutor executor;

    /** The helper to handle client updates. */
    protected final UpdateHelper<T> updateHelper;

    /** The logging instance. */
    private final Logger logger;

    /** The synchronization lock for pending local entity updates. */
    protected final Object pendingLocalEntityLock = new Object();

    /** The local entity waiting to be sent to NavCloud. */
    private T pendingLocalEntity;

    /** Whether a server update is currently being handled */
    private boolean isUpdateInProgress;

    /** The synchronization lock for pendingEntity. */
    private final Object pendingEntityLock = new Object();

    /** Latest entity received from the streaming updates. */
    private T pendingEntity;

    /**
     * The constructor.
     * 
     * @param client
     *            the NavCloud client
     * @param eventBus
     *            the event bus to handle client updates
     */
    NavCloudEntitySyncer(final NavCloudClient client, final EventBus eventBus, final SingleThreadWithDequeExecutor executor,
            final UpdateHelper<T> updateHelper) {
        this.logger = LoggerFactory.getLogger(this.getClass());
        this.client = checkNotNull(client);
        this.eventBus = checkNotNull(eventBus);
        this.executor = checkNotNull(executor);
        this.updateHelper = checkNotNull(updateHelper);
    }

    NavCloudEntitySyncer(final NavCloudClient client, final EventBus eventBus, final SingleThreadWithDequeExecutor executor) {
        this(client, eventBus, executor, new UpdateHelper<T>());
    }

    /**
     * Try to resend the pending entity update and clear the pending entity field from the updater
     * (if successful).
     */
    public void retryPendingEntity() {
        // Queued ahead of other tasks so the failed update is resent before newer work. A null
        // result keeps the entity pending, because sendEntity stores it again on failure or skips
        // it when it is ignored.
        executor.submitInFront(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingLocalEntityLock) {
                    if (pendingLocalEntity != null) {
                        T result = sendEntity(pendingLocalEntity);
                        if (result != null) {
                            pendingLocalEntity = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Correct an entity that is being sent to NavCloud. Override if you need corrections.
     * <p>
     * A result is still returned even if no correction was made.
     * 
     * @param entity
     *            The entity to correct
     * @return Result of correction
     */
    protected CorrectionResult correctEntity(final T entity) {
        // With no override, every entity is sent unchanged and correctionHappened is false.
        return new CorrectionResult(false, entity);
    }

    /**
     * Sends the update of this entity to NavCloud, by calling the correct set function. When the
     * request fails, a communication exception is posted. This exception can be handled again by
     * calling {@link #retryPendingEntity()}
     * 
     * @param entity
     *            the entity to send.
     * @return the entity as accepted by NavCloud.
     */
    protected T sendEntity(final T entity) {
        logger.debug("Sending entity: {}", entity);
        T entityResponse = null;

        // An ignored entity is neither sent nor stored as pending, and null is returned.
        if (!shouldBeIgnored(entity)) {
            CorrectionResult result = null;
            try {
                // Correct the entity
                result = correctEntity(entity);
                if (result.correctionHappened) {
                    logger.info("Correction on {} turned it to {}",
                        entity.toPiiSafeStringBuilder(),
                        result.result.toPiiSafeStringBuilder());
                }

                logger.debug("Flow: Entity is going to be sent to the server {}", result.result);
                // result.result holds a T, as built by correctEntity.
                entityResponse = setEntity((T) result.result);
                logger.debug("Entity updated: {}", entityResponse.toPiiSafeStringBuilder());
            } catch (NavCloudCommunicationException navCloudException) {
                logger.warn("Failure synchronizing entity to server: " + entity.toPiiSafeStringBuilder());
                // Keeps the corrected form when a correction happened, otherwise the entity as
                // given. The exception is then posted and null is returned.
                if (result != null && result.correctionHappened) {
                    pendingLocalEntity = (T) result.result;
                } else {
                    pendingLocalEntity = entity;
                }
                eventBus.post(navCloudException);
            }
        }
        return entityResponse;
    }

    /**
     * Provide access to the NavCloud executor.
     * 
     * @return the executor
     */
    protected SingleThreadWithDequeExecutor getNavCloudExecutor() {
        return executor;
    }

    /**
     * Provides access to the logging instance.
     * 
     * @return the logging instance.
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * Returns the {@link FeedListener} according to the data type. This {@link FeedListener} will be subscribed to the
     * NavCloud StreamingService, in order to retrieve the specified type of data.
     * 
     * @return A specific {@link FeedListener}
     */
    protected abstract FeedListener getFeedListener();

    /**
     * Sends the updated entity to NavCloud, by calling the correct set function.
     * 
     * @param entity updated entity that will be sent to NavCloud.
     * @return the entity accepted by NavCloud.
     * @throws NavCloudCommunicationException
     */
    protected abstract T setEntity(T entity)
        throws NavCloudCommunicationException;

    /**
     * Returns the client.
     * 
     * @return the NavCloud client.
     */
    protected NavCloudClient getClient() {
        return client;
    }

    /**
     * This method is called when an entity arrives via the event bus. Streaming is paused while
     * the entity is sent, unless the update is unnecessary.
     * 
     * @param entity
     *            the incoming (pending) entity
     */
    protected void onEntityFromEventBus(final T entity) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Streamed entities arriving during the send are held and not posted. The finally
                // clause resumes streaming even if sending throws.
                pauseStreaming();
                try {
                    synchronized (updateHelper) {
                        // NONE means the entity matches the last assumed update, so no request is
                        // made.
                        if (updateHelper.getChangeType(entity) == ChangeType.NONE) {
                            logger.debug("Suppressing unnecessary entity update.");
                        } else {
                            sendEntity(entity);
                        }
                    }
                } finally {
                    resumeStreaming();
                }
            }
        });
    }

    /**
     * Accepts entity updates from streaming.
     * <p>
     * While an update is in progress, the latest streamed entity is kept as pending and posted
     * once streaming is resumed.
     * 
     * @param entity
     *            the entity to stream
     */
    protected void onEntityFromStreamer(final T entity) {
        synchronized (pendingEntityLock) {
            if (isUpdateInProgress) {
                // Only the latest streamed entity is held. An earlier one received during the same
                // update is replaced.
                pendingEntity = entity;
            } else {
                postUpdate(entity);
            }
        }
    }

    /**
     * Sets the update in progress flag.
     * 
     * @see #resumeStreaming()
     */
    /* default */ void pauseStreaming() {
        synchronized (pendingEntityLock) {
            // Throws IllegalStateException if a held entity was not yet flushed. resumeStreaming
            // always clears it, so pause and resume must alternate.
            checkState(pendingEntity == null);
            if (!isUpdateInProgress) {
                isUpdateInProgress = true;
            }
        }
    }

    /**
     * Unsets the update in progress flag.
     * 
     * @see #pauseStreaming()
     */
    /* default */ void resumeStreaming() {
        synchronized (pendingEntityLock) {
            isUpdateInProgress = false;
            if (pendingEntity != null) {
                // Posted before the field is cleared. postUpdate only queues work, so this stays
                // short under the lock.
                postUpdate(pendingEntity);
                pendingEntity = null;
            }
        }
    }

    /**
     * Notifies the listeners that the new entity is available, unless it is unchanged or stale.
     * 
     * @param entity
     *            the updated entity
     */
    /* default */ void postUpdate(final T entity) {
        // Filters unchanged entities only. The stale check and the sticky post happen later on the
        // executor.
        synchronized (updateHelper) {
            if (updateHelper.getChangeType(entity) == ChangeType.NONE) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Suppressing unnecessary {} notification: {}", entity.getClass(), entity);
                }
            } else {
                doIfNotStale(entity);
            }
        }
    }

    /**
     * Checks whether the entity is stale.
     * 
     * @param entity
     *            the entity to check.
     * @return true if and only if the entity is stale.
     */
    protected boolean isStale(final T entity) {
        return false;
    }

    private void doIfNotStale(final T updatedNavCloudEntity) {
        // Queued on the executor, so the stale check runs after any sends queued before it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!isStale(updatedNavCloudEntity)) {
                    logger.debug("{} changed: {}", updatedNavCloudEntity.getClass(), updatedNavCloudEntity.toPiiSafeStringBuilder());
                    // Recorded as the last update, so an identical entity later yields
                    // ChangeType.NONE and is suppressed. Posted sticky so late subscribers get the
                    // current value.
                    updateHelper.assumeLastUpdate(updatedNavCloudEntity, true);
                    eventBus.postSticky(updatedNavCloudEntity);
                } else {
                    logger.debug("{} is a stale update", updatedNavCloudEntity.toPiiSafeStringBuilder());
                }
            }
        });
    }

    /**
     * Retrieves the latest {@link AuthenticatedSession} from event bus cache.
     * @return The last {@link AuthenticatedSession}, if any
     */
    @Nullable
    AuthenticatedSession getSessionFromEventBus() {
        // Looked up by the NavCloudSession class, so only a sticky event of exactly that class is
        // returned. Null when none was posted.
        return eventBus.getStickyEvent(NavCloudSession.class);
    }

    /**
     * Indicates whether an entity update needs to be sent to the server.
     * 
     * @param entity entity that would be sent to the server
     * @return {@code true} when the update needs to be ignored by the server
     */
    protected boolean shouldBeIgnored(T entity) {
        return false;
    }

    /**
     * This class holds the result of correcting a NavCloud Entity.
     */
    class CorrectionResult {
        /** Whether a correction has happened. */
        private final boolean correctionHappened;

        /** The result (corrected or not). */
        private final T result;

        CorrectionResult(final boolean correctionHappened, final T result) {
            this.correctionHappened = correctionHappened;
            this.result = result;
        }
    }
}
