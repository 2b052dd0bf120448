/*
 * Abstract base for a state that wraps one entity value together with a removed flag and a
 * time-correction flag. Subclasses store the value themselves through setValue, which the
 * constructor calls. Their builders fill the protected Builder fields before build creates the
 * state. Equality and hashing cover the value and both flags, and equality also needs the same
 * runtime class.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base entity for CRDT entities.
 */
@ParametersAreNonnullByDefault
public abstract class CrdtElementState<Entity, EntityState extends CrdtElementState<Entity, EntityState>>
        implements Serializable, Comparable<EntityState>, WithId {

    private final boolean removed;

    /**
     * Transient, so it is not serialized and reads back as false after deserialization.
     */
    private final transient boolean timeCorrectionNeeded;

    public boolean isRemoved() {
        return removed;
    }

    public boolean isTimeCorrectionNeeded() {
        return timeCorrectionNeeded;
    }

    protected CrdtElementState(boolean removed, boolean timeCorrectionNeeded, Entity value) {
        this.removed = removed;
        this.timeCorrectionNeeded = timeCorrectionNeeded;
        // Runs the subclass override before the subclass's own field initializers, so the subclass
        // field that holds the value must have no initializer, or it would be reset.
        setValue(value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getValue(), isRemoved(), isTimeCorrectionNeeded());
    }

    private boolean equalsInternal(@Nullable EntityState state) {
        return this == state || (state != null
                && Objects.equal(getValue(), state.getValue())
                && isRemoved() == state.isRemoved()
                && isTimeCorrectionNeeded() == state.isTimeCorrectionNeeded());
    }

    public abstract Entity getValue();

    abstract void setValue(Entity value);

    /**
     * A state never equals an instance of a different subclass, even when the value and flags
     * match.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        //noinspection ObjectEquality
        return this == other
                || (other != null && getClass() == other.getClass() && equalsInternal((EntityState) other));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("value", getValue())
                .add("removed", isRemoved())
                .add("timeCorrectionNeeded", isTimeCorrectionNeeded())
                .toString();
    }


    /**
     * Self-typed builder: ESB is the concrete builder, returned by self() so that chained setters
     * keep the subclass type.
     */
    public static abstract class Builder<E, ES extends CrdtElementState<E, ES>, ESB extends Builder<E, ES, ESB>> {

        protected boolean removed;
        protected boolean timeCorrectionNeeded;

        protected E value;

        Builder() {
        }

        public ESB setRemoved(boolean removed) {
            this.removed = removed;
            return self();
        }

        public ESB setTimeCorrectionNeeded(boolean timeCorrectionNeeded) {
            this.timeCorrectionNeeded = timeCorrectionNeeded;
            return self();
        }

        public ESB setValue(E value) {
            this.value = value;
            return self();
        }

        public abstract ES build();

        protected abstract ESB self();
    }
}
