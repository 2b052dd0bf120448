/*
 * Road-trip cache contract: per-category reads, a row count, bulk storing, pruning down to a list
 * of ids to keep, and wiping.
 */
package com.obsatro.mydrive.cache.roadtrips

import io.reactivex.Observable

interface RoadTripCache {

    fun getRoadTrips(category: String): Observable<List<RoadTrip>>

    fun getRoadTripsSize(): Observable<Int>

    fun cacheRoadTrips(roadTrips: List<RoadTrip>)

    fun deleteOldRoadTrips(ids: List<String>)

    fun clearCache()

}
