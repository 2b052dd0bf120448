/*
 * Groups a non-empty list of track points with a hash that identifies them; the hash is either
 * supplied or computed from the points by calculateHash. The list and varargs constructors derive
 * the hash and then chain to the two-argument constructor, which copies the list. getPoints
 * returns a fresh copy, so callers cannot change the chunk's own list.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PointsChunk {

    private final String hash;
    private final List<TrackPoint> points;

    /**
     * The given hash is stored as is and is not checked against the points.
     */
    public PointsChunk(final String hash, final List<TrackPoint> trackPoints) {
        this.hash = Preconditions.checkNotNull(hash);
        // The copy is made before the emptiness check, and later changes to the caller's list do
        // not reach the chunk.
        this.points = new ArrayList<>(Preconditions.checkNotNull(trackPoints));
        Preconditions.checkArgument(!trackPoints.isEmpty(), "Chunk cannot be empty");
    }

    public PointsChunk(final List<TrackPoint> trackPoints) {
        // For an empty list calculateHash fails first, so the "Chunk cannot be empty" message does
        // not appear on this path.
        this(calculateHash(Preconditions.checkNotNull(trackPoints)), trackPoints);
    }

    public PointsChunk(final TrackPoint... trackPoints) {
        this(Arrays.asList(trackPoints));
    }

    public String getHash() {
        return hash;
    }

    public List<TrackPoint> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Points are hashed in list order, so the same points in another order give another hash.
     */
    public static String calculateHash(final List<TrackPoint> trackPoints) {
        Preconditions.checkNotNull(trackPoints);
        Preconditions.checkArgument(trackPoints.size() > 0);
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");

            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final DataOutputStream data = new DataOutputStream(output);

            // Each point adds latitude and longitude as 4-byte big-endian ints. It then adds
            // altitude as an int and timestamp as an 8-byte long, each only when present, so a
            // point with both contributes 20 bytes.
            for (final TrackPoint point : trackPoints) {
                data.writeInt(point.getCoordinates().getLatitudeE6());
                data.writeInt(point.getCoordinates().getLongitudeE6());
                if (point.getAltitude() != null) {
                    data.writeInt(point.getAltitude());
                }
                if (point.getTimestamp() != null) {
                    data.writeLong(point.getTimestamp());
                }
            }
            data.close();
            final byte[] bytes = output.toByteArray();
            final byte[] digestMd5 = digest.digest(bytes);
            // The 16-byte MD5 digest becomes 32 lowercase hex characters; Locale.US keeps the
            // lowercasing independent of the default locale.
            return BaseEncoding.base16().encode(digestMd5).toLowerCase(Locale.US);
        } catch (NoSuchAlgorithmException noe) {
            // NoSuchAlgorithmException not expected to happen
            throw new IllegalStateException(noe);
        } catch (IOException ioe) {
            // IOException is requested by DataOutputStream
            throw new IllegalStateException(ioe);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.hash, this.points);
    }

    public boolean equals(@Nullable final PointsChunk obj) {
        return (this == obj)
                || ((obj != null)
                && (Objects.equal(this.hash, obj.hash))
                && (Objects.equal(this.points, obj.points)));
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PointsChunk && equals((PointsChunk) object);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hash", hash)
                .add("pointsSize", points.size())
                .toString();
    }
}
