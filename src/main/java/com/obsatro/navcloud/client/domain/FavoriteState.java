/*
 * Final CRDT state for a Favorite, created by Favorite.StateBuilder.build. The id and timestamp
 * are read from the wrapped favorite, and the timestamp is its last-modified time. copy returns a
 * builder that carries the favorite's fields and both flags, so editing it and calling build
 * yields a new state. compareTo orders states first by id, then by flags, time and content.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Ordering;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class FavoriteState extends CrdtElementState<Favorite, FavoriteState> {

    /**
     * Serialization UID
     */
    private static final long serialVersionUID = 1;

    /**
     * Must stay without an initializer. The super constructor sets this field through setValue,
     * and an initializer would run afterwards and reset it to null.
     */
    private Favorite favorite;

    FavoriteState(final CrdtElementState.Builder<Favorite, FavoriteState, Favorite.StateBuilder> builder) {
        super(builder.removed, builder.timeCorrectionNeeded, builder.value);
    }

    @Override
    public UUID getId() {
        return getValue().getId();
    }

    public long getTimestamp() {
        return getValue().getLastModified();
    }

    public boolean isHome() {
        return getValue().isHome();
    }

    public boolean isWork() {
        return getValue().isWork();
    }

    public Favorite.StateBuilder copy() {
        // Favorite.copy does not carry the two flags, so they are set here on the returned
        // builder.
        return getValue().copy().setRemoved(isRemoved()).setTimeCorrectionNeeded(isTimeCorrectionNeeded());
    }

    @Override
    void setValue(Favorite value) {
        this.favorite = value;
    }

    @Override
    public Favorite getValue() {
        return favorite;
    }

    @Deprecated
    public Favorite getFavorite() {
        return getValue();
    }

    @Override
    @SuppressWarnings("ObjectEquality")
    public int compareTo(@Nullable final FavoriteState obj) {
        final int result;

        // A null argument sorts before any state, so the result is 1.
        if (obj == null) {
            result = 1;
        } else {
            final Favorite f = obj.getValue();
            final Location thisLocation = getValue().getLocation();
            final Location objLocation = f.getLocation();

            // Fields are compared in this order until one differs. For the same id and flags, the
            // older lastModified sorts first, and at equal timestamps a removed state sorts before
            // a kept one. A null address compares as empty, and a null rank, icon or color sorts
            // first. Labels compare as sorted, comma-joined text, so {"b","a"} becomes "a,b".
            // Attributes take no part.
            result = ComparisonChain.start()
                    .compare(getValue().getId(), f.getId())
                    .compareFalseFirst(isTimeCorrectionNeeded(), obj.isTimeCorrectionNeeded())
                    .compare(getTimestamp(), obj.getTimestamp())
                    .compareTrueFirst(isRemoved(), obj.isRemoved())
                    .compare(getValue().getName(), f.getName())
                    .compare(thisLocation.getLatitudeE6(), objLocation.getLatitudeE6())
                    .compare(thisLocation.getLongitudeE6(), objLocation.getLongitudeE6())
                    .compare(thisLocation.getAddress() != null ? thisLocation.getAddress() : "",
                            objLocation.getAddress() != null ? objLocation.getAddress() : "")
                    .compareFalseFirst(getValue().isStarred(), f.isStarred())
                    .compare(getValue().getRank(), f.getRank(), Ordering.natural().nullsFirst())
                    .compare(getValue().getIcon(), f.getIcon(), Ordering.natural().nullsFirst())
                    .compare(getValue().getColor(), f.getColor(), Ordering.natural().nullsFirst())
                    .compare(Joiner.on(",").join(ImmutableSortedSet.copyOf(getValue().getLabels()).toArray()),
                            Joiner.on(",").join(ImmutableSortedSet.copyOf(f.getLabels()).toArray())
                    )
                    .compare(getValue().getCreation(), f.getCreation())
                    .result();
        }
        return result;
    }
}
