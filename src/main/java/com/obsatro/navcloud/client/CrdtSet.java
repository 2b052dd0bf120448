/*
 * A set of element states that merges like a CRDT and is stored as an immutable NavCloudEntity
 * value. merge takes the union of two states' elements, groups them by element id and reduces each
 * group to one state through converge, which by default keeps the greatest by natural ordering.
 * diff and getValues build on merge and on each element's removed flag. Subclasses supply the copy
 * methods that construct their own concrete type.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.obsatro.navcloud.client.domain.CrdtElementState;
import com.obsatro.navcloud.client.domain.NavCloudEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public abstract class CrdtSet<
    Entity, 
    EntityState extends CrdtElementState<Entity, EntityState>, 
    Crdt extends CrdtSet<Entity, EntityState, Crdt>> extends 
    NavCloudEntity<Set<EntityState>> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * merge and diff build their results with this overload, so the subclass decides the local
     * flag.
     */
    protected abstract Crdt copy(Set<EntityState> elements, Date timeStamp, String tag);

    protected abstract Crdt copy(Set<EntityState> elements, Date timeStamp, String tag, boolean isLocal);
    
    /**
     * Used when merge or diff get null input, so the result matches this set.
     */
    protected abstract Crdt copy();

    protected CrdtSet(final Set<EntityState> elements, final Date timeStamp, 
            final @Nullable String tag, boolean isLocal) {
        // The elements are copied into an ImmutableSet, so later changes to the caller's set do
        // not affect this entity.
        super(ImmutableSet.copyOf(elements), timeStamp, tag, isLocal);
    }

    public Set<EntityState> getElements() {
        return getValue();
    }

    /**
     * A null varargs array returns a copy. Listing null elements fails in ImmutableSet.copyOf.
     */
    public Crdt merge(@Nullable final EntityState... elements) {
        return (elements == null) ? 
                copy() : merge(ImmutableSet.copyOf(elements));
    }

    public Crdt merge(@Nullable final Crdt that) {
        return (that == null) ? 
                copy() : merge(that.getElements());
    }

    /**
     * Picks the winner for one id by EntityState's compareTo. Ties go to whichever maximum
     * Collections.max meets first. Subclasses may override to merge differently.
     */
    protected EntityState converge(final Collection<EntityState> elementValues) {
        return Collections.max(elementValues);
    }
        
    /**
     * The result keeps this set's timestamp and tag, not the other set's.
     */
    public Crdt merge(@Nullable final Set<EntityState> elements) {
        if (elements == null) {
            return copy();
        }
        // Group the states of both sets by element id; ids present more than once are converged
        Map<UUID, Collection<EntityState>> groupedById = 
                Multimaps.index(Sets.union(getElements(), elements), new Function<EntityState, UUID>() {
                    @Override
                    public UUID apply(final EntityState input) {
                        return Preconditions.checkNotNull(input).getId();
                    }
                }).asMap();

        return copy(ImmutableSet.copyOf(Maps.transformEntries(groupedById, 
                new Maps.EntryTransformer<UUID, Collection<EntityState>, EntityState>() {
                    @Override
                    public EntityState transformEntry(final UUID key, final Collection<EntityState> value) {
                        Collection<EntityState> collection = Preconditions.checkNotNull(value);
                        // Example: this has {A1}, the other has {A2, B1}; A becomes [A1, A2] and
                        // converges to the greater, while B1 passes through unchanged.
                        return collection.size() > 1 ? converge(collection) : collection.iterator().next();
                    }
                }
                ).values()), getTimeStamp(), getTag());
    }

    /**
     * Keeps what this set would change in the other set: merged states the other set lacks.
     * Example: this {A2}, that {A1, B1} merges to {A2, B1}; removing that's states leaves {A2}.
     */
    public Crdt diff(@Nullable final Crdt that) {
        return that == null ? copy() :
            copy(Sets.difference(merge(that).getElements(), that.getElements()), 
                    getTimeStamp(), getTag());
    }

    public boolean isEmpty() {
        return getElements().isEmpty();
    }

    /**
     * Removed states are skipped, so deleted entries stay in getElements but not here.
     */
    public Set<Entity> getValues() {
        ImmutableSet.Builder<Entity> builder = ImmutableSet.builder();

        for (EntityState element : getElements()) {
            if (!element.isRemoved()) {
                builder.add(element.getValue());
            }
        }

        return builder.build();
    }

   /**
    * Same contents with local set to false, through the four-argument copy.
    */
   Crdt makeNonLocal() {
        return copy(getElements(), getTimeStamp(), getTag(), false);
    }
}
