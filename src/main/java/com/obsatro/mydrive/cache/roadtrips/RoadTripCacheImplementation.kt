/*
 * Implements the road-trip cache by forwarding each call to the road-trip DAO from CacheDatabase.
 * Observable reads re-emit as the table changes, and writes run on the caller's thread.
 */
package com.obsatro.mydrive.cache.roadtrips

import android.content.Context
import com.obsatro.mydrive.cache.CacheDatabase
import io.reactivex.Observable

class RoadTripCacheImplementation(context: Context) : RoadTripCache {

    private val dao = CacheDatabase.getInstance(context).roadTripDao()

    override fun getRoadTrips(category: String): Observable<List<RoadTrip>> {
        return dao.getRoadTrips(category)
    }

    override fun getRoadTripsSize(): Observable<Int> {
        return dao.getRoadTripsSize()
    }

    override fun cacheRoadTrips(roadTrips: List<RoadTrip>) {
        dao.insert(roadTrips)
    }

    /**
     * Keeps only the listed ids, so an empty list removes every cached trip.
     */
    override fun deleteOldRoadTrips(ids: List<String>) {
        dao.deleteOldRoadTrips(ids)
    }

    override fun clearCache() {
        dao.deleteAllRoadTrips()
    }

}
