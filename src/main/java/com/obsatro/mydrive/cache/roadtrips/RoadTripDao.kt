/*
 * Room queries over the roadTrips table. Observable reads re-emit after each change, and rows are
 * pruned either to a list of ids to keep or by timestamp age.
 */
package com.obsatro.mydrive.cache.roadtrips

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface RoadTripDao {

    @Query("SELECT * FROM roadTrips WHERE category = :category")
    fun getRoadTrips(category: String): Observable<List<RoadTrip>>

    @Query("SELECT * FROM roadTrips WHERE id = :id")
    fun getRoadTripById(id: String): Single<RoadTrip>

    @Query("SELECT COUNT(*) FROM roadTrips")
    fun getRoadTripsSize(): Observable<Int>

    /**
     * A trip whose id is already stored is replaced, which refreshes both its data and its
     * timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(roadTrips: List<RoadTrip>)

    @Query("DELETE FROM roadTrips")
    fun deleteAllRoadTrips()

    // Removes every road trip whose id is not in the given list
    @Query("DELETE FROM roadTrips WHERE NOT(id in (:ids))")
    fun deleteOldRoadTrips(ids: List<String>)

    /**
     * With millisecond timestamps, olderThan = now − 86,400,000 drops trips cached more than a day
     * ago.
     */
    @Query("DELETE FROM roadTrips WHERE timestamp < :olderThan")
    fun clearOldTrips(olderThan: Long)

}
