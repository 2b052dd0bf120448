/*
 * Base for track sync tasks, holding the storage handler and the track states that subclasses act
 * on. By default track tasks never merge, return no task without the current item, and retry the
 * current item by rebuilding the whole task through reset.
 */
package com.obsatro.navcloud.client.android.tracks;

import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.domain.TrackState;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Track Runnable abstract class.
 */
@ParametersAreNonnullByDefault
public abstract class TrackRunnable implements RunnableTask<TrackRunnable> {

    protected final TrackSynchronizationHandler trackSynchronizationHandler;

    /**
     * Kept as given, not copied; the reset methods shown pass this same list object on to the new
     * task.
     */
    protected final List<TrackState> trackStates;

    public TrackRunnable(final TrackSynchronizationHandler trackSynchronizationHandler,
                         final List<TrackState> trackStates) {
        this.trackSynchronizationHandler = trackSynchronizationHandler;
        this.trackStates = trackStates;
    }

    @Override
    public boolean canBeMerged(RunnableTask task) {
        return false;
    }

    @Override
    @Nullable
    public TrackRunnable recreateWithoutCurrentItem() {
        return null;
    }

    @Override
    @Nullable
    public TrackRunnable recreateForCurrentItem() {
        return reset();
    }
}
