/*
 * Describes a stored points chunk by its hash, point count and timestamp, without holding the
 * points themselves. Instances are value objects compared on all three fields. comparePriority
 * gives the total order that Track uses when ranking chunk lists.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PointsChunkMeta implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String hash;
    private final int size;
    private final long timestamp;

    public PointsChunkMeta(final String hash, final int size, final long timestamp) {
        // Size is checked before the hash, so a call with both a zero size and a null hash fails
        // with IllegalArgumentException.
        Preconditions.checkArgument(size > 0, "Chunk cannot be empty");
        Preconditions.checkNotNull(hash);
        this.hash = hash;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getHash() {
        return hash;
    }

    public int getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.size, this.hash, this.timestamp);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PointsChunkMeta && equals((PointsChunkMeta) object);
    }

    public boolean equals(final @Nullable PointsChunkMeta obj) {
        return (this == obj)
                || ((obj != null)
                && (this.size == obj.size)
                && (Objects.equal(this.hash, obj.hash))
                && (this.timestamp == obj.timestamp));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("size", size)
                .add("hash", hash)
                .add("timestamp", timestamp)
                .toString();
    }

    /**
     * Orders by timestamp first, then by hash as a string, then by size. For example, timestamps
     * 100 and 200 give a negative result whatever the hashes are, and equal timestamps fall
     * through to a lexicographic comparison of the hashes.
     */
    public int comparePriority(final PointsChunkMeta chunk) {
        return ComparisonChain.start()
                .compare(getTimestamp(), chunk.getTimestamp())
                .compare(getHash(), chunk.getHash())
                .compare(getSize(), chunk.getSize())
                .result();
    }

}
