/*
 * Room queries over the routes table and the NewRoutes table, which holds the ids of routes marked
 * as new. Both inserts replace any row whose primary key already exists. The Observable queries
 * emit again whenever the routes table changes.
 */
package com.obsatro.mydrive.cache.routes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface RouteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(routes: List<Route>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNewRoute(route: NewRoute)

    @Query("SELECT id from NewRoutes")
    fun getNewRouteIds(): Single<List<String>>

    @Query("DELETE from NewRoutes")
    fun clearNewRoutes()

    @Query("SELECT * FROM routes")
    fun getAllRoutes(): Observable<List<Route>>

    /**
     * Keeps only the rows whose id appears in ids.
     */
    @Query("DELETE FROM routes WHERE id not in (:ids)")
    fun deleteOldRoutes(ids: List<String>)

    @Query("DELETE FROM routes WHERE timestamp < :olderThan")
    fun clearOldRoutes(olderThan: Long)

    @Query("DELETE FROM routes")
    fun deleteAllRoutes()

    /**
     * Room signals an error instead of emitting a value when no row matches.
     */
    @Query("SELECT * FROM routes WHERE id = :id LIMIT 1")
    fun getRouteById(id: String): Single<Route>

    @Query("DELETE FROM routes WHERE id = :id")
    fun deleteRoute(id: String)

    @Query("SELECT COUNT(*) FROM routes")
    fun getRoutesSize(): Observable<Int>

}
