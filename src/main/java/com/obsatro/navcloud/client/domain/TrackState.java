package com.obsatro.navcloud.client.domain;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The state of a track, in particular the track itself and the time of the
 * last change (to the content it holds). Can be compared to another instance for ordering.
 */
@ParametersAreNonnullByDefault
public class TrackState extends CrdtElementState<Track, TrackState> {

    private static final long serialVersionUID = 1L;

    private Track track;

    @Override
    public Track getValue() {
        return track;
    }

    /**
     * @return the last modified timestamp (at the whole track level) of this track state
     */
    public long getTimestamp() {

        // Needs a value to be set; the timestamp is read from the track on every call.
        return getValue().getLastModified();
    }

    @Override
    void setValue(Track value) {
        this.track = value;
    }

    TrackState(CrdtElementState.Builder<Track, TrackState, Track.StateBuilder> builderBase) {
        super(builderBase.removed, builderBase.timeCorrectionNeeded, builderBase.value);
    }

    /**
     * Merges two instances by merging their tracks, returning a new instance with the merged chunks.
     * @param other the instance to merge
     * @return the merged instance
     */
    public TrackState merge(TrackState other) {

        // On a tie (result 0) this instance wins. The dominant instance supplies everything except
        // the chunks, e.g. the removed and time-correction flags.
        final TrackState dominantInstance = compareTo(other) >= 0 ? this : other;
        // The chunks come from merging both tracks, whichever instance dominates.
        return dominantInstance.copy()
                .setChunks(getValue().mergeChunks(other.getValue()).getChunks())
                .build();
    }

    /**
     * Compares two instances in this order:
     * <ol>
     *     <li>ID</li>
     *     <li>timeCorrectionNeeded property</li>
     *     <li>last modified timestamp</li>
     *     <li>removed property</li>
     *     <li>name (null names first)</li>
     *     <li>chunks</li>
     * </ol>
     */
    @Override
    public int compareTo(@Nullable TrackState other) {

        // Null sorts below every instance.
        if (other == null)
            return 1;

        final Track otherValue = other.getValue();

        // Earlier keys decide first. compareFalseFirst makes an instance needing time correction
        // compare greater. compareTrueFirst makes a removed instance compare lower, so in merge a
        // non-removed state dominates when the earlier keys are equal.
        final ComparisonChain base = ComparisonChain
                .start()
                .compare(getId(), other.getId())
                .compareFalseFirst(isTimeCorrectionNeeded(), other.isTimeCorrectionNeeded())
                .compare(getTimestamp(), other.getTimestamp())
                .compareTrueFirst(isRemoved(), other.isRemoved())
                .compare(getValue().getName(), otherValue.getName(), Ordering.natural().nullsFirst());

        final int baseResult = base.result();
        if (baseResult == 0) {
            // Chunks decide only when every earlier key is equal.
            return getValue().compareChunks(otherValue);
        } else {
            return baseResult;
        }
    }

    @Override
    public UUID getId() {
        return getValue().getId();
    }

    /**
     * @return a new {@link com.obsatro.navcloud.client.domain.Track.StateBuilder StateBuilder} prepopulated
     * from this track state
     */
    public Track.StateBuilder copy() {

        // Copies the removed and time-correction flags from this state onto the builder, so a
        // state built from it keeps them.
        return getValue().copy()
                .setRemoved(isRemoved())
                .setTimeCorrectionNeeded(isTimeCorrectionNeeded());
    }
}
