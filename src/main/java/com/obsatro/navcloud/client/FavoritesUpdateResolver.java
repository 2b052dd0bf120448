/*
 * Builds a change set for a single favorite and writes it through the authenticated session, for
 * plain favorites and for the home and work slots. Each change copies the given favorite, marks it
 * as home or work when needed, sets its removed flag and stamps a last-modified time. It is then
 * merged into Favorites.ROOT and sent with session.setFavorites. For home and work, if the server
 * answers with a different set that holds a home or work element, the change is sent once more,
 * stamped from that saved element.
 */
package com.obsatro.navcloud.client;

import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.FavoriteState;
import com.obsatro.navcloud.client.domain.Location;

import java.util.UUID;

class FavoritesUpdateResolver {

    private final AuthenticatedSession session;

    private final NavCloudClient client;

    FavoritesUpdateResolver(final AuthenticatedSession session, final NavCloudClient client) {
        this.session = session;
        this.client = client;
    }

    Favorites updateFavorite(final Favorite favorite) {
        Favorites favoritesToBeUpdated = getModifiedFavorites(favorite, getFavoriteTimestamp(favorite), FavoriteType.DEFAULT, false);

        return session.setFavorites(favoritesToBeUpdated);
    }

    Favorites deleteFavorite(final Favorite favorite) {
        Favorites favoritesToBeUpdated = getModifiedFavorites(favorite, getFavoriteTimestamp(favorite), FavoriteType.DEFAULT, true);

        return session.setFavorites(favoritesToBeUpdated);
    }

    Favorites updateHome(final Favorite favorite) {
        return updateHome(favorite, false);
    }

    Favorites deleteHome() {
        // A placeholder with a random id and zero coordinates stands in for the home entry, and
        // updateHome then marks it as home and removed.
        final Favorite favorite = Favorite.stateBuilder(UUID.randomUUID(), "deletedHome", 0L, 0L, new Location(0, 0)).build().getValue();

        return updateHome(favorite, true);
    }

    Favorites updateWork(final Favorite favorite) {
        return updateWork(favorite, false);
    }

    Favorites deleteWork() {
        final Favorite favorite = Favorite.stateBuilder(UUID.randomUUID(), "deletedWork", 0L, 0L, new Location(0, 0)).build().getValue();

        return updateWork(favorite, true);
    }

    // When the server answers with a different home favorite, the update is sent again
    // using the timestamp of the favorite the server returned.
    private Favorites updateHome(final Favorite favorite, boolean remove) {
        Favorites favoritesToBeUpdated = getModifiedFavorites(favorite, getFavoriteTimestamp(favorite), FavoriteType.HOME, remove);
        Favorites savedFavorites = session.setFavorites(favoritesToBeUpdated);
        // If the server echoes the same set, or its reply has no home element, the locally built
        // set is returned instead of the server's reply.
        if (savedFavorites.equals(favoritesToBeUpdated) || savedFavorites.getHomeElement() == null) {
            return favoritesToBeUpdated;
        }

        Favorite savedHome = savedFavorites.getHomeElement().getValue();

        return setAndReturnWinner(favorite, savedHome, FavoriteType.HOME, remove);
    }

    // Same as updateHome, for the work favorite.
    private Favorites updateWork(final Favorite favorite, boolean remove) {
        Favorites favoritesToBeUpdated = getModifiedFavorites(favorite, getFavoriteTimestamp(favorite), FavoriteType.WORK, remove);
        Favorites savedFavorites = session.setFavorites(favoritesToBeUpdated);
        if (savedFavorites.equals(favoritesToBeUpdated) || savedFavorites.getWorkElement() == null) {
            return favoritesToBeUpdated;
        }

        Favorite savedWork = savedFavorites.getWorkElement().getValue();

        return setAndReturnWinner(favorite, savedWork, FavoriteType.WORK, remove);
    }

    private Favorites setAndReturnWinner(Favorite favorite, Favorite savedFavorite, FavoriteType favoriteType, boolean remove) {
        // Only the timestamp is taken from savedFavorite, and the content stays the caller's
        // favorite. For example, a saved home with last-modified 100 makes the retry stamped at
        // least 101.
        Favorites favoritesToBeUpdated = getModifiedFavorites(favorite, getFavoriteTimestamp(savedFavorite), favoriteType, remove);
        return session.setFavorites(favoritesToBeUpdated);
    }

    private Favorites getModifiedFavorites(Favorite favorite, long lastModified, FavoriteType favoriteType, boolean remove) {
        Favorite.StateBuilder updatedFavoriteBuilder = favorite.copy();

        switch (favoriteType) {
            case HOME:
                updatedFavoriteBuilder.setHome();
                break;
            case WORK:
                updatedFavoriteBuilder.setWork();
                break;
            default:
                // do nothing
        }

        @SuppressWarnings("boxing")
        FavoriteState updatedFavorite = updatedFavoriteBuilder.setLastModified(lastModified).setRemoved(remove).build();

        // The sent set is Favorites.ROOT merged with this single state, not the user's current
        // favorites.
        return Favorites.ROOT.merge(updatedFavorite);
    }

    private long getFavoriteTimestamp(final Favorite favorite) {
        // If the server time is 500 and the favorite was last modified at 700, the stamp is 701.
        // If the server time is 900, the stamp is 900.
        return Math.max(client.retrieveServerTimestamp(), (favorite.getLastModified() + 1));
    }

    private enum FavoriteType {
        DEFAULT, HOME, WORK
    };
}
