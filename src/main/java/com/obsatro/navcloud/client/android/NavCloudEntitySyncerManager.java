package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.android.streaming.StreamingService;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/** Creates the entity syncers and hooks them up to the streaming service and connection state events. */
@ParametersAreNonnullByDefault
class NavCloudEntitySyncerManager implements Closeable {
    private final Object intrinsicLock = new Object();

    /**
     * Replaced as a whole set and never changed in place. It is empty before initializeSyncing and
     * again after close.
     */
    private ImmutableSet<NavCloudEntitySyncer<?>> syncers = ImmutableSet.of();

    private final ImmutableSet<NavCloudEntitySyncerFactory> syncerFactories;

    private final EventBus eventBus;

    @Nullable
    private StreamingService mNavCloudStreamingService;

    NavCloudEntitySyncerManager(final EventBus bus, final NavCloudEntitySyncerFactory... entitySyncerFactories) {
        // The factories are copied, so later changes to the caller's array do not affect which
        // syncers get created. Duplicate factories collapse to one, and a null array fails here.
        syncerFactories = ImmutableSet.copyOf(Preconditions.checkNotNull(entitySyncerFactories));
        eventBus = bus;
    }

    ImmutableSet<NavCloudEntitySyncer<?>> getSyncers() {
        return syncers;
    }

    @Override
    public void close() {
        // Closing through Closeable also unregisters the connection listener from the bus.
        close(true);
    }

    public void close(final boolean unregisterFromBus) {
        synchronized (intrinsicLock) { // To prevent overlapping with initializeSyncing
            try {
                StreamingService streamingService = mNavCloudStreamingService;
                if (streamingService != null) {
                    streamingService.close();
                }
                if (unregisterFromBus) {
                    eventBus.unregister(eventBusConnectionStatusListener);
                }

                for (final NavCloudEntitySyncer<?> syncer : syncers) {
                    syncer.close();
                }
            } catch (final IOException e) {
                // An IOException from the streaming service or a syncer stops closing the
                // remaining syncers and surfaces unchecked.
                throw new IllegalStateException(e);
            } finally {
                // Runs even on failure, so later connection events iterate an empty set.
                syncers = ImmutableSet.of();
            }
        }
    }

    
    void initializeSyncing(final StreamingService streamingService) {
        mNavCloudStreamingService = streamingService;
        final ImmutableSet.Builder<NavCloudEntitySyncer<?>> syncersBuilder = ImmutableSet.builder();
        for (final NavCloudEntitySyncerFactory factory : syncerFactories) {
            // One syncer per factory, created outside the lock.
            syncersBuilder.add(factory.create());
        }

        synchronized (intrinsicLock) {
            // Held under the same lock as close, so a concurrent close cannot clear the set while
            // subscriptions are made.
            syncers = syncersBuilder.build(); // Fill list before next steps so it is available
            for (final NavCloudEntitySyncer<?> syncer : syncers) {
                mNavCloudStreamingService.subscribe(syncer.getFeedListener());
            }
        }

        synchronized (eventBus) {
            // The sticky registration delivers the latest ConnectionState at once. The streaming
            // service and the syncers are set above, so that first event is not ignored and a
            // restart reaches the syncers' feed listeners.
            eventBus.registerSticky(eventBusConnectionStatusListener);
        }
    }

    /** Posts the initial value of every syncer factory as a sticky event on the given bus. */
    void publishInitialEntities(final EventBus initialBus) {
        for (final NavCloudEntitySyncerFactory factory : syncerFactories) {
            initialBus.postSticky(factory.getInitialValue());
        }
    }

    /**
     * EventBus finds the onEvent methods by reflection, which is why they look unused.
     */
    private final Object eventBusConnectionStatusListener = new Object() {
        @SuppressWarnings("UnusedDeclaration")
        public void onEvent(final ConnectionState connectionState) {
            final StreamingService streamingService = mNavCloudStreamingService;
            // Connection events that arrive before initializeSyncing are ignored.
            if (streamingService == null) {
                return;
            }
            switch (connectionState) {
                case DISCONNECTED:
                    streamingService.stopStreaming();
                    break;
                case CONNECTED:
                    // Retry pending entities, then restart streaming
                    for (final NavCloudEntitySyncer<?> syncer : syncers) {
                        syncer.retryPendingEntity();
                    }
                    streamingService.restartStreamingAsync();
                    break;
                default:
                    // Reached only if ConnectionState gains a constant that is not handled here.
                    throw new IllegalStateException("Unrecognized connectionState: " + connectionState);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void onEvent(final PingedAfterExceptionSucceeded event) {
            // Unlike the ConnectionState handler, this throws if it arrives before
            // initializeSyncing.
            Preconditions.checkNotNull(mNavCloudStreamingService).restartStreamingAsync();
        }
    };

    /** @return {@code true} if initial messages such as favorites, POI collections, tracks and so on were received. */
    boolean initialResourcesReceived() {
        final StreamingService streamingService = mNavCloudStreamingService;
        // Returns false before initializeSyncing.
        return streamingService != null && streamingService.initialResourcesReceived();
    }
}
