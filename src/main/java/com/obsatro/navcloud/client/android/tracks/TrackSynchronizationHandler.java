package com.obsatro.navcloud.client.android.tracks;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.domain.PointsChunk;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Local storage operations needed for track synchronization.
 */
public interface TrackSynchronizationHandler {
    /**
     * Both sets are required non-null by the constructor, so callers can call contains() without
     * null checks.
     */
    @ParametersAreNonnullByDefault
    class TrackIds {
        private
        Set<UUID> nonDeletedIds;
        private
        Set<UUID> deletedIds;

        public Set<UUID> getNonDeletedIds() {
            return nonDeletedIds;
        }

        public Set<UUID> getDeletedIds() {
            return deletedIds;
        }

        public TrackIds(Set<UUID> nonDeletedIds, Set<UUID> deletedIds) {
            Preconditions.checkNotNull(nonDeletedIds);
            Preconditions.checkNotNull(deletedIds);
            this.nonDeletedIds = nonDeletedIds;
            this.deletedIds = deletedIds;
        }
    }

    /**
     * Recoverable unless stated otherwise. The track runners turn a non-recoverable instance into
     * UnrecoverableTaskException, and TracksManager retries getAllTrackIds on this type.
     */
    class TrackSynchronizationHandlerException extends Exception {
        private final boolean recoverable;

        public TrackSynchronizationHandlerException(String msg, boolean recoverable) {
            super(msg);
            this.recoverable = recoverable;
        }

        public TrackSynchronizationHandlerException(String msg) {
            this(msg, true);
        }

        /**
         * Attaches a cause and returns this, so it can be used in a throw expression. initCause
         * throws IllegalStateException if a cause was already set, so call it at most once per
         * instance.
         */
        public TrackSynchronizationHandlerException withCause(final Throwable t) {
            initCause(t);
            return this;
        }

        public boolean isRecoverable() {
            return recoverable;
        }
    }


    /**
     * Get all local track ids, split into non-deleted and deleted ones.
     *
     * @return the non-deleted and deleted track ids.
     * @throws com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler.TrackSynchronizationHandlerException
     */
    TrackIds getAllTrackIds() throws TrackSynchronizationHandlerException;

    /**
     * Returns hash of last points chunk of the given track.
     *
     * @param trackId is the track identifier.
     * @return hash of the last points chunk
     * @throws com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler.TrackSynchronizationHandlerException
     * @throws java.lang.InterruptedException
     */
    String getLastAvailablePointsChunk(UUID trackId) throws TrackSynchronizationHandlerException, InterruptedException;

    /**
     * Push given trackStates to a local TrackFeed.
     *
     * @param trackStates <tt>TrackState</tt> objects along with new PointsChunks.
     * @throws com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler.TrackSynchronizationHandlerException
     * @throws java.lang.InterruptedException
     */
    void pushTracks(final Map<TrackState, List<PointsChunk>> trackStates) throws TrackSynchronizationHandlerException, InterruptedException;

    /**
     * Delete all tracks with given <tt>trackIds</tt>.
     *
     * @param trackIds <tt>UUID</tt> of Tracks which should be deleted.
     * @throws com.obsatro.navcloud.client.android.tracks.TrackSynchronizationHandler.TrackSynchronizationHandlerException
     * @throws java.lang.InterruptedException
     */
    void delete(final UUID... trackIds) throws TrackSynchronizationHandlerException, InterruptedException;
}
