/*
 * The user's favorites as a CrdtSet of FavoriteState, where each state wraps a Favorite and a
 * removed flag. It provides the copy methods merge and diff need. It offers lookups for the home
 * and work entries, either among live values or among all stored states, and a PII-safe dump of
 * each state.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.FavoriteState;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Favorites extends
        CrdtSet<Favorite, FavoriteState, Favorites> {

    /**
     * Package-private constructor that always marks the set local.
     */
    Favorites(final Set<FavoriteState> elements, final Date timeStamp, @Nullable final String tag) {
        super(elements, timeStamp, tag, true);
    }

    protected Favorites(final Set<FavoriteState> elements, final Date timeStamp, @Nullable final String tag,
            final boolean isLocal) {
        super(ImmutableSet.copyOf(elements), timeStamp, tag, isLocal);
    }

    @Override
    protected Favorites copy(final Set<FavoriteState> elements, final Date timeStamp, @Nullable final String tag,
            final boolean isLocal) {
        // Elements are copied again here and again in the CrdtSet constructor, so a mutable input
        // set cannot leak in.
        return new Favorites(ImmutableSet.copyOf(elements), timeStamp, tag, isLocal);
    }

    @Override
    protected Favorites copy(final Set<FavoriteState> elements, final Date timeStamp, @Nullable final String tag) {
        // merge and diff call this overload, so their results are always local, whatever this
        // set's flag.
        return new Favorites(ImmutableSet.copyOf(elements), timeStamp, tag, true);
    }

    @Override
    protected Favorites copy() {
        // Unlike the overload above, keeps this set's local flag.
        return new Favorites(getElements(), getTimeStamp(), getTag(), isLocal());
    }

    /**
     * Same as getValues: the live favorites, without removed ones.
     */
    @Deprecated
    public Set<Favorite> getFavorites() {
        return getValues();
    }

    /**
     * Returns the first live favorite marked home in set iteration order, or null when there is
     * none. A removed home is skipped.
     */
    public @Nullable Favorite getHome() {
        Iterator<Favorite> iterator = getValues().iterator();
        Favorite result = null;
        while (result == null && iterator.hasNext()) {
            Favorite favorite = iterator.next();

            if (favorite.isHome()) {
                result = favorite;
            }
        }
        return result;
    }


    /**
     * Same search as getHome, for the work flag.
     */
    public @Nullable Favorite getWork() {
        Iterator<Favorite> iterator = getValues().iterator();
        Favorite result = null;
        while (result == null && iterator.hasNext()) {
            Favorite favorite = iterator.next();
            if (favorite.isWork()) {
                result = favorite;
            }
        }

        return result;
    }

    /**
     * Searches all states, removed ones included, so this can return a tombstoned home that
     * getHome would skip.
     */
    public @Nullable FavoriteState getHomeElement() {

        Iterator<FavoriteState> iterator = getElements().iterator();
        FavoriteState result = null;
        while (result == null && iterator.hasNext()) {

            FavoriteState favoriteState = iterator.next();
            if (favoriteState.isHome()) {
                result = favoriteState;
            }
        }

        return result;
    }

    /**
     * Same as getHomeElement, for the work flag, and also includes removed states.
     */
    public @Nullable FavoriteState getWorkElement() {
        Iterator<FavoriteState> iterator = getElements().iterator();
        FavoriteState result = null;
        while (result == null && iterator.hasNext()) {

            FavoriteState favoriteState = iterator.next();
            if (favoriteState.isWork()) {
                result = favoriteState;
            }
        }

        return result;
    }

    /**
     * For each state, writes its flags and then the Favorite's fields, with the location through
     * toPiiSafeString and the other fields as they are. Then closes with ']'.
     */
    @Override
    public StringBuilder toPiiSafeStringBuilder() {
        StringBuilder builder = super.toPiiSafeStringBuilder();

        for (FavoriteState favoriteState : getValue()) {
            Favorite f = favoriteState.getValue();

            builder.append("removed:");
            builder.append(favoriteState.isRemoved());
            builder.append(", timeCorrectionNeeded: ");
            builder.append(favoriteState.isTimeCorrectionNeeded());
            builder.append(", ");

            builder.append("Favorite={ ");
            builder.append("id: ");
            builder.append(f.getId());
            builder.append(", location: ");
            builder.append(f.getLocation().toPiiSafeString());
            builder.append(", creation: ");
            builder.append(f.getCreation());
            builder.append(", lastModified: ");
            builder.append(f.getLastModified());
            builder.append(", icon: ");
            builder.append(f.getIcon());
            builder.append(", color: ");
            builder.append(f.getColor());
            builder.append(", rank: ");
            builder.append(f.getRank());
            builder.append(", starred: ");
            builder.append(f.isStarred());
            builder.append('}');
        }

        return builder.append(']');
    }

    public static final String ENTITY_TYPE = "favorites";

    private static final long serialVersionUID = 1L;

    private static final Set<FavoriteState> ROOT_ELEMENTS = ImmutableSet.of();

    /**
     * Empty starting set at epoch 0 with a null tag; the three-argument constructor makes it
     * local.
     */
    public static final Favorites ROOT = new Favorites(ROOT_ELEMENTS, new Date(0), null);

}
