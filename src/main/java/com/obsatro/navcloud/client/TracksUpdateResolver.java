/*
 * Applies renames and deletions to tracks by building new TrackState versions and handing them to
 * session.setTracks. Each change copies the track through Track.StateBuilder, stamps it with a
 * last-modified time later than both its old value and the server clock, and wraps it in a Tracks
 * merged from ROOT. renameTracks looks up each id among the session's current tracks, merges all
 * renamed states into one Tracks, and sends them only if every id was found.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obsatro.navcloud.client.domain.Track;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class TracksUpdateResolver {
    private final NavCloudSession session;
    private final NavCloudClient client;

    TracksUpdateResolver(final NavCloudSession session, final NavCloudClient client) {
        this.session = session;
        this.client = client;
    }

    Tracks renameTracks(final Map<UUID, String> namesById) {
        final Map<UUID, TrackState>
                tracksById = Maps.uniqueIndex(session.getTracks().getElements(), new Function<TrackState, UUID>() {
            @Override
            public
            @Nullable
            UUID apply(final TrackState trackState) {
                return trackState.getId();
            }
        });

        Tracks answer = Tracks.ROOT;
        final Set<UUID> notFoundTracks = Sets.newHashSet();
        for (final Map.Entry<UUID, String> entry : namesById.entrySet()) {
            final TrackState trackState = tracksById.get(entry.getKey());
            // Missing ids are collected rather than failing on the first, so the exception lists
            // them all and nothing reaches the session.
            if (trackState == null) {
                notFoundTracks.add(entry.getKey());
            } else {
                final long newTimeStamp = getTrackTimestamp(trackState.getValue());
                // A rename passes removed=false, so the new state is marked not removed.
                final Tracks tracks = getModifiedTracks(trackState.getValue(), newTimeStamp, false, entry.getValue());
                answer = answer.merge(tracks);
            }
        }

        if (!notFoundTracks.isEmpty()) {
            throw new IllegalArgumentException("No tracks found with the IDs: " + notFoundTracks.toString());
        }

        return session.setTracks(answer);
    }

    Tracks deleteTrack(final Track track) {
        // The caller's track is used as given, not looked up; the name is kept (null newName) and
        // only the removed flag and timestamp change.
        final long newTimeStamp = getTrackTimestamp(track);
        return session.setTracks(getModifiedTracks(track, newTimeStamp, true, null));
    }

    private Tracks getModifiedTracks(final Track track, final long newTimeStamp, final boolean removed,
            @Nullable final String newName) {
        final Track.StateBuilder editor = track.copy();

        if (newName != null) {
            editor.setName(newName);
        }

        final TrackState newState = editor.setLastModified(newTimeStamp).setRemoved(removed).build();
        return Tracks.ROOT.merge(newState);
    }

    private long getTrackTimestamp(final Track track) {
        // The new timestamp must be later than the track's last modification, even if the server time is behind it.
        return Math.max(client.retrieveServerTimestamp(), track.getLastModified() + 1);
    }
}
