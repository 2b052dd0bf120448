package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base NavCloud entity
 *
 * @param <T> Value type
 */
@ParametersAreNonnullByDefault
public class NavCloudEntity<T> implements Serializable {

    /*
     * An identifier that describes the version of this class
     */
    private static final long serialVersionUID = 1L;

    /**
     * Tag of the value
     */
    @Nullable
    private final String tag;


    /**
     * Time stamp of the entity
     */
    private final Date timeStamp;

    /**
     * Entity value
     */
    private final T value;

    /**
     * Not part of equals or hashCode, so a local and a non-local entity with the same value, tag
     * and timestamp are equal.
     */
    private final boolean isLocal;


    /**
     * Entity time stamp
     *
     * @return Entity time stamp
     */
    public Date getTimeStamp() {
        // A copy is returned, and the constructor also stores a copy, so callers cannot change the
        // stored time stamp.
        return (Date) timeStamp.clone();
    }

    /**
     * Entity value
     *
     * @return Value
     */
    public T getValue() {
        return value;
    }

    /**
     * Default constructor
     *
     * @param value       Value
     * @param timeStamp   Time stamp
     * @param tag         Version tag of the value
     * @param isLocal     Whether the value is local
     */
    protected NavCloudEntity(final T value, final Date timeStamp, @Nullable final String tag, final boolean isLocal) {
        // Value and time stamp are required and throw NullPointerException when null; only the tag
        // may be null.
        Preconditions.checkNotNull(value);
        Preconditions.checkNotNull(timeStamp);
        this.tag = tag;
        this.timeStamp = (Date) timeStamp.clone();
        this.value = value;
        this.isLocal = isLocal;
    }

    /**
     * Tag of the value
     *
     * @return Tag
     */
    @Nullable
    public String getTag() {
        return tag;
    }

    /**
     * Whether or not this value is local
     *
     * @return <code>true</code> local, <code>false</code> non local
     */
    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value, tag, timeStamp);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        return (obj instanceof NavCloudEntity) && equals((NavCloudEntity<?>) obj);
    }


    protected boolean equals(@Nullable final NavCloudEntity<?> obj) {
        // The tag is compared with null-safe equality, so two entities that both lack a tag can
        // still be equal.
        return obj != null && Objects.equal(tag, obj.getTag())
                && Objects.equal(timeStamp, obj.getTimeStamp())
                && Objects.equal(value, obj.getValue());
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timeStamp", timeStamp.getTime())
                .add("tag", tag)
                .add("value", value)
                .toString();
    }

    /**
     * Returns an open builder with only the class name and timestamp, such as "NavCloudEntity,
     * timestamp: 1000, [". The value is left out, and the caller appends the rest and closes the
     * bracket.
     */
    public StringBuilder toPiiSafeStringBuilder() {
        return new StringBuilder()
                .append(this.getClass().getSimpleName())
                .append(", timestamp: ").append(timeStamp.getTime())
                .append(", [");
    }
}
