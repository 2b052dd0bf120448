package com.obsatro.mydrive.trafficviewer.model;

import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Segment;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helper class that converts the data received from Go Online Routing Api to Domain Model data.
 */
@ParametersAreNonnullByDefault
public final class DataMapper {

    /**
     * A null or empty itinerary list is rejected with IllegalArgumentException. Each itinerary is
     * then given its flattened path and added in response order, so one itinerary without segments
     * aborts the whole conversion.
     */
    public static RoutePlan convertToDomainModel(final GorRouteResponse routeResponse) {
        if (routeResponse.getItineraries() == null || routeResponse.getItineraries().isEmpty()) {
            throw new IllegalArgumentException("No routes inside the calculated route response object");
        }

        final ArrayList<Itinerary> itineraries = new ArrayList<>();
        for (final Itinerary itinerary : routeResponse.getItineraries()) {
            toDomainModel(itinerary);
            itineraries.add(itinerary);
        }

        // All itineraries should have the same main mode of travel.
        final TravelMode mainTravelMode = toDomainModel(routeResponse.getItineraries().get(0).getMainTravelMode());
        return new RoutePlan(itineraries, mainTravelMode);
    }

    public static RoutePlan convertToDomainModel(final Itinerary itinerary) {
        if (itinerary == null) {
            throw new IllegalArgumentException("No routes inside the calculated route response object");
        }

        final ArrayList<Itinerary> itineraries = new ArrayList<>();
        toDomainModel(itinerary);
        itineraries.add(itinerary);

        final TravelMode mainTravelMode = toDomainModel(itinerary.getMainTravelMode());
        return new RoutePlan(itineraries, mainTravelMode);
    }

    private static TravelMode toDomainModel(final String mainTravelMode) {
        // Switching on a null string throws NullPointerException, and TravelMode.valueOf throws
        // IllegalArgumentException for a name that matches no constant, so an unknown mode fails
        // the conversion.
        switch (mainTravelMode) {
            case "PEDESTRIAN":
                return TravelMode.PEDESTRIAN;
            case "LAST_KNOWN_CAR_POSITION":
                // Fall-through.
            default:
                return TravelMode.valueOf(mainTravelMode);
        }
    }

    private static void toDomainModel(final Itinerary itinerary) {
        if (itinerary.getSegments() == null) {
            throw new IllegalArgumentException("Missing segments from remotely fetched route");
        }
        itinerary.setRoutePath(extractPath(itinerary));
    }

    /**
     * Concatenates each segment's coordinates in segment order and drops no points; for example,
     * segments of 3 and 2 points give a 5-point path.
     */
    private static ArrayList<GorCoordinates> extractPath(final Itinerary itinerary) {
        final ArrayList<GorCoordinates> gorCoordinates = new ArrayList<>();
        for (final Segment segment : itinerary.getSegments()) {
            gorCoordinates.addAll(segment.getCoordinates());
        }
        return gorCoordinates;
    }

}
