/*
 * Streams change-feed updates for one authenticated session to a concurrent set of subscribed feed
 * listeners. startStreaming asks the session to monitor the change feed through an internal
 * dispatcher, which forwards each favorites, POI, track or active-route update to every subscriber
 * and counts it against four expected initial updates. The monitoring future is held under a lock:
 * stopStreaming cancels it and resets the count, and restartStreamingAsync queues stop followed by
 * start on the executor. A stream that ends normally restarts itself, and failures other than
 * cancellation are posted to the event bus.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudAuthorizationException;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudSession;
import com.obsatro.navcloud.client.NavCloudStreamingException;
import com.obsatro.navcloud.client.POIs;
import com.obsatro.navcloud.client.Tracks;
import com.obsatro.navcloud.client.android.streaming.StreamingService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that streams the changed records to the subscribed feed listeners.
 */
@ParametersAreNonnullByDefault
public class NavCloudStreamingService implements StreamingService {

    /**
     * Guards mStreamingFuture in startStreaming and stopStreaming, so the check for a running
     * stream, the start and the cancel cannot interleave.
     */
    private final Object mIntrinsicLock = new Object();

    /**
     * A concurrent set lets listeners subscribe or unsubscribe while the dispatcher is iterating,
     * and adding the same listener twice has no effect.
     */
    private final Set<FeedListener> mSubscribers = Sets.newConcurrentHashSet();

    private final long mInactivityTimeoutMillis;

    private final SingleThreadWithDequeExecutor mExecutor;

    protected final EventBus mEventBus;

    private Future<?> mStreamingFuture;

    private final AuthenticatedSession mAuthenticatedSession;

    private static final int NUMBER_OF_ENTITIES = 4;

    /**
     * Starts at four and drops by one on every dispatched update, so after favorites, POIs, tracks
     * and the active route each arrive once it goes from 4 to 0 and initialResourcesReceived turns
     * true.
     */
    private final AtomicInteger initialEventsToReceive = new AtomicInteger(NUMBER_OF_ENTITIES);

    /**
     * Creates {@link NavCloudStreamingService} that will run on the given executor and dispatch received
     * {@link com.obsatro.navcloud.client.Favorites}, {@link com.obsatro.navcloud.client.POIs},
     * {@link com.obsatro.navcloud.client.Tracks} and {@link com.obsatro.navcloud.client.ActiveRoute} to its subscribers.
     * Streaming errors are posted to the given {@link EventBus} instance.
     *
     * @param eventBus    to post streaming errors to
     * @param executor    to run streaming on
     * @param inactivityTimeoutMillis inactivity timeout for monitoring the change feed
     * @param authenticatedSession to listen to the changes for
     */
    public NavCloudStreamingService(final EventBus eventBus, final SingleThreadWithDequeExecutor executor,
                                    final long inactivityTimeoutMillis, final AuthenticatedSession authenticatedSession) {
        mExecutor            = executor;
        mInactivityTimeoutMillis = inactivityTimeoutMillis;
        mEventBus                 = eventBus;
        mAuthenticatedSession                 = authenticatedSession;
    }

    /**
     * Adds the {@link FeedListener} to the set of subscribers.
     */
    @Override
    public void subscribe(final FeedListener feedListener) {
        mSubscribers.add(feedListener);
    }

    private final Logger mLogger = LoggerFactory.getLogger(getClass());

    /**
     * Starts feed monitoring, if it is not running. If monitoring is running, the method call is a no-op.
     */
    @Override
    public void startStreaming() {
        try {
            synchronized (mIntrinsicLock) {
                // A finished future, whether completed, failed or cancelled, does not block a new
                // start; only one that is still running does.
                if (mExecutor.isShutdown() || (mStreamingFuture != null && !mStreamingFuture.isDone())) {
                    return;
                }

                // The session is compared by identity with the sticky NavCloudSession on the bus,
                // so a logged-out (null) or renewed session leaves this service's session stale
                // and nothing is started.
                AuthenticatedSession currentActiveAuthenticatedSession = getSessionFromEventBus();
                if (currentActiveAuthenticatedSession == null) {
                    mLogger.debug("Ignoring start streaming request since there is no session anymore");
                    return;
                }

                if (currentActiveAuthenticatedSession != mAuthenticatedSession) {
                    mLogger.debug("Ignoring start streaming request since the session has been renewed");
                    return;
                }

                // This call may throw NavCloudCommunicationException, which is handled by the
                // outer catch and posted to the bus.
                final ListenableFuture<?> future = currentActiveAuthenticatedSession.monitorChangeFeed(mFeedDispatcher, mInactivityTimeoutMillis);

                // The callback runs on the thread that completes the future, because it is
                // registered with a same-thread executor.
                Futures.addCallback(future, new FutureCallback<Object>() {
                    @Override
                    public void onSuccess(@Nullable final Object result) {
                        // A stream that ends without error is resumed by queueing a stop and start
                        // on the executor.
                        restartStreamingAsync();
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        // Cancellation comes from stopStreaming calling cancel on this future, so
                        // it is expected and is not reported.
                        if (throwable instanceof CancellationException) {
                            mLogger.info("CancellationException occurred, ignoring it because it means we cancelled the future");
                        } else {
                            final NavCloudCommunicationException exception;
                            try {
                                // Rethrowing sorts the failure by type: a
                                // NavCloudCommunicationException is kept as is, and any other
                                // throwable becomes the cause of a new one, so either way the bus
                                // gets a NavCloudStreamingException.
                                throw throwable; // Rethrow so we can deal with NavCloudCommunicationExceptions
                            } catch (final NavCloudCommunicationException e) {
                                exception = e;
                            } catch (final Throwable e) {
                                exception = NavCloudCommunicationException.withCause(new NavCloudCommunicationException("Unexpected exception terminated server stream."), e);
                            }
                            mEventBus.post(new NavCloudStreamingException(exception));
                        }
                    }
                }, com.obsatro.navcloud.common.MoreExecutorsCompat.sameThreadExecutor());

                // Storing the future is what makes the running check above skip later start
                // requests until this stream is done.
                mStreamingFuture = future;
            }
        } catch (final NavCloudCommunicationException e) {
            // Authorization errors are posted as they are, other errors are wrapped
            if(e instanceof NavCloudAuthorizationException) {
                mEventBus.post(e);
            } else {
                mEventBus.post(new NavCloudStreamingException(e));
            }
        }
    }

    @Override
    public void stopStreaming() {
        synchronized (mIntrinsicLock) {
            if (mStreamingFuture != null) {
                // Cancelling with interruption ends the monitoring and sends a
                // CancellationException to onFailure, which only logs it.
                mStreamingFuture.cancel(true);
                mStreamingFuture = null;
            }
        }

        // The counter is reset so that after a restart initialResourcesReceived waits for a fresh
        // round of four updates.
        initialEventsToReceive.set(NUMBER_OF_ENTITIES);
    }

    /**
     * Stops feed monitoring and restarts it on the executor.
     */
    @Override
    public void restartStreamingAsync() {
        // Stop and start run as one task on the executor, so stop always comes first and the
        // caller does not block on either step.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                stopStreaming();
                startStreaming();
            }
        });
    }

    /**
     * Removes the {@link FeedListener} from the set of subscribers.
     */
    @Override
    public void unsubscribe(final FeedListener feedListener) {
        mSubscribers.remove(feedListener);
    }

    /**
     * Dispatches the {@link FeedListener} notifications.
     */
    private final FeedListener mFeedDispatcher = new FeedListener() {
        @Override
        public void onFeedCancelled(final AuthenticatedSession navCloudSession) {
            // Each callback forwards the update to the subscribers present at iteration time, in
            // the set's order.
            for (final FeedListener feedListener : mSubscribers) {
                feedListener.onFeedCancelled(navCloudSession);
            }
        }

        @Override
        public void onActiveRouteChanged(final AuthenticatedSession navCloudSession, final ActiveRoute activeRoute) {
            for (final FeedListener feedListener : mSubscribers) {
                feedListener.onActiveRouteChanged(navCloudSession, activeRoute);
            }
            // The count drops only after every subscriber has received the update.
            initialEventsToReceive.decrementAndGet();
        }

        @Override
        public void onFavoritesChanged(final AuthenticatedSession navCloudSession, final Favorites favorites) {
            for (final FeedListener feedListener : mSubscribers) {
                feedListener.onFavoritesChanged(navCloudSession, favorites);
            }
            initialEventsToReceive.decrementAndGet();
        }

        @Override
        public void onTracksChanged(final AuthenticatedSession navCloudSession, final Tracks tracks) {
            for (final FeedListener feedListener : mSubscribers) {
                feedListener.onTracksChanged(navCloudSession, tracks);
            }
            initialEventsToReceive.decrementAndGet();
        }

        @Override
        public void onPOIsChanged(final AuthenticatedSession navCloudSession, final POIs pois) {
            for (final FeedListener feedListener : mSubscribers) {
                feedListener.onPOIsChanged(navCloudSession, pois);
            }

            initialEventsToReceive.decrementAndGet();
        }
    };

    @Override
    public void close() throws IOException {
        mLogger.debug("Stopping streaming...");
        // Subscribers are cleared before the stream is cancelled, so listeners receive no further
        // updates while stopping.
        mSubscribers.clear();
        stopStreaming();
        mLogger.debug("Streaming is stopped.");
    }

    @Override
    public boolean initialResourcesReceived() {
        // The test is <= 0 because later updates keep decrementing, so a fifth update leaves -1
        // and the result stays true.
        return (initialEventsToReceive.get() <= 0);
    }

    @Nullable
    /* package */ AuthenticatedSession getSessionFromEventBus() {
        // Returns null when no session is posted as a sticky event, which startStreaming treats as
        // no active session.
        return mEventBus.getStickyEvent(NavCloudSession.class);
    }

    /* package */ Future<?> getStreamingFuture() {
        return mStreamingFuture;
    }

    /* package */ FeedListener getFeedDispatcher() {
        return mFeedDispatcher;
    }
}
