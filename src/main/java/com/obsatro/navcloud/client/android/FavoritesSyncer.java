/*
 * Keeps the favorites set in step between the local event bus and the server session, on top of
 * CrdtSetSyncer. Local Favorites posted to the bus are cut down to a delta against the last server
 * update, then sent from the navcloud executor. Server feed changes go to the base class through
 * the feed listener. In correctEntity, entries marked for time correction are shifted by the gap
 * between server and device clocks. The constructor needs a sticky Favorites already on the bus,
 * and close resets that sticky value.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.android.util.MutableReference;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.FavoriteState;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FavoritesSyncer extends CrdtSetSyncer<Favorite, FavoriteState, Favorites> {

    FavoritesSyncer(
            final NavCloudClient client,
            final EventBus eventBus,
            final SingleThreadWithDequeExecutor executorService) {
        super(client, eventBus, executorService, Favorites.class);

        final Favorites eventBusContents = eventBus.getStickyEvent(Favorites.class);
        // If no sticky Favorites has been posted, construction fails with a NullPointerException.
        Preconditions.checkNotNull(eventBusContents);

        eventBusCrdtListener = new Object() {
            // EventBus finds and calls onEvent by reflection, so nothing in the code calls it
            // directly.
            @SuppressWarnings("unused")
            public void onEvent(final Favorites newValue) {
                onEntityFromEventBus(newValue);
            }
        };
        feedListener = new FeedListener.Base() {
            @Override
            public void onFavoritesChanged(final AuthenticatedSession session, final Favorites newEntity) {
                onEntityFromStreamer(session, newEntity);
            }
        };
    }

    /**
     * Whole seconds since the epoch; integer division drops the milliseconds. This value is
     * subtracted from the server timestamp in correctEntity.
     */
    protected long getDeviceTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    @Override
    protected Favorites setEntity(final Favorites newEntity) {
        final AuthenticatedSession session = getSessionFromEventBus();

        final Favorites returnedFavorites;
        // With no session the value is not sent, and the input comes back as if it had been
        // accepted.
        if (session == null) {
            getLogger().warn("SetEntity called on syncer without active session, "
                    + "ignoring value and returning an unmodified value");
            returnedFavorites = newEntity;
        } else {
            returnedFavorites = session.setFavorites(newEntity);
        }

        return returnedFavorites;
    }

    @Override
    protected CorrectionResult correctEntity(final Favorites originalFavorites) {
        // Time deviation correction:
        final MutableReference<Boolean> correctionNeeded = new MutableReference<>(false);

        // ImmutableSet.copyOf makes the lazy Collections2.transform view run right away, so
        // correctionNeeded is final before it is read below. The MutableReference exists because
        // the anonymous function cannot assign a captured local.
        final ImmutableSet<FavoriteState> correctedFavorites = ImmutableSet.copyOf(
                Collections2.transform(originalFavorites.getElements(),
                        new Function<FavoriteState, FavoriteState>() {
                            // The -1 sentinel means the server clock is fetched at most once per
                            // call, on the first marked entry. If no entry is marked, no request
                            // is made.
                            private long serverTimestamp = -1L;
                            private long deviceTimeDeviation;

                            @Override
                            @Nullable
                            public FavoriteState apply(final FavoriteState input) {
                                FavoriteState state = Preconditions.checkNotNull(input);
                                if (state.isTimeCorrectionNeeded()) {
                                    if (serverTimestamp == -1L) {
                                        serverTimestamp = getClient().retrieveServerTimestamp();
                                        deviceTimeDeviation = serverTimestamp - getDeviceTimestamp();
                                        correctionNeeded.setReference(true);
                                    }
                                    long creation = state.getValue().getCreation();
                                    // Example: server 1000, device 990, deviation 10. A timestamp
                                    // of 500 becomes 510. A creation of 0 or 520 is clamped to
                                    // 510, while 505 is kept, so creation never ends up after
                                    // lastModified.
                                    long timestamp = state.getTimestamp() + deviceTimeDeviation;
                                    if (creation == 0L || creation > timestamp) {
                                        creation = timestamp;
                                    }
                                    state = state.copy()
                                            .setLastModified(timestamp)
                                            .setCreation(creation)
                                            .setTimeCorrectionNeeded(false)
                                            .build();
                                }
                                return state;
                            }
                        }));

        final CorrectionResult result;
        if (correctionNeeded.getReference() != null && correctionNeeded.getReference()) {
            // The corrected states are merged into Favorites.ROOT to form a new value. That value
            // is posted with the last server update merged in, so the bus holds both.
            final Favorites correctedValue = Favorites.ROOT.merge(correctedFavorites);
            eventBus.postSticky(correctedValue.merge(updateHelper.getLastUpdate()));
            result = new CorrectionResult(true, correctedValue);
        } else {
            result = new CorrectionResult(false, originalFavorites);
        }

        return result;
    }

    @Override
    protected void onEntityFromEventBus(final Favorites entity) {
        // Take local device-side changes made to favorites and feed them back to the server.
        Preconditions.checkNotNull(entity);
        // The comparison and the network send run on the navcloud executor, not on the thread that
        // posted the event.
        getNavCloudExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Reduce update to the respective delta between local and update-based current values:
                Favorites differences = entity.diff(updateHelper.getLastUpdate());
                // If there is no local delta but the last update holds entries the local value
                // lacks, the server state is posted again so the bus catches up.
                if (differences.isEmpty()) {
                    // The local values contain nothing beyond the update-based current values.
                    if (updateHelper.getLastUpdate() != null && !updateHelper.getLastUpdate().diff(entity).isEmpty()) {
                        // The update-based current values is not synchronized with the local values
                        // -> do it now!
                        eventBus.postSticky(updateHelper.getLastUpdate());
                    }
                    getLogger().debug("Suppressing unnecessary entity update because the difference is none");
                    return;
                }

                // A null result from sendEntity means there is nothing to publish.
                final Favorites changeSet = sendEntity(differences);
                if (changeSet != null) {
                    postUpdate(changeSet);
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
        super.close();
        // After the base class shuts down, the sticky favorites are reset to Favorites.ROOT, the
        // same base correctEntity merges into.
        eventBus.postSticky(Favorites.ROOT);
    }
}
