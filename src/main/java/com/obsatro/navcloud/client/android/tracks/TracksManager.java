/*
 * Turns sticky event-bus updates of the server's track list into sync tasks. Each Tracks event is
 * diffed against the last state already handled, and the changed tracks are matched against local
 * ids from the handler. Tracks deleted locally are dropped; the rest are queued as one deleter for
 * tracks marked removed and one downloader for the others. lastSeenServerState, guarded by its
 * lock, grows by each processed diff and is reset to ROOT by close.
 */
package com.obsatro.navcloud.client.android.tracks;

import android.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.Tracks;
import com.obsatro.navcloud.client.android.AbstractSyncManager;
import com.obsatro.navcloud.client.android.TaskDeque;
import com.obsatro.navcloud.client.domain.TrackState;
import com.obsatro.navcloud.common.RetryableOperation;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Performs all sync procedures for Tracks.
 */
@ParametersAreNonnullByDefault
public class TracksManager extends AbstractSyncManager<TrackRunnable, TrackSyncState, TrackLooper> {

    /**
     * Lock used for lastSeenServerState monitor.
     */
    private final Object lastSeenServerStateLock = new Object();

    /**
     * Last Server Tracks State, as seen from the client side.
     */
    private Tracks lastSeenServerState = Tracks.ROOT;

    /**
     * The event bus finds onEvent on this anonymous object by its name, so the method must stay
     * public, keep that name and take one Tracks argument.
     */
    private final Object eventBusTracksListener = new Object() {
        public void onEvent(Tracks tracks) {
            try {
                // The whole sequence of diff, queueing and merge runs under the lock, so two
                // events cannot both see the same old state and queue the same changes twice.
                synchronized (lastSeenServerStateLock) {

                    final Tracks diff = tracks.diff(lastSeenServerState);
                    // An empty diff means these changes were already handled, so a redelivered
                    // sticky event queues nothing.
                    if (diff.isEmpty()) {
                        LOGGER.debug("Track Flow: tracks have been already processed by TracksManager.");
                        return;
                    }

                    // Retried with a count of 3 for handler exceptions. If it still fails, the
                    // catch below logs it before lastSeenServerState is merged, so the same diff
                    // comes up again with the next event.
                    TrackSynchronizationHandler.TrackIds ids =
                        RetryableOperation.create(
                        new Callable<TrackSynchronizationHandler.TrackIds>() {
                            @Override
                            public TrackSynchronizationHandler.TrackIds call() throws Exception {
                                return trackSynchronizationHandler.getAllTrackIds();
                            }
                        }).retry(3, TrackSynchronizationHandler.TrackSynchronizationHandlerException.class);

                    // Split the changed tracks into new and known ones, skipping locally deleted tracks.
                    final Pair<Set<TrackState>, Set<TrackState>> partitioned_new_and_known = partitionTracks(diff.getElements(),
                            ids.getNonDeletedIds(), ids.getDeletedIds());

                    final ImmutableList.Builder<TrackState> tracksToDeleteBuilder = new ImmutableList.Builder<TrackState>();
                    final ImmutableList.Builder<TrackState> tracksToDownloadBuilder = new ImmutableList.Builder<TrackState>();

                    // Known tracks are added before new ones, so in each list the known tracks
                    // come first; the order within each set is not fixed.
                    addToBuilder(tracksToDeleteBuilder, tracksToDownloadBuilder, partitioned_new_and_known.second);
                    addToBuilder(tracksToDeleteBuilder, tracksToDownloadBuilder, partitioned_new_and_known.first);

                    final List<TrackState> trackStatesToDelete = tracksToDeleteBuilder.build();
                    if (!trackStatesToDelete.isEmpty()) {
                        // The deleter is added to the end of the deque before the downloader.
                        pendingTasksDeque.addToEnd(new TrackDeleter(trackSynchronizationHandler, trackStatesToDelete));
                    }
                    final List<TrackState> trackStatesToDownload = tracksToDownloadBuilder.build();
                    if (!trackStatesToDownload.isEmpty()) {
                        pendingTasksDeque.addToEnd(new TrackDownloader(trackSynchronizationHandler, session, trackStatesToDownload));
                    }
                    // remember the newly seen changes
                    lastSeenServerState = lastSeenServerState.merge(diff);
                }
            } catch (final TrackSynchronizationHandler.TrackSynchronizationHandlerException e) {
                LOGGER.warn("Retrieving local track ids failed due to: ", e);
            } catch (final Exception e) {
                LOGGER.warn("Unexpected exception while retrieving local track ids: ", e);
            }
        }
    };

    private void addToBuilder(final ImmutableList.Builder<TrackState> tracksToDeleteBuilder,
                              final ImmutableList.Builder<TrackState> tracksToDownloadBuilder,
                              final Set<TrackState> tracksToProcess) {
        for (final TrackState trackState : tracksToProcess) {
            // Only the server state's removed flag decides the list, so a new track that is
            // already removed on the server also goes to the deleter.
            if (trackState.isRemoved()) {
                tracksToDeleteBuilder.add(trackState);
            } else {
                tracksToDownloadBuilder.add(trackState);
            }
        }
    }

    /**
     * Partitions the tracks that are not locally deleted into new and known ones.
     *
     * @param allTracks     tracks to partition
     * @param nonDeletedIds ids of known, not deleted local tracks
     * @param deletedIds    ids of deleted local tracks
     * @return pair of new tracks (first) and known tracks (second)
     */
    Pair<Set<TrackState>, Set<TrackState>> partitionTracks(
            final Iterable<TrackState> allTracks,
            final Set<UUID> nonDeletedIds,
            final Set<UUID> deletedIds) {

        final Set<TrackState> newTracks = Sets.newHashSet();
        final Set<TrackState> knownTracks = Sets.newHashSet();
        for (final TrackState trackState : allTracks) {
            // The deleted check comes first, so an id in both sets is skipped. E.g. a new track A,
            // a known track B and a deleted track C give ({A}, {B}).
            if (!deletedIds.contains(trackState.getId())) { //not deleted ones
                if (!nonDeletedIds.contains(trackState.getId())) { //this is completely new, not deleted track
                    newTracks.add(trackState);
                } else {
                    knownTracks.add(trackState); //state is known, but it is also modified (not deleted)
                }

            }
        }

        return new Pair<Set<TrackState>, Set<TrackState>>(newTracks, knownTracks);
    }

    private final AuthenticatedSession session;
    private final TrackSynchronizationHandler trackSynchronizationHandler;

    public TracksManager(
            final AuthenticatedSession session,
            final TrackSynchronizationHandler synchronizationHandler,
            final EventBus eventBus,
            final TrackSyncState synchronizationState) {
        super(eventBus);
        this.session = session;
        this.trackSynchronizationHandler = synchronizationHandler;
        // Set before the listeners register, since registerSticky can deliver a stored event at
        // once.
        setSynchronizationState(synchronizationState);
        synchronized (this.eventBus) {
            this.eventBus.registerSticky(eventBusTracksListener);
            this.eventBus.registerSticky(eventBusConnectionStatusListener);
        }
    }

    @Override
    public void close() {
        setSynchronizationState(TrackSyncState.NO_SYNC);
        // Cleared under the same lock onEvent holds, so an event being handled finishes against
        // the old state, and after a reset to ROOT the next event is handled in full.
        synchronized (lastSeenServerStateLock) {
            lastSeenServerState = Tracks.ROOT;
        }
        eventBus.unregister(eventBusTracksListener);
        eventBus.unregister(eventBusConnectionStatusListener);
        singleThreadedExecutor.shutdownNow();
    }

    @Override
    protected TrackLooper createLooper(TrackSyncState state, TaskDeque<TrackRunnable> toBeRetriedTasks) {
        // The looper gets the shared pending deque together with the retry deque passed in by the
        // base class.
        return new TrackLooper(state, pendingTasksDeque, toBeRetriedTasks);
    }


}
