/*
 * Syncs the Tracks collection through the CRDT set syncer base, which gets the client, event bus,
 * executor and entity class. Tracks pushed by the streaming feed are passed to the base through
 * onEntityFromStreamer. On close the base shuts down first, then Tracks.ROOT is posted as a sticky
 * event.
 */
package com.obsatro.navcloud.client.android;

import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.Tracks;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackState;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TracksSyncer extends CrdtSetSyncer<Track, TrackState, Tracks> {
    
    /* protected */ TracksSyncer(final NavCloudClient client, final EventBus eventBus,
                                 final SingleThreadWithDequeExecutor singleThreadWithDequeExecutor) {
        super(client, eventBus, singleThreadWithDequeExecutor, Tracks.class);
        // Overrides only onTracksChanged. Other feed callbacks keep the FeedListener.Base
        // behaviour.
        this.feedListener = new FeedListener.Base() {

            @Override
            public void onTracksChanged(final AuthenticatedSession session, final Tracks tracks) {
                onEntityFromStreamer(session, tracks);
            }
        };
    }

    @Override
    protected Tracks setEntity(final Tracks current) {
        // Returns null for every input.
        return null;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Posted after super.close(). Because it is sticky, subscribers that register later can
        // still get it.
        eventBus.postSticky(Tracks.ROOT);
    }
}
