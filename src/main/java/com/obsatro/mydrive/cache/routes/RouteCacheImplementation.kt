package com.obsatro.mydrive.cache.routes

import android.content.Context
import com.obsatro.mydrive.cache.CacheDatabase
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class RouteCacheImplementation(context: Context): RouteCache {

    private var dao = CacheDatabase.getInstance(context).routeDao()

    override fun getNewRouteIds(): Single<List<String>> {
        return dao.getNewRouteIds()
    }

    override fun insertNewRoute(route: NewRoute) {
        dao.insertNewRoute(route)
    }

    override fun clearNewRoutes() {
        dao.clearNewRoutes()
    }

    override fun getRoutes(): Observable<List<Route>> {
        // Every emission of the routes table is marked again: a route is new only if its id is in
        // NewRoutes. That lookup blocks, so it runs on the computation scheduler.
        return dao.getAllRoutes()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .map { routes ->
                    val newRouteIds = dao.getNewRouteIds().blockingGet()
                    val routesCopy = ArrayList<Route>()
                    routesCopy.addAll(routes)
                    // Routes whose ids are not in NewRoutes are reset to false, so a cleared
                    // list unmarks them.
                    routesCopy.forEach { route ->
                        route.isNew = newRouteIds.contains(route.id)
                    }
                    routesCopy
                }
    }

    override fun getRoutesSize(): Observable<Int> {
        return dao.getRoutesSize()
    }

    override fun cacheRoutes(routes: List<Route>) {
        dao.insert(routes)
    }

    override fun clearCache() {
        dao.deleteAllRoutes()
    }

    override fun deleteRouteWithId(id: String) {
        dao.deleteRoute(id)
    }

    override fun deleteOldRoutes(ids: List<String>) {
        dao.deleteOldRoutes(ids)
    }

}
