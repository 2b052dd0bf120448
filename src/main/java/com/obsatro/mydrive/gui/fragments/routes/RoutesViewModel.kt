/*
 * Drives a screen listing saved routes. Binding a callback starts three Rx streams. One reads the
 * cached "new" route ids. One pushes cached routes to the callback, flagged as new or not. One
 * refreshes the cache from the remote itinerary repository. The Action object opens a route, or
 * deletes it remotely and then from the cache. Unbinding clears the new markers and disposes every
 * subscription, so each bind must create a fresh disposable container.
 */
package com.obsatro.mydrive.gui.fragments.routes

import android.content.Context
import android.util.Log

import com.obsatro.mydrive.cache.routes.ItineraryConverter
import com.obsatro.mydrive.cache.routes.Route
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RoutesViewModel(private val context: Context,
                      navigator: Navigator,
                      analyticsManager: AnalyticsManager,
                      private val routeCache: RouteCache,
                      private val gorRepository: GorRepository) : ViewModel<RoutesViewModel.Callback>() {

    interface Action {
        fun openRoute(route: Route)
        fun deleteRoute(route: Route)
    }

    private val action = object : Action {
        override fun openRoute(route: Route) {
            analyticsManager.sendEventHit("MY_ROUTES_SCREEN", "ITINERARY_DETAILS", "SELECT-ITINERARY")
            // Throws if the route has no id.
            navigator.openRoutePreview(route.id!!)
        }

        override fun deleteRoute(route: Route) {
            // The remote delete runs first. Only a successful response reaches the map that
            // removes the cached route. A failure leaves the cache untouched and calls showError.
            compositeDisposables.add(gorRepository.deleteItinerary(route.id!!)
                    .subscribeOn(Schedulers.computation())
                    .map { response ->
                        routeCache.deleteRouteWithId(route.id!!)
                        response
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        analyticsManager.sendEventHit("MY_ROUTES_SCREEN", "MY_ROUTES", "DELETE")
                    }, { error ->
                        Logger.e("RoutesFragment", "onItemDeleted: ", error)
                        mCallback?.showError()
                    }))
        }

    }

    fun getAction(): RoutesViewModel.Action {
        return action
    }

    interface Callback : ViewModel.Callback {
        fun showRoutes(routes: List<Route>)
        fun showEmptyView()
        fun showError()
        fun hideProgress()
    }

    /**
     * Written by the first stream and read by the second, both on the main thread. Each routes
     * emission is flagged using whatever ids have arrived by then.
     */
    private val newIds = mutableListOf<String>()

    private var mCallback: Callback? = null
    /**
     * A var because a disposed CompositeDisposable disposes anything added later, so onBind
     * replaces it.
     */
    private var compositeDisposables = CompositeDisposable()

    override fun onBind(callback: RoutesViewModel.Callback) {
        mCallback = callback
        mCallback?.onBound()
        compositeDisposables = CompositeDisposable()
        fetchRoutes()
    }

    override fun onUnbind() {
        // Clears the "new" markers synchronously before the subscriptions are disposed
        Observable.defer {
            routeCache.clearNewRoutes()
            Observable.just(Unit)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .blockingFirst()
        // Runs only after blockingFirst returns, so the markers are cleared before the cache
        // streams are cut off.
        compositeDisposables.dispose()
    }

    private fun fetchRoutes() {
        compositeDisposables.add(routeCache.getNewRouteIds()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    newIds.clear()
                    newIds.addAll(it)
                }, {
                    Log.e("RoutesViewModel", "fetchRoutes: error fetching the newIds from cache")
                })
        )

        compositeDisposables.add(routeCache.getRoutes()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // For example, with newIds ["a"] and cached routes a and b, route a gets isNew
                    // true and b gets false.
                    val result = mutableListOf<Route>()
                    result.addAll(it)
                    result.forEach { route -> route.isNew = newIds.contains(route.id) }
                    result
                }
                .subscribe({
                    mCallback?.showRoutes(it)
                }, {
                    Log.e("RoutesViewModel", "fetchroutes: ", it)
                    mCallback?.showError()
                }))

        compositeDisposables.add(fetchRoutesFromGor()
                .subscribeOn(Schedulers.computation())
                .map {
                    val list = mutableListOf<Route>()
                    it.forEach { list.add(ItineraryConverter.convertToRoute(it)) }

                    // The remote list is converted and cached on the computation thread before the
                    // callback hears anything.
                    routeCache.cacheRoutes(list)

                    list
                }
                .map {
                    // This runs after caching, so it receives the id of every route just stored. A
                    // converted route without an id throws here, which sends the stream to
                    // showError.
                    routeCache.deleteOldRoutes(it.map { it.id!! })
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mCallback?.hideProgress()
                    // The empty view depends only on the remote result being empty. The cached
                    // list is shown separately by the second stream.
                    if (it.isEmpty()) {
                        mCallback?.showEmptyView()
                    }
                }, {
                    Log.e("RoutesViewModel", "fetchRoutes: ", it)
                    mCallback?.showError()
                })
        )
    }

    private fun fetchRoutesFromGor(): Observable<List<Itinerary>> {
        val helper = NavCloudHelper.getInstance(context)
        // Without a NavCloud token, log in first and then load the routes
        return if (helper.oauthToken == null) {
            Observable.defer {
                Observable.just(MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context))
            }
                    .observeOn(Schedulers.computation())
                    .map { gorRepository.getGorRoutes().blockingFirst() }
        } else gorRepository.getGorRoutes()
    }

}
