/*
 * Immutable saved place with an id, a non-empty name, a location, creation and last-modified
 * times, a star flag, labels, an optional rank, icon and color, and string attributes. New
 * instances come only from StateBuilder, whose build wraps the new Favorite in a FavoriteState.
 * copy goes the other way and seeds a builder from an existing Favorite for editing. Two fixed ids
 * mark the home and work favorites. Equality, hashing and toString cover every field.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.json.JsonNotEmptyString;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Favorite implements Serializable {

    /**
     * Serialization UID
     */
    private static final long serialVersionUID = 1;

    /**
     * A favorite counts as home or work only by holding one of these ids, which the builder sets
     * through setHome or setWork.
     */
    private static final UUID HOME_ID = UUID.fromString("403a9039-7f58-474a-bbdc-06e7b5f526db");
    private static final UUID WORK_ID = UUID.fromString("36c52bf1-764f-4301-8b0e-b469b0c9e537");

    private final UUID id;

    /**
     * Name of the favorite (not empty)
     */
    @JsonNotEmptyString
    private final String name;

    private final Location location;

    private final long lastModified;

    private final long creation;

    private final boolean starred;

    private final Set<String> labels;

    private final Integer rank;

    private final String icon;

    private final String color;

    private final Map<String, String> attributes;

    /**
     * Labels and attributes are copied into Guava immutable collections, so later changes to the
     * builder's collections do not reach this object. A null label, attribute key or attribute
     * value makes this throw NullPointerException.
     */
    protected Favorite(final StateBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.location = builder.location;
        this.lastModified = builder.lastModified;
        this.creation = builder.creation;
        this.starred = builder.starred;
        this.labels = ImmutableSet.copyOf(builder.labels);
        this.rank = builder.rank;
        this.icon = builder.icon;
        this.color = builder.color;
        this.attributes = ImmutableMap.copyOf(builder.attributes);

    }

    /**
     * Single entry point for new favorites. The StateBuilder constructor requires a non-null id
     * and location and a non-empty name.
     */
    public static StateBuilder stateBuilder(
            final UUID id,
            final String name,
            final long creation,
            final long lastModification,
            final Location location) {
        return new StateBuilder(id, name, creation, lastModification, location);
    }

    public UUID getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public long getCreation() {
        return creation;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isStarred() {
        return starred;
    }

    /**
     * True only when the id equals HOME_ID, whatever the name is.
     */
    public boolean isHome() {
        return id.equals(HOME_ID);
    }

    public boolean isWork() {
        return id.equals(WORK_ID);
    }

    public Set<String> getLabels() {
        return labels;
    }

    @Nullable
    public Integer getRank() {
        return rank;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof Favorite) && equals((Favorite) obj);
    }

    @Override
    public int hashCode() {
        // Uses the same eleven fields as equals(Favorite), which keeps hashCode consistent with
        // equality.
        return Objects.hashCode(id, name, location, icon, creation, lastModified, color, labels, rank, starred, attributes);
    }

    /**
     * Public overload: calling it directly with a Favorite skips the instanceof check, and null
     * gives false. Label sets are compared by content, not by order.
     */
    public boolean equals(final Favorite favorite) {
        return this == favorite || (favorite != null
                && Objects.equal(id, favorite.id)
                && Objects.equal(name, favorite.name)
                && Objects.equal(location, favorite.location)
                && Objects.equal(icon, favorite.icon)
                && Objects.equal(creation, favorite.creation)
                && Objects.equal(lastModified, favorite.lastModified)
                && Objects.equal(color, favorite.color)
                && Objects.equal(labels, favorite.labels)
                && Objects.equal(rank, favorite.rank)
                && Objects.equal(starred, favorite.starred)
                && Objects.equal(attributes, favorite.attributes));
    }

    @Override
    public String toString() {
        // omitNullValues drops rank, icon and color when they are unset; the address appears
        // through Location's own toString.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("location", location)
                .add("creation", creation)
                .add("lastModified", lastModified)
                .add("icon", icon)
                .add("color", color)
                .add("rank", rank)
                .add("starred", starred)
                .add("labels", labels)
                .add("attributes", attributes)
                .omitNullValues()
                .toString();
    }

    /**
     * Returns a builder seeded with every field. The location is rebuilt from its latitude,
     * longitude and address, and labels and attributes are passed as mutable copies.
     */
    public StateBuilder copy() {
        // The new Location passes the Coordinates range checks again. The mutable copies let
        // addLabel and addAttribute change the builder without touching this favorite.
        return stateBuilder(id, name, creation, lastModified, new Location(location.getLatitudeE6(), location.getLongitudeE6(), location.getAddress()))
                .setIcon(icon)
                .setColor(color)
                .setRank(rank)
                .setStarred(starred)
                .setLabels(new HashSet<>(labels))
                .setAttributes(new HashMap<>(attributes));
    }

    /**
     * Mutable builder that starts with empty mutable label and attribute collections and with
     * rank, icon and color set to null.
     */
    public static class StateBuilder extends CrdtElementState.Builder<Favorite, FavoriteState, StateBuilder> {

        private UUID id;
        private String name;
        private long creation;
        private long lastModified;
        private Location location;
        private boolean starred;
        private Set<String> labels = new HashSet<>();
        @Nullable
        private Integer rank;
        @Nullable
        private String icon;
        @Nullable
        private String color;
        private Map<String, String> attributes = new HashMap<>();

        protected StateBuilder(
                final UUID id,
                final String name,
                final long creation,
                final long lastModified,
                final Location location) {
            // A null or empty name throws IllegalArgumentException; a null id or location throws
            // NullPointerException.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
            this.id = Preconditions.checkNotNull(id);
            this.name = name;
            this.creation = creation;
            this.lastModified = lastModified;
            this.location = Preconditions.checkNotNull(location);
        }

        public StateBuilder setName(final String name) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
            this.name = name;
            return self();
        }

        public StateBuilder setLocation(Location location) {
            this.location = Preconditions.checkNotNull(location);
            return self();
        }

        public StateBuilder setCreation(final long creation) {
            this.creation = creation;
            return self();
        }

        public StateBuilder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return self();
        }

        public StateBuilder setStarred(final boolean starred) {
            this.starred = starred;
            return self();
        }

        /**
         * The set is kept by reference, not copied. Later addLabel calls therefore change the
         * caller's set and need it to be modifiable.
         */
        public StateBuilder setLabels(final Set<String> labels) {
            this.labels = labels;
            return self();
        }

        /**
         * Null is accepted and leaves the rank unset; setIcon and setColor behave the same way.
         */
        public StateBuilder setRank(final Integer rank) {
            this.rank = rank;
            return self();
        }

        public StateBuilder setIcon(final String icon) {
            this.icon = icon;
            return self();
        }

        public StateBuilder setColor(final String color) {
            this.color = color;
            return self();
        }

        /**
         * Like setLabels, the map is stored by reference, and addAttribute later mutates it.
         */
        public StateBuilder setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
            return self();
        }

        public StateBuilder addLabel(final String label) {
            labels.add(label);
            return self();
        }

        public StateBuilder addAttribute(final String key, final String value) {
            attributes.put(key, value);
            return self();
        }

        /**
         * Replaces the id given at construction with HOME_ID. setWork does the same with WORK_ID,
         * and whichever is called last wins.
         */
        public StateBuilder setHome() {
            id = HOME_ID;
            return self();
        }

        public StateBuilder setWork() {
            id = WORK_ID;
            return self();
        }

        @Override
        public FavoriteState build() {
            // The Favorite must be stored in the builder's value field first, because the
            // FavoriteState constructor reads builder.value. The removed and time-correction flags
            // come from the inherited setters and default to false.
            setValue(new Favorite(this));
            return new FavoriteState(this);
        }

        @Override
        protected StateBuilder self() {
            return this;
        }
    }
}
