package com.obsatro.navcloud.client;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A callback object for subscribed feeds.
 */
@ParametersAreNonnullByDefault
public interface FeedListener {

    /**
     * This method is called whenever the {@link ActiveRoute} is modified by the current authenticated user.
     *
     * @param session     The session associated with the feed
     * @param activeRoute The new {@link ActiveRoute}
     */
    void onActiveRouteChanged(AuthenticatedSession session, ActiveRoute activeRoute);

    /**
     * This method is called whenever the {@link Favorites} object is modified by the current authenticated user.
     *
     * @param session   The session associated with the feed
     * @param favorites The new favorites
     */
    void onFavoritesChanged(AuthenticatedSession session, Favorites favorites);

    /**
     * This is a callback to notify that the current feed has been cancelled
     *
     * @param session   The session associated with the feed
     */
    void onFeedCancelled(AuthenticatedSession session);

    /**
     * This method is called whenever the {@link POIs} is modified by the current authenticated user.
     *
     * @param session The session associated with the feed
     * @param pois    The new POIs
     */
    void onPOIsChanged(AuthenticatedSession session, POIs pois);

    /**
     * This method is called whenever the {@link Tracks} is modified by the current authenticated user.
     *
     * @param session The session associated with the feed
     * @param tracks  The new tracks
     */
    void onTracksChanged(AuthenticatedSession session, Tracks tracks);

    /**
     * Empty implementation of every callback; extend it and override only the events needed.
     */
    class Base implements FeedListener {

        /**
         * Because the constructor is protected, code outside the package can create one only
         * through a subclass, such as an anonymous class. Adding a method to FeedListener also
         * needs a no-op here, so subclasses keep compiling.
         */
        protected Base() {}

        @Override
        public void onActiveRouteChanged(AuthenticatedSession session, ActiveRoute activeRoute) { /* do nothing  by default*/}

        @Override
        public void onFavoritesChanged(AuthenticatedSession session, Favorites favorites) {/* do nothing  by default*/}

        @Override
        public void onFeedCancelled(AuthenticatedSession session) {/* do nothing  by default*/}

        @Override
        public void onPOIsChanged(AuthenticatedSession session, POIs pois) {/* do nothing  by default*/}

        @Override
        public void onTracksChanged(AuthenticatedSession session, Tracks tracks) {/* do nothing  by default*/}

    }

}
