/*
 * Describes a route as an optional destination plus optional attributes that hold the origin and
 * waypoints. RouteBuilder keeps the destination itself and forwards origin and waypoint calls to a
 * RouteAttributes.Builder it creates on first use. Building requires a destination or non-empty
 * attributes, and empty attributes are stored as null. The getters turn that null into a null
 * origin or an empty waypoint list, and copy turns a route back into a builder.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final Location destination;
    @Nullable
    private final RouteAttributes attributes;

    private Route(final RouteBuilder builder) {
        // Attributes count as empty when no attribute call was made, or when the origin is null
        // and no waypoints were added. Storing them as null lets a route built with an empty
        // waypoint list equal one built without any.
        final boolean attributesEmpty = (builder.attributes == null) || (builder.attributes.isEmpty());
        // A builder with no destination, no origin and no waypoints fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument((builder.destination != null) || (!attributesEmpty));
        this.destination = builder.destination;
        this.attributes = attributesEmpty ? null : builder.attributes.build();
    }

    /**
     * This constructor skips the builder's check, so it also accepts a null destination.
     */
    public Route(final Location destination) {
        this.destination = destination;
        this.attributes = null;
    }

    /**
     * Creates a route with no destination and no attributes, a state that the builder path would
     * reject.
     */
    public Route() {
        this.destination = null;
        this.attributes = null;
    }

    public static RouteBuilder routeBuilder() {
        return new RouteBuilder();
    }

    @Nullable
    public Location getDestination() {
        return destination;
    }

    @Nullable
    public Location getOrigin() {
        return attributes != null ? attributes.getOrigin() : null;
    }

    public ImmutableList<Location> getWaypoints() {
        return attributes != null ? attributes.getWaypoints() : ImmutableList.<Location>of();
    }

    /**
     * setOrigin and setWaypoints are always called, so the attributes builder is created even when
     * both are empty. build then collapses it back to null, so for a route with only a
     * destination, copy().build() equals the original.
     */
    public RouteBuilder copy() {
        return new RouteBuilder()
                .setDestination(getDestination())
                .setOrigin(getOrigin())
                .setWaypoints(getWaypoints());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.destination, this.attributes);
    }

    public boolean equals(final @Nullable Route obj) {
        return (obj == this)
                || ((obj != null)
                && (Objects.equal(this.destination, obj.destination))
                && (Objects.equal(this.attributes, obj.attributes)));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Route && equals((Route) obj);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("destination", destination)
                .add("attributes", attributes)
                .toString();
    }

    public static class RouteBuilder {

        @Nullable
        private Location destination;
        @Nullable
        private RouteAttributes.Builder attributes;

        public RouteBuilder setOrigin(@Nullable final Location origin) {
            initializeAttributesBuilder();
            this.attributes.setOrigin(origin);
            return self();
        }

        /**
         * Replaces any waypoints set earlier, whereas addWaypoints appends to them.
         */
        public RouteBuilder setWaypoints(final List<Location> waypoints) {
            Preconditions.checkNotNull(waypoints);
            initializeAttributesBuilder();
            this.attributes.setWaypoints(waypoints);
            return self();
        }

        public RouteBuilder addWaypoints(final Location... waypoints) {
            Preconditions.checkNotNull(waypoints);
            initializeAttributesBuilder();
            this.attributes.addWaypoints(waypoints);
            return self();
        }

        /**
         * The attributes builder is created on first use only, so origin and waypoint calls made
         * in any order accumulate in one builder.
         */
        private void initializeAttributesBuilder() {
            this.attributes = this.attributes != null ? this.attributes : RouteAttributes.routeAttributesBuilder();
        }

        public RouteBuilder setDestination(@Nullable final Location destination) {
            this.destination = destination;
            return self();
        }

        public Route build() {
            return new Route(this);
        }

        protected RouteBuilder self() {
            return this;
        }

    }
}
