/*
 * An immutable device record holding id, name, last-modified time and optional string attributes.
 * Construction goes through DeviceBuilder, whose setters are unchecked until build calls the
 * constructor. The constructor then validates the id and name. copy returns a builder pre-filled
 * from an existing device for edits.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Device {

    /**
     * The id must pass verifyDeviceId and the name must be non-null; otherwise construction
     * throws.
     */
    Device(final String id, final String name, final long lastModified, @Nullable final Map<String, String> attributes) {
        this.id = verifyDeviceId(id);
        this.name = Preconditions.checkNotNull(name);
        this.lastModified = lastModified;
        // Null attributes stay null. Otherwise they are copied into an ImmutableMap, which rejects
        // null keys or values.
        this.attributes = attributes == null ? null : ImmutableMap.copyOf(attributes);
    }

    public static DeviceBuilder builder(final String id, final String name, final long lastModified) {
        return new DeviceBuilder(id, name, lastModified);
    }

    /**
     * Fields are assigned without checks; invalid ids or null names surface only in build.
     */
    static public class DeviceBuilder {

        protected DeviceBuilder(final String id, final String name, final long lastModified) {
            this.id = id;
            this.name = name;
            this.lastModified = lastModified;
        }

        public DeviceBuilder setId(final String id) {
            this.id = id;
            return self();
        }

        public DeviceBuilder setName(final String name) {
            this.name = name;
            return self();
        }

        public DeviceBuilder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return self();
        }

        public DeviceBuilder setAttributes(@Nullable final Map<String, String> attributes) {
            this.attributes = attributes;
            return self();
        }

        public Device build() {
            return new Device(id, name, lastModified, attributes);
        }

        /**
         * Setters return self(), so a subclass can override it to keep fluent chains typed to
         * itself.
         */
        protected DeviceBuilder self() {
            return this;
        }

        private String id;

        private String name;

        private long lastModified;

        @Nullable
        private Map<String, String> attributes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Nullable
    public ImmutableMap<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Returns a builder, not a Device, so a copy can be changed before build.
     */
    public DeviceBuilder copy() {
        return new DeviceBuilder(id, name, lastModified).setAttributes(attributes);
    }

    /**
     * Uses the same four fields as equals, so equal devices hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id, name, lastModified, attributes);
    }

    /**
     * Typed overload also used by equals(Object). Attributes compare by map equality and
     * lastModified by value.
     */
    public boolean equals(final @Nullable Device other) {
        return other == this || (other != null && 
                Objects.equal(id, other.id) &&
                Objects.equal(name, other.name) &&
                lastModified == other.lastModified &&
                Objects.equal(attributes, other.attributes));
    }

    @Override
    public boolean equals(final Object other) {
        // Also false for null, since instanceof is false for null.
        return other instanceof Device && equals((Device) other);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("name", name)
            .add("lastModified", lastModified)
            .add("attributes", attributes)
            .toString();
    }

    /**
     * Rules: non-null, no leading underscore, at most 512 characters. A 513-character id throws
     * IllegalArgumentException. DeviceInfo uses the same check.
     */
    static String verifyDeviceId(final String id) {
        Preconditions.checkNotNull(id);
        Preconditions.checkArgument(!id.startsWith("_"), "Device identifier shouldn't start with _, current: " + id);
        Preconditions.checkArgument(id.length() <= MAX_LENGTH_DEVICE_ID, "Device identifier is more than " + 
                MAX_LENGTH_DEVICE_ID + " characters: " + id);
        return id;
    }

    private static final int MAX_LENGTH_DEVICE_ID = 512;

    private final String id;
    private final String name;
    private final long lastModified;
    private final ImmutableMap<String, String> attributes;
}
