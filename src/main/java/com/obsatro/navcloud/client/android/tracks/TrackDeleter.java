/*
 * Deletes a batch of tracks from local storage with a single handler call, as a task whose action
 * type is DELETE and which cannot be cancelled. run maps each track state to its id and passes
 * every id to the handler's delete at once. It then logs the track names, but only when debug
 * logging is on. Failures are sorted into interrupts, unrecoverable task errors and runtime
 * exceptions, so the task loop can tell them apart.
 */
package com.obsatro.navcloud.client.android.tracks;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.obsatro.navcloud.client.android.UnrecoverableTaskException;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class TrackDeleter extends TrackRunnable {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(TrackDeleter.class);

    public TrackDeleter(final TrackSynchronizationHandler trackSynchronizationHandler,
                        final List<TrackState> trackStates) {
        super(trackSynchronizationHandler, trackStates);
    }

    @Override
    public void run() throws InterruptedException, UnrecoverableTaskException {
        try {

            // Iterables.transform returns a lazy view, so the ids are computed only when toArray
            // copies them into the array below; a null entry in the list yields a null id.
            final Iterable<UUID> ids = Iterables.transform(
                    trackStates,
                    new Function<TrackState, UUID>() {
                        @Override
                        @Nullable
                        public UUID apply(@Nullable final TrackState input) {
                            return input != null ? input.getId() : null;
                        }
                    });
            // All ids go to the handler in one varargs call, so three track states produce one
            // delete call with a three-element array.
            trackSynchronizationHandler.delete(Iterables.toArray(ids, UUID.class));
            // The names are built only inside this check, so the transform and join cost nothing
            // when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                final Iterable<String> trackNames = Iterables.transform(
                        trackStates,
                        new Function<TrackState, String>() {
                            @Override
                            @Nullable
                            public String apply(@Nullable final TrackState input) {
                                // A null entry or a track without a name is shown as unnamed, so
                                // the joined text keeps one slot per track, e.g. a,unnamed,c.
                                return input != null && input.getValue().getName() != null ?
                                        input.getValue().getName() :
                                        "unnamed";
                            }
                        });

                LOGGER.debug("Track Flow: Tracks {} have been deleted successfully!", Joiner.on(',').join(trackNames));
            }
        } catch (final Exception e) {
            LOGGER.debug("Unable to delete tracks due to: ", e);
            // Only a handler exception marked non-recoverable becomes UnrecoverableTaskException;
            // an InterruptedException from delete is rethrown as is, and any other checked
            // exception is wrapped in RuntimeException below.
            if (e instanceof InterruptedException) {
                throw (InterruptedException) e;
            }
            if (e instanceof TrackSynchronizationHandler.TrackSynchronizationHandlerException &&
                    !((TrackSynchronizationHandler.TrackSynchronizationHandlerException) e).isRecoverable()) {
                throw new UnrecoverableTaskException(e);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancel() {
        // Only a warning is logged: no flag is set and run has no cancellation check, so a running
        // delete goes on to the end.
        LOGGER.warn("Track delete operation is non-cancellable.");
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DELETE;
    }

    @Override
    public TrackDeleter reset() {
        // The new deleter shares the same handler and the same list object; the list is not
        // copied.
        return new TrackDeleter(trackSynchronizationHandler, trackStates);
    }
}
