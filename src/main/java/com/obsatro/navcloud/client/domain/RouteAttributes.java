/*
 * Holds a route's optional origin and an immutable waypoint list, built through a mutable Builder.
 * The builder copies any list it is given and appends varargs waypoints. build turns the collected
 * list into an ImmutableList, and copy seeds a new builder from an existing instance. isEmpty
 * tells callers whether anything was set before building.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RouteAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final Location origin;
    private final ImmutableList<Location> waypoints;

    private RouteAttributes(final Builder builder) {
        this.origin = builder.origin;
        // ImmutableList.copyOf takes a snapshot, so later builder changes do not reach this
        // instance; it throws NullPointerException if any waypoint is null.
        this.waypoints = ImmutableList.copyOf(builder.waypoints);
    }

    private RouteAttributes() {
        this.origin = null;
        this.waypoints = ImmutableList.<Location>of();
    }

    public static Builder routeAttributesBuilder() {
        return new Builder();
    }

    @Nullable
    public Location getOrigin() {
        return origin;
    }

    public ImmutableList<Location> getWaypoints() {
        return waypoints;
    }

    /**
     * The new builder copies the waypoint list, so edits made through it leave this instance
     * unchanged.
     */
    public Builder copy() {
        return new Builder()
                .setOrigin(origin)
                .setWaypoints(waypoints);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.origin, this.waypoints);
    }

    public boolean equals(final @Nullable RouteAttributes obj) {
        return (obj == this)
                || ((obj != null)
                && (Objects.equal(this.origin, obj.origin))
                && (Objects.equal(this.waypoints, obj.waypoints)));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof RouteAttributes && equals((RouteAttributes) obj);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("origin", origin)
                .add("waypoints", waypoints)
                .toString();
    }

    public static class Builder {

        @Nullable
        private Location origin = null;
        private List<Location> waypoints = Lists.newArrayList();

        protected Builder() {
        }

        public Builder setOrigin(@Nullable final Location origin) {
            this.origin = origin;
            return self();
        }

        public Builder setWaypoints(final List<Location> waypoints) {
            Preconditions.checkNotNull(waypoints);
            // Copying separates the builder from the caller's list; a null list has already failed
            // with NullPointerException one line above.
            this.waypoints = Lists.newArrayList(waypoints);
            return self();
        }

        public Builder addWaypoints(final Location... waypoints) {
            // Appends after any existing waypoints; a null array fails inside Arrays.asList with
            // NullPointerException.
            this.waypoints.addAll(Arrays.asList(waypoints));
            return self();
        }

        public RouteAttributes build() {
            return new RouteAttributes(this);
        }

        public boolean isEmpty() {
            // True only when the origin is null and the waypoint list is empty; Route uses this to
            // store no attributes at all.
            return (origin == null) && (waypoints.isEmpty());
        }

        private Builder self() {
            return this;
        }

    }
}
