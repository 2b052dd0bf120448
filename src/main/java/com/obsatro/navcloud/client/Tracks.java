/*
 * Holds an immutable set of TrackState entries with a timestamp and tag, built on CrdtSet. Copies
 * go through ImmutableSet.copyOf, so a stored element set cannot change afterwards. During a
 * merge, overlapping elements are folded into one TrackState by converge using TrackState.merge,
 * and ROOT is an empty starting point that callers merge new states into.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

public class Tracks extends CrdtSet<Track, TrackState, Tracks> {

    public static final String ENTITY_TYPE = "tracks";
    private static final Set<TrackState> ROOT_ELEMENTS = ImmutableSet.of();
    /**
     * Empty, epoch-timestamped and untagged; TracksUpdateResolver merges each new state into it to
     * build a Tracks.
     */
    public static final Tracks ROOT = new Tracks(ROOT_ELEMENTS, new Date(0), null);
    private static final long serialVersionUID = 1L;

    Tracks(final Set<TrackState> values, final Date timeStamp, @Nullable final String tag) {
        // Always marks the set local and passes values to the superclass without copying them
        // here.
        super(values, timeStamp, tag, true);
    }

    protected Tracks(final Set<TrackState> value, final Date timeStamp, @Nullable final String tag,
            final boolean local) {
        super(ImmutableSet.copyOf(value), timeStamp, tag, local);
    }

    @Override
    protected Tracks copy(final Set<TrackState> value, final Date timeStamp,
            final String tag, final boolean local) {
        return new Tracks(ImmutableSet.copyOf(value), timeStamp, tag, local);
    }

    @Override
    protected Tracks copy(final Set<TrackState> value, final Date timeStamp, final String tag) {
        // This overload always marks the copy local.
        return new Tracks(ImmutableSet.copyOf(value), timeStamp, tag, true);
    }

    @Override
    protected Tracks copy() {
        // Reuses the elements as they are, since they are already immutable, and keeps the local
        // flag.
        return new Tracks(getElements(), getTimeStamp(), getTag(), isLocal());
    }

    @Override
    protected TrackState converge(final Collection<TrackState> overlappingElements) {
        // Folds left to right: the first element starts the answer and each later one merges it,
        // so [a, b, c] gives c.merge(b.merge(a)). An empty collection returns null.
        TrackState answer = null;

        for (final Iterator<TrackState> iterator = overlappingElements.iterator(); iterator.hasNext(); ) {
            if (answer == null) {
                answer = iterator.next();
            } else {
                final TrackState local = iterator.next();
                answer = local.merge(answer);
            }
        }

        return answer;
    }

    @Override
    public StringBuilder toPiiSafeStringBuilder() {
        final StringBuilder answer = super.toPiiSafeStringBuilder();
        // Only ids, timestamps, flags and chunks are written; track names are not appended, and
        // there is no separator between entries.
        for (final TrackState trackState : getValue()) {
            final Track track = trackState.getValue();
            answer.append("removed:").append(trackState.isRemoved());
            answer.append(", timeCorrectionNeeded: ").append(trackState.isTimeCorrectionNeeded());
            answer.append(", Track={ ");
            answer.append("id: ").append(track.getId());
            answer.append(", lastModified: ").append(track.getLastModified());
            answer.append(", chunks: ").append(track.getChunks());
            answer.append('}');
        }
        return answer.append(']');
    }

}
