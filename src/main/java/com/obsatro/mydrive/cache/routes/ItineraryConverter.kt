/*
 * Turns an Itinerary into the two cached row types, Route and RoadTrip. Both copy the id, name,
 * length, duration and cost model, and both stamp the current time in milliseconds.
 */
package com.obsatro.mydrive.cache.routes

import com.obsatro.mydrive.cache.roadtrips.RoadTrip
import com.obsatro.mydrive.commons.models.gor.Itinerary

object ItineraryConverter {

    fun convertToRoute(itinerary: Itinerary): Route {
        // A missing cover becomes an empty string, and isNew starts false because getRoutes sets
        // it again on each emission.
        return Route(
            itinerary.id, itinerary.name, itinerary.lengthInMeters, itinerary.durationInSeconds,
            itinerary.costModel, itinerary.coverMedia?.reference ?: "", itinerary.isPublished,
            false, System.currentTimeMillis())
    }

    fun convertToRoadTrip(itinerary: Itinerary, category: String): RoadTrip {
        return RoadTrip(
            itinerary.id,
            category,
            itinerary.name,
            itinerary.lengthInMeters,
            itinerary.durationInSeconds,
            itinerary.costModel,
            itinerary.coverMedia?.reference ?: "",
            System.currentTimeMillis()
        )
    }
}
