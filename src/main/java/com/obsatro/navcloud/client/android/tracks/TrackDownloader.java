/*
 * Brings local tracks up to date with server track states by downloading missing point chunks
 * through the session and pushing them to the handler. run first reads each track's last stored
 * chunk hash, deletes a local track whose hash is not valid for the server state, and splits the
 * tracks into up-to-date ones and stale ones. Up-to-date tracks are pushed with no points. Stale
 * tracks, each mapped to its hash, are fetched in one session call whose listener pushes each
 * chunk as it arrives while run blocks on the returned future. currentTrack marks the track in
 * progress for the recreate methods, and cancel and thread interruption both stop the work through
 * isCancelled.
 */
package com.obsatro.navcloud.client.android.tracks;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.android.UnrecoverableTaskException;
import com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler.TrackSynchronizationHandlerException;
import com.obsatro.navcloud.client.domain.PointsChunk;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class TrackDownloader extends TrackRunnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrackDownloader.class);

    /**
     * Set by cancel and by an interrupted push. It is volatile so that a write on one thread is
     * seen by run and by the chunk listener.
     */
    private volatile boolean shouldFail = false;

    /**
     * Session for downloading.
     */
    protected final AuthenticatedSession session;

    /**
     * Map of requested UUIDs and Full track definition.
     */
    private final Map<UUID, TrackState> idToTrack;

    /**
     * Reset to null after the up-to-date pushes and then set again from each chunk's id; both
     * recreate methods return null while it is null.
     */
    @Nullable
    private TrackState currentTrack;

    public TrackDownloader(final TrackSynchronizationHandler trackSynchronizationHandler,
                           final AuthenticatedSession session,
                           final List<TrackState> trackStates) {
        super(trackSynchronizationHandler, trackStates);
        this.session = session;
        this.idToTrack = Maps.newHashMap();
        for (final TrackState trackState : trackStates) {
            idToTrack.put(trackState.getId(), trackState);
        }
    }

    @Override
    public final ActionType getActionType() {
        return ActionType.DOWNLOAD;
    }

    @Override
    public void run() throws InterruptedException, UnrecoverableTaskException {
        try {
            // Maps each stale track to its last stored hash, which is null after a local delete.
            // The map is passed to the session as it stands.
            final Map<TrackState, String> nonUpToDateTracks = Maps.newHashMap();
            final List<TrackState> upToDateTracks = new ArrayList<TrackState>();
            for (final TrackState trackState : trackStates) {
                // Set before the cancel check, so a cancellation leaves currentTrack on the track
                // that was about to be processed.
                currentTrack = trackState;
                if (isCancelled()) {
                    throw new InterruptedException("The download should not proceed because of cancellation");
                }
                LOGGER.debug("Track Flow: Getting last hash of track {}", trackState.getValue().getName());
                String lastHash = trackSynchronizationHandler.getLastAvailablePointsChunk(trackState.getId());
                LOGGER.debug("Track Flow: Last seen hash of track {} is {}", trackState.getValue().getName(), lastHash);
                // An invalid stored hash deletes the local copy and nulls lastHash, so the track
                // is then judged as if nothing were stored and goes to the download map unless
                // isLastHash accepts null.
                if (!trackState.getValue().isValidHash(lastHash)) {
                    LOGGER.debug("Track Flow: track {} is getting deleted!", trackState.getValue().getName());
                    trackSynchronizationHandler.delete(trackState.getId());
                    lastHash = null;
                }
                if (!trackState.getValue().isLastHash(lastHash)) {
                    nonUpToDateTracks.put(trackState, lastHash);
                } else {
                    upToDateTracks.add(trackState);
                }
            }

            // up-to-date tracks are pushed without any points
            for (final TrackState upToDateTrack : upToDateTracks) {
                currentTrack = upToDateTrack;
                updateTrack(upToDateTrack.getId(), null);
            }
            // Cleared here, so a failure before any chunk arrives leaves no current track, and
            // both recreate methods return null.
            currentTrack = null;

            // When every track is up to date, no session call is made.
            if (!nonUpToDateTracks.isEmpty()) {
                LOGGER.debug("Track Flow: {} track(s) downloading...", nonUpToDateTracks.size());
                final ListenableFuture<?> downloadFinished =
                        session.getAllPointsForTracks(nonUpToDateTracks, new AuthenticatedSession.TrackPointsChunkListener() {
                            @Override
                            public void onNewChunk(final UUID trackId, final PointsChunk pointsChunk) {
                                // An id that is missing from idToTrack sets currentTrack to null.
                                currentTrack = idToTrack.get(trackId);
                                if (isCancelled()) {
                                    // CancellationException is unchecked, so it can leave
                                    // onNewChunk, whose signature declares no checked exceptions.
                                    throw new CancellationException("Downloading cancelled!");
                                }
                                updateTrack(trackId, pointsChunk);
                                LOGGER.debug("Track Flow: Chunk of points with hash {} and size {} has been pushed to NavKit.",
                                        pointsChunk.getHash(), pointsChunk.getPoints().size());
                            }

                            @Override
                            public void onFeedCancelled(final AuthenticatedSession session) {
                                LOGGER.debug("Track Flow: Downloading of points have been cancelled!");
                            }

                            @Override
                            public void onFinished(final AuthenticatedSession session) {
                                LOGGER.debug("Track Flow: Downloading of points have been finished!");
                            }
                        });
                try {
                    // Blocks run until the future completes; any exception from get cancels the
                    // future with interruption and is rethrown to the outer catch.
                    downloadFinished.get();
                } catch (final Exception e) {
                    LOGGER.debug("Track Flow: waiting on downloadFinished future failed due to: ", e);
                    downloadFinished.cancel(true);
                    throw e;
                }
            }
            // Checked again after the download, so a cancel that arrived during the last chunk
            // still ends run with an InterruptedException.
            if (isCancelled()) {
                throw new InterruptedException("The download should not proceed because of cancellation");
            }
        } catch (final Exception e) {
            LOGGER.debug("Track Flow: Download of track points failed; caused by exception: {}", e);

            // are all bubbled exceptions recoverable?
            final Throwable rootCause = Throwables.getRootCause(e);
            if (rootCause instanceof TrackSynchronizationHandlerException &&
                    !((TrackSynchronizationHandlerException) rootCause).isRecoverable()) {
                throw new UnrecoverableTaskException(e);
            }

            cleanUp();
            // Once cancelled or interrupted, any other failure becomes an InterruptedException
            // that carries the original exception as its cause.
            if (isCancelled()) {
                final InterruptedException ie = new InterruptedException();
                ie.initCause(e);
                throw ie;
            }

            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Pushes one track with at most one chunk per call, wrapped in a single-entry map because
     * pushTracks takes a map.
     */
    private void updateTrack(final UUID trackId, @Nullable final PointsChunk pointsChunk) {
        final Map<TrackState, List<PointsChunk>> map = new HashMap<TrackState, List<PointsChunk>>();
        // a null chunk pushes the track with an empty list of points
        final List<PointsChunk> pointsChunks =
                pointsChunk == null ? new ArrayList<PointsChunk>() : Lists.newArrayList(pointsChunk);
        if (idToTrack.containsKey(trackId)) {
            map.put(idToTrack.get(trackId), pointsChunks);

            try {
                trackSynchronizationHandler.pushTracks(map);
            } catch (final TrackSynchronizationHandlerException e) {
                LOGGER.debug("Unable to push tracks due to: ", e);
                // Wrapped because the listener callback cannot throw checked exceptions; the
                // root-cause check in run still finds the handler exception and its recoverable
                // flag.
                throw new RuntimeException(e);
            } catch (final InterruptedException e) {
                // The interrupt is not rethrown. Setting shouldFail makes the next isCancelled
                // check in run or in onNewChunk stop the work.
                LOGGER.warn("Storing track has been interrupted: ", e);
                shouldFail = true;
            }
        } else {
            LOGGER.debug("Track Flow: track id {} does not exists in TrackDownloader track states. This should never happen!", trackId);
        }
    }

    @Override
    public void cancel() {
        LOGGER.debug("Cancelling Track Download");
        // Only sets the flag, so run stops at its next isCancelled check, not at once.
        shouldFail = true;
        cleanUp();
    }

    @Override
    public TrackDownloader reset() {
        return new TrackDownloader(trackSynchronizationHandler, session, trackStates);
    }

    @Override
    @Nullable
    public TrackDownloader recreateWithoutCurrentItem() {
        // With one track, or with no current track, nothing would be left to run, so null is
        // returned. Otherwise tracks A, B and C with current B give a downloader for A and C; the
        // filter drops every state equal to currentTrack.
        if (trackStates.size() <= 1 || currentTrack == null) {
            return null;
        }
        ArrayList<TrackState> remainingTracks = new ArrayList<>(Collections2.filter(trackStates,
                Predicates.not(Predicates.equalTo(currentTrack))));
        return new TrackDownloader(trackSynchronizationHandler, session, remainingTracks);
    }

    @Override
    @Nullable
    public TrackDownloader recreateForCurrentItem() {
        if (currentTrack == null) {
            return null;
        } else {
            // The returned task gets a copy of all track states, not just currentTrack;
            // currentTrack only decides whether a task is returned at all.
            return new TrackDownloader(trackSynchronizationHandler, session, Lists.newArrayList(trackStates));
        }
    }

    List<TrackState> getTrackStates() {
        return trackStates;
    }

    private boolean isCancelled() {
        // isInterrupted reads the thread's interrupt status without clearing it, so an interrupt
        // of the running thread counts as cancellation at every check.
        return shouldFail || Thread.currentThread().isInterrupted();
    }

    private void cleanUp() {

    }
}
