/*
 * Collects route waypoints and routing settings through chained setters, then produces the query
 * parameter map for a routing request and the colon-joined waypoint string. When build receives a
 * RouteOptionsModel, travel mode, route type, thrill intensities and truck or van parameters come
 * from it; with null, the builder's own travel mode is used instead. The points setters swap in a
 * new synchronized list rather than clearing the old one. canBuildRoutePlan reports whether at
 * least two non-null points are present.
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RoutingQueryBuilder {
    private static final String TAG = RoutingQueryBuilder.class.getSimpleName();

    public static final TravelMode DEFAULT_TRAVEL_MODE = TravelMode.CAR;
    public static final ComputeTravelTime DEFAULT_COMPUTE_TRAVEL_TIME = ComputeTravelTime.NONE;
    private static final String PARAM_KEY_TRAVEL_MODE = "travelMode";
    private static final String PARAM_KEY_COMPUTE_TRAVEL_TIME_FOR = "computeTravelTimeFor";
    private static final String PARAM_KEY_TRAFFIC = "traffic";
    private static final String PARAM_KEY_DEPART_AT = "departAt";
    private static final String PARAM_KEY_ALTERNATIVES = "maxAlternatives";
    private static final String PARAM_KEY_AVOID = "avoid";
    private static final String PARAM_KEY_ROUTE_TYPE = "routeType";
    private static final String PARAM_KEY_WINDINGNESS = "windingness";
    private static final String PARAM_KEY_HILLINESS = "hilliness";
    private static final String PARAM_KEY_ARRIVE_AT = "arriveAt";
    private static final String PARAM_POINTS_JOINER = ":";

    /**
     * One formatter per builder, and SimpleDateFormat is not thread-safe. It writes local time in
     * the default time zone with no offset.
     */
    private final SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH':'mm':'ss");

    /**
     * Single calls on this synchronized wrapper are locked, but iterating over it still needs an
     * explicit lock on the list.
     */
    private List<GorWayPoint> points = Collections.synchronizedList(new ArrayList<>());
    private TravelMode travelMode = DEFAULT_TRAVEL_MODE;
    private ComputeTravelTime computeTravelTime = DEFAULT_COMPUTE_TRAVEL_TIME;
    private boolean traffic = true;
    /**
     * When both are set, build uses departAt and ignores arriveAt.
     */
    private Date departAt = null, arriveAt = null;
    /**
     * Zero means build leaves out the maxAlternatives parameter.
     */
    private int alternatives = 0;

    private RoutingQueryBuilder() {
    }

    public static RoutingQueryBuilder createBuilder() {
        return new RoutingQueryBuilder();
    }

    /**
     * Returns count of points with hardPoint flag set to true.
     *
     * @return count of points with hardPoint flag.
     */
    public int getNumberOfHardPoints() {
        int hardPointCount = 0;
        // Locks the list itself because looping over a synchronized list is not atomic.
        synchronized (points) {
            for (GorWayPoint point : points) {
                if (point.isHard()) {
                    hardPointCount++;
                }
            }
        }
        return hardPointCount;
    }

    public int getNumberOfPoints() {
        return points.size();
    }

    public List<GorWayPoint> getPoints() {
        // Returns the live list rather than a copy. A later points call swaps in a new list, so a
        // reference held from here stops reflecting the builder.
        return points;
    }

    public RoutingQueryBuilder points(List<GorWayPoint> wayPoints) {
        // A new list is created, so a list handed out earlier by getPoints is not changed. addAll
        // throws NullPointerException on a null argument.
        points = Collections.synchronizedList(new ArrayList<>());
        points.addAll(wayPoints);
        return this;
    }

    public RoutingQueryBuilder points(MADCoordinates... coordinates) {
        // Presized to the number of coordinates; fillPoints converts each one with
        // GorWayPoint.fromCoordinates.
        points = Collections.synchronizedList(new ArrayList<GorWayPoint>(coordinates.length));
        return fillPoints(coordinates);
    }

    public RoutingQueryBuilder wayPoints(List<GorWayPoint> wayPoints) {
        return points(wayPoints);
    }

    private RoutingQueryBuilder fillPoints(MADCoordinates... coordinates) {
        for (MADCoordinates coordinatesElement : coordinates) {
            GorWayPoint point = GorWayPoint.fromCoordinates(coordinatesElement);
            points.add(point);
        }
        return this;
    }

    public MADCoordinates getRoutePointCoordinates(int index) {
        // Throws IndexOutOfBoundsException for an index outside the current list.
        return points.get(index).getCoordinates();
    }

    public RoutingQueryBuilder travelMode(TravelMode travelMode) {
        this.travelMode = travelMode;
        return this;
    }

    public RoutingQueryBuilder computeTravelTime(ComputeTravelTime travelTidme) {
        computeTravelTime = travelTidme;
        return this;
    }

    public RoutingQueryBuilder traffic(boolean useTrafficInformation) {
        traffic = useTrafficInformation;
        return this;
    }

    public RoutingQueryBuilder departAt(Date departureDate) {
        departAt = departureDate;
        return this;
    }

    public RoutingQueryBuilder arriveAt(Date arrivalDate) {
        arriveAt = arrivalDate;
        return this;
    }

    public int getAlternatives() {
        return alternatives;
    }

    public RoutingQueryBuilder alternatives(int count) {
        alternatives = count;
        return this;
    }

    public String getWayPointsForPlanning(RouteOptionsModel option) {
        // The closing point back to the start is appended only for round trips that are also
        // thrill routes; a null option never appends it.
        boolean appendNotPlanedPoint = option != null && option.isRoundTripEnabled() && option.isThrill();
        return getFormattedWayPoints(points, appendNotPlanedPoint);
    }

    public Map<String, Object> build(RouteOptionsModel routeOption) {
        Map<String, Object> params = new HashMap<>();

        String depart = null;
        String arrive = null;

        // Exactly one time parameter ends up in the map: departAt if set, otherwise arriveAt,
        // otherwise departAt with "now".
        if (departAt != null) {
            depart = mSimpleFormat.format(departAt);
        } else if (arriveAt != null) {
            arrive = mSimpleFormat.format(arriveAt);
        } else {
            depart = "now";
        }

        if (routeOption != null) {
            // In this branch the builder's travelMode field is not used; the option's travel mode
            // wins. computeTravelTime goes in as the enum, whose toString gives "none" or "all".
            params.put(PARAM_KEY_TRAVEL_MODE, getTravelMode(routeOption));
            params.put(PARAM_KEY_COMPUTE_TRAVEL_TIME_FOR, computeTravelTime);
            params.put(PARAM_KEY_ROUTE_TYPE, getRouteTypeForModel(routeOption));
            if (routeOption.isThrill()) {
                // Windingness and hilliness go into the map only for thrill routes.
                params.put(PARAM_KEY_WINDINGNESS, routeOption.getWindingnessIntensity());
                params.put(PARAM_KEY_HILLINESS, routeOption.getHillinessIntensity());
            }
            if (routeOption.isTruck() && routeOption.getTruckRouteModel() != null) {
                // The truck and van maps are merged after the common keys, so any key of theirs
                // with the same name overwrites an earlier entry.
                params.putAll(routeOption.getTruckRouteModel().getQueryParameters());
            }
            if (routeOption.isCamper() && routeOption.getVanRouteModel() != null) {
                params.putAll(routeOption.getVanRouteModel().getQueryParameters());
            }
        } else {
            params.put(PARAM_KEY_TRAVEL_MODE, travelMode.nameLowerCase());
            params.put(PARAM_KEY_COMPUTE_TRAVEL_TIME_FOR, computeTravelTime);
        }

        // When arrive is null, depart was set in the branch above, either to the formatted date or
        // to "now".
        if (arrive == null) {
            params.put(PARAM_KEY_DEPART_AT, depart);
        } else {
            params.put(PARAM_KEY_ARRIVE_AT, arrive);
        }

        if (alternatives != 0) {
            // Thrill routes never get maxAlternatives. For example, alternatives 2 with a fastest
            // option adds maxAlternatives=2.
            if (routeOption == null || !routeOption.isThrill()) {
                params.put(PARAM_KEY_ALTERNATIVES, alternatives);
            }
        }
        return params;
    }

    static String getFormattedWayPoints(List<GorWayPoint> points, boolean appendNotPlanedPoint) {
        int pointCount = points.size();
        StringBuilder builder = new StringBuilder(pointCount * 10); // estimate needed capacity: 10 chars per point
        for (int i = 0; i < pointCount; i++) {
            // Null entries are skipped but still count in pointCount, so the first and last
            // indices keep their end-point role.
            if (points.get(i) != null) {
                GorWayPoint point = points.get(i);
                // Only the first and last positions are passed true. With three points, only the
                // middle one is encoded with false.
                boolean isEndPoint = i == 0 || i == pointCount - 1;
                builder.append(point.getEncodedLatLong(isEndPoint));
                if (i < pointCount - 1) {
                    builder.append(PARAM_POINTS_JOINER);
                }
            }
        }
        // For a thrill round trip, the first point is appended again as an end point, e.g. A:B:C
        // becomes A:B:C:A. Nothing is added when the first point already equals the last.
        if (appendNotPlanedPoint && pointCount > 0) {
            final GorWayPoint firstPoint = points.get(0);
            final GorWayPoint lastPoint = points.get(pointCount - 1);
            if (firstPoint != null) {
                if (!firstPoint.equals(lastPoint)) {
                    builder.append(RoutingQueryBuilder.PARAM_POINTS_JOINER);
                    builder.append(firstPoint.getEncodedLatLong(true));
                }
            }
        }
        return builder.toString();
    }

    private String getTravelMode(RouteOptionsModel routeOption) {
        // build always passes a non-null option, so the CAR fallback matters only to other
        // callers.
        TravelMode mode = (routeOption != null) ? routeOption.getTravelMode() : TravelMode.CAR;
        return mode.nameLowerCase();
    }

    private String getRouteTypeForModel(RouteOptionsModel routeOption) {
        String routeType = null;
        // Flags are checked in a fixed order (fastest, shortest, thrill, eco, exact). The first
        // one that is true wins.
        if (routeOption.isFastest()) {
            routeType = RouteType.FASTEST.nameToLowerCase();
        } else if (routeOption.isShortest()) {
            routeType = RouteType.SHORTEST.nameToLowerCase();
        } else if (routeOption.isThrill()) {
            routeType = RouteType.THRILLING.nameToLowerCase();
        } else if (routeOption.isEco()) {
            routeType = RouteType.ECO.nameToLowerCase();
        } else if (routeOption.isExact()) {
            routeType = RouteType.EXACT.nameToLowerCase();
        }

        if (routeType == null) {
            // With no flag set, the route type falls back to fastest.
            routeType = RouteType.FASTEST.nameToLowerCase();
        }

        return routeType;
    }

    private void checkRoutePlanConditions() {
        // Throws NullPointerException or IllegalArgumentException; canBuildRoutePlan turns either
        // one into false.
        Preconditions.checkNotNull(points);
        // For example, a list holding one point fails here.
        Preconditions.checkArgument(points.size() >= 2, "You need to provide at least two coordinates");

        for (int i = 0; i < points.size(); i++) {
            Preconditions.checkNotNull(points.get(i),
                    "All points in the route must be not null, point null found at array position: " + i);
        }
    }

    /**
     * This method will return true if there are all necessary and correctly set
     * parameters to generate route plan url
     *
     * @return true if url route plan can be created
     */
    public boolean canBuildRoutePlan() {
        try {
            checkRoutePlanConditions();
            return true;
        } catch (NullPointerException | IllegalArgumentException ex) {
            return false;
        }
    }

    public enum ComputeTravelTime {
        NONE,
        ALL;

        @Override
        public String toString() {
            // Lower-cases the name, so the computeTravelTimeFor value in build renders as "none"
            // or "all".
            return super.toString().toLowerCase();
        }
    }

    public enum Avoid {
        /**
         * Each constant carries its parameter spelling, which getValue returns.
         */
        TOLL_ROADS("tollRoads"),
        FERRIES("ferries"),
        UNPAVED_ROADS("unpavedRoads"),
        CARPOOLS("carpools"),
        ALREADY_USED_ROADS("alreadyUsedRoads"),
        TUNNELS("tunnels"),
        MOTORWAYS("motorways");

        private final String text;

        Avoid(String text) {
            this.text = text;
        }

        public String getValue() {
            return text;
        }
    }
}
