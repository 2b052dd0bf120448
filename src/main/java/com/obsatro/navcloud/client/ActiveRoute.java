/*
 * An immutable snapshot of the user's active route, built on NavCloudEntity with the Route as its
 * value, plus a reading of elapsed time taken when the snapshot was made. Each change returns a
 * new instance: withRouteData swaps the route, withTimestamp and correctTimestamp replace the
 * timestamp, and makeNonLocal clears the local flag. The stored elapsed-time reading lets
 * correctTimestamp move the timestamp back by the time that has passed since creation. ROOT is the
 * initial empty state, and isInitial tests against it.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.obsatro.navcloud.client.domain.Location;
import com.obsatro.navcloud.client.domain.NavCloudEntity;
import com.obsatro.navcloud.client.domain.Route;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ActiveRoute extends NavCloudEntity<Route> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marks an instance that has no elapsed-time reading, as with routes parsed from JSON.
     * correctTimestamp returns such an instance unchanged.
     */
    public static final long NO_ELAPSED_TIME = Long.MIN_VALUE;

    public static final String ENTITY_TYPE = "active_route";

    /**
     * Starting point: an empty Route at epoch millisecond 0, with no elapsed-time reading and a
     * null tag. isInitial compares against its route and timestamp.
     */
    public static final ActiveRoute ROOT = new ActiveRoute(new Route(), new Date(0), NO_ELAPSED_TIME, null);

    /**
     * The new timestamp is this one plus 1 ms, so the result is always strictly newer than the
     * route it replaces. The elapsed time is read now and the tag is kept.
     */
    public ActiveRoute withRouteData(final Route route) {
        return new ActiveRoute(route, new Date(getTimeStamp()
                .getTime() + 1), getSystemCurrentElapsedTime(), getTag());
    }

    /**
     * Reads the clock from whatever provider ElapsedTimeProviderHolder holds at call time, so a
     * test can swap the provider.
     */
    long getSystemCurrentElapsedTime() {
        return ElapsedTimeProviderHolder.getProvider().getElapsedTime();
    }

    /*
     *  The approximation works as follows:
     *      estimated timestamp = given timestamp - (elapsed time since the route was created),
     *      but never earlier than our own timestamp
     */
    public ActiveRoute correctTimestamp(final long timestamp) {
        ActiveRoute rtn = this;
        if (getElapsedTimeAtCreation() != NO_ELAPSED_TIME) {
            // Example: created at elapsed 1000, now elapsed 5000, given timestamp 20000 gives
            // 20000 - 4000 = 16000.
            long approximateTimestamp = timestamp - (getSystemCurrentElapsedTime() - getElapsedTimeAtCreation());
            // Continuing the example, if this route's own timestamp is 17000, the result is 17000
            // and not 16000.
            approximateTimestamp = Math.max(approximateTimestamp, getTimeStamp().getTime());
            // The elapsed-time reading from creation is kept, so correcting the result again uses
            // the same origin.
            rtn = new ActiveRoute(getRouteData(), new Date(approximateTimestamp), getElapsedTimeAtCreation(), getTag());  
        }

        return rtn;
    }

    public ActiveRoute withTimestamp(final long timestamp) {
        return new ActiveRoute(getRouteData(), new Date(timestamp), getElapsedTimeAtCreation(), getTag());
    }

    /**
     * Same data, tag and timestamp, but local is false. The package-private constructor always
     * passes true, so this is the only way to get false.
     */
    ActiveRoute makeNonLocal() {
        return new ActiveRoute(getRouteData(), getTimeStamp(), getElapsedTimeAtCreation(), getTag(), false);
    }

    ActiveRoute(final Route value, final Date timestamp, 
            final long elapsedTimeAtCreation, final @Nullable String tag) {
        super(value, timestamp, tag, true);
        this.elapsedTimeAtCreation = elapsedTimeAtCreation;
    }

    private ActiveRoute(final Route value, final Date timestamp, final long elapsedTimeAtCreation, 
            final @Nullable String tag, final boolean isLocal) {
        super(value, timestamp, tag, isLocal);
        this.elapsedTimeAtCreation = elapsedTimeAtCreation;
    }

    /**
     * Adds destination, origin and waypoints after the parent's text, each in its PII-safe form,
     * and closes with ']'. Null locations and an empty waypoint list are left out.
     */
    @Override
    public StringBuilder toPiiSafeStringBuilder() {
        StringBuilder builder = super.toPiiSafeStringBuilder();


        Location destination = getValue().getDestination();
        if (destination != null) {
            builder.append("destination: ");
            builder.append(destination.toPiiSafeString());
        }

        Location origin = getValue().getOrigin();
        if (origin != null) {
            builder.append(", origin: ");
            builder.append(origin.toPiiSafeString());
        }

        List<Location> waypoints = getValue().getWaypoints();
        if (!waypoints.isEmpty()) {
            builder.append(", waypoints: ");

            // Lists.transform gives a lazy view, so the function runs only when append calls the
            // list's toString.
            List<String> pii = Lists.transform(waypoints, new Function<Location, String>() {
                @Override
                public @Nullable String apply(final @Nullable Location input) {
                    // A null waypoint prints as an empty string inside the list brackets.
                    return (input == null) ? "" : input.toPiiSafeString();
                }
            });

            builder.append(pii);
        }

        return builder.append(']');
    }

    public Route getRouteData() {
        return getValue();
    }

    public long getElapsedTimeAtCreation() {
        return elapsedTimeAtCreation;
    }

    /**
     * Only route data and timestamp are compared; tag, local flag and elapsed-time reading are
     * ignored.
     */
    public boolean isInitial() {
        return ROOT.getRouteData().equals(getRouteData()) && ROOT.getTimeStamp().equals(getTimeStamp());
    }

    private final long elapsedTimeAtCreation;
}
