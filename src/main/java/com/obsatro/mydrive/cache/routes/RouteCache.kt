/*
 * Contract for cached routes plus a separate set of ids marked as new. getRoutes and getRoutesSize
 * stream updates, while getNewRouteIds returns a single snapshot.
 */
package com.obsatro.mydrive.cache.routes

import io.reactivex.Observable
import io.reactivex.Single

interface RouteCache {

    fun cacheRoutes(routes: List<Route>)

    fun getNewRouteIds(): Single<List<String>>

    fun insertNewRoute(route: NewRoute)

    fun clearNewRoutes()

    fun getRoutes(): Observable<List<Route>>

    fun clearCache()

    fun deleteRouteWithId(id: String)

    fun deleteOldRoutes(ids: List<String>)

    fun getRoutesSize(): Observable<Int>
}
