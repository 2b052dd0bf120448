/*
 * Represents a track as an id, a modification time, an optional name and an ordered list of chunk
 * metadata. Tracks are created through StateBuilder, whose build yields a TrackState. The hash
 * helpers let a caller walk the chunk list by hash: a null hash stands for the position before the
 * first chunk, getNextHash steps forward, and isLastHash tells when the walk is done.
 * compareChunks and mergeChunks rank two tracks by their chunk lists alone, and mergeChunks keeps
 * whichever ranks first.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID id;
    private final long lastModified;
    @Nullable
    private final String name;
    private final List<PointsChunkMeta> chunks;

    protected Track(final StateBuilder builder) {
        this.id = builder.id;
        this.lastModified = builder.lastModified;
        this.name = builder.name;
        // The list is copied into an ImmutableList, so getChunks hands out a read-only list and
        // later builder changes do not affect this track.
        this.chunks = ImmutableList.copyOf(Preconditions.checkNotNull(builder.chunks));
    }

    public UUID getId() {
        return id;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public List<PointsChunkMeta> getChunks() {
        return chunks;
    }

    public boolean isValidHash(@Nullable final String hash) {
        // An empty track accepts only null. Otherwise the hash must match some chunk's hash, and
        // null never matches because equals(null) is false.
        return (chunks.isEmpty() && (hash == null))
                || Iterables.tryFind(chunks, new Predicate<PointsChunkMeta>() {

            @Override
            public boolean apply(@Nullable PointsChunkMeta input) {
                return (input != null) && (input.getHash().equals(hash));
            }
        }).isPresent();
    }

    public boolean isLastHash(@Nullable final String hash) {
        // When chunks exist, only the last chunk's hash matches; with [a, b], isLastHash("b") is
        // true and isLastHash("a") is false.
        return (chunks.isEmpty() && (hash == null))
                || (chunks.size() > 0) && (chunks.get(chunks.size() - 1).getHash().equals(hash));
    }

    /**
     * Returns the hash after the given one, or the first hash when given null. With chunks [a, b],
     * null gives a, a gives b, and b gives null; an unknown hash throws IllegalArgumentException.
     */
    public String getNextHash(@Nullable final String hash) {
        int index;
        if (hash == null) {
            index = 0;
        } else {
            index = Iterables.indexOf(chunks, new Predicate<PointsChunkMeta>() {

                @Override
                public boolean apply(@Nullable PointsChunkMeta input) {
                    return (input != null) && (input.getHash().equals(hash));
                }
            });
            if (index < 0) {
                throw new IllegalArgumentException("Invalid hash has been provided.");
            }
            index++;
        }
        // For an empty track, a null hash yields index 0, which is already past the end, so the
        // result is null.
        return (index >= chunks.size()) ? null : chunks.get(index).getHash();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id, this.lastModified, this.name, this.chunks);
    }

    public boolean equals(final @Nullable Track obj) {
        return (this == obj)
                || ((obj != null)
                && (Objects.equal(this.id, obj.id))
                && (this.lastModified == obj.lastModified)
                && (Objects.equal(this.name, obj.name))
                && (Objects.equal(this.chunks, obj.chunks)));
    }

    /*
     * Compares the chunks of two tracks, ignoring the lastModified timestamp.
     *
     * Returns 0 if both tracks have the same chunks. Otherwise the first
     * differing chunk pair decides by priority; if one track has all the
     * chunks of the other plus more, that track ranks first (-1 if this one).
     */
    int compareChunks(final Track other) {
        // Swapping roles and negating the result makes the loop below always run over the longer
        // list, so indexing this track never goes past its end.
        if (this.chunks.size() < other.chunks.size()) {
            return -other.compareChunks(this);
        }
        for (int i = 0; i < this.chunks.size(); ++i) {
            // Here this track has more chunks and all earlier pairs matched, so this ranks first.
            // For [a, b, c] against [a, b] the result is -1; with the roles swapped it is 1,
            // through the negation above.
            if (i >= other.chunks.size()) {
                return -1;
            }

            final PointsChunkMeta thisChunk = this.chunks.get(i);
            final PointsChunkMeta otherChunk = other.chunks.get(i);
            // The first differing pair decides; for example, an earlier timestamp in this track's
            // chunk gives a negative result.
            final int comparison = thisChunk.comparePriority(otherChunk);
            if (comparison != 0) {
                return comparison;
            }
        }
        return 0;
    }

    /**
     * @return The track ranked first by {@link #compareChunks(Track)}, this one on a tie.
     */
    Track mergeChunks(final Track other) {
        return (compareChunks(other) <= 0) ? this : other;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Track && equals((Track) obj);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("lastModified", lastModified)
                .add("name", name)
                .add("chunks", chunks)
                .toString();
    }

    /**
     * The given list is kept rather than copied, so addChunks writes into the caller's list.
     */
    public static StateBuilder stateBuilder(final UUID id, final long lastModified, final List<PointsChunkMeta> chunks) {
        return new StateBuilder(id, lastModified, chunks);
    }

    public StateBuilder copy() {
        // Passing a fresh ArrayList lets addChunks on the copy grow the list without touching this
        // track's immutable list.
        return stateBuilder(id, lastModified, new ArrayList<>(chunks))
                .setName(name);
    }

    public static class StateBuilder extends CrdtElementState.Builder<Track, TrackState, StateBuilder> {

        private UUID id;
        private List<PointsChunkMeta> chunks;
        private long lastModified;
        @Nullable
        private String name;

        protected StateBuilder(final UUID id, final long lastModified, List<PointsChunkMeta> chunks) {
            this.id = Preconditions.checkNotNull(id);
            this.lastModified = lastModified;
            this.chunks = Preconditions.checkNotNull(chunks);
        }

        public StateBuilder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return self();
        }

        public StateBuilder setName(@Nullable final String name) {
            this.name = name;
            return self();
        }

        public StateBuilder addChunks(final PointsChunkMeta... chunks) {
            this.chunks.addAll(Arrays.asList(chunks));
            return self();
        }

        /**
         * Arrays.asList gives a fixed-size list, so a later addChunks on this builder throws
         * UnsupportedOperationException.
         */
        StateBuilder setChunks(final PointsChunkMeta... chunks) {
            this.chunks = Arrays.asList(chunks);
            return self();
        }

        StateBuilder setChunks(final List<PointsChunkMeta> chunks) {
            // The list is kept by reference, so a later addChunks works only if this list can
            // grow.
            this.chunks = chunks;
            return self();
        }

        @Override
        public TrackState build() {
            setValue(new Track(this));
            return new TrackState(this);
        }

        @Override
        protected StateBuilder self() {
            return this;
        }
    }
}
