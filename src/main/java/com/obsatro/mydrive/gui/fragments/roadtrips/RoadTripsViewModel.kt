/*
 * Loads the road trips for one category and reports them to a bound Callback. onBind stores the
 * callback, makes a new CompositeDisposable and starts three streams at once. The first reads the
 * cache and shows any non-empty result. The second fetches 20 routes, converts them and caches
 * them. The third fetches 200 routes, caches them and then passes their ids to deleteOldRoadTrips.
 * The two network streams call nothing on success. An error in any stream is logged and triggers
 * showError. onUnbind disposes the container, which stops every stream from the last bind.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.content.Context

import com.obsatro.mydrive.cache.roadtrips.RoadTrip
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache
import com.obsatro.mydrive.cache.routes.ItineraryConverter
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RoadTripsViewModel(private val context: Context,
                         private var category: String,
                         private val roadTripCache: RoadTripCache,
                         private val gorRepository: GorRepository
) : ViewModel<RoadTripsViewModel.Callback>() {

    companion object {
        /**
         * Size of the first, quicker request.
         */
        private const val INITIAL_NR_RESULTS = 20
        /**
         * Size of the full request, whose ids also drive deleteOldRoadTrips.
         */
        private const val MAX_NR_RESULTS = 200
    }

    interface Callback : ViewModel.Callback {
        fun showRoadTrips(roadTrips: List<RoadTrip>)
        fun showError()
    }

    private var mCallback: Callback? = null
    /**
     * A new container is made on each bind, because a disposed CompositeDisposable disposes
     * anything added to it straight away.
     */
    private var compositeDisposables = CompositeDisposable()

    override fun onUnbind() {
        compositeDisposables.dispose()
    }

    override fun onBind(callback: Callback) {
        this.mCallback = callback
        callback?.onBound()

        compositeDisposables = CompositeDisposable()
        // The callback is stored before any stream starts, so even early results can reach it.
        fetchRoadTrips(category)
    }

    /**
     * tag goes only to the GOR requests. The cache read and the conversion use the category field.
     */
    private fun fetchRoadTrips(tag: String) {
        compositeDisposables.add(
            roadTripCache.getRoadTrips(category)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cachedRoutes ->
                    if(cachedRoutes.isNotEmpty())  {
                        mCallback?.showRoadTrips(cachedRoutes)
                    }
                }, { e ->
                    Logger.e("RoadTripsViewModel", "fetchRoadTripsFromCache: ", e)
                    mCallback?.showError()
                })
        )

        // The success handler is empty, so this stream only stores trips and never passes them to
        // the callback.
        compositeDisposables.add(
            fetchRoutesFromGor(tag, INITIAL_NR_RESULTS)
                .subscribeOn(Schedulers.computation())
                .map { routes ->
                    val roadTrips = mutableListOf<RoadTrip>()
                    for (route in routes) {
                        roadTrips.add(ItineraryConverter.convertToRoadTrip(route, category))
                    }
                    roadTripCache.cacheRoadTrips(roadTrips)
                    roadTrips
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { e ->
                    Logger.e("RoadTripsViewModel", "fetchRoutes: ", e)
                    mCallback?.showError()
                })
        )

        // Neither network stream waits for the other, so either may finish first.
        compositeDisposables.add(
            fetchRoutesFromGor(tag, MAX_NR_RESULTS)
                .subscribeOn(Schedulers.computation())
                .map { routes ->
                    val roadTrips = mutableListOf<RoadTrip>()
                    for (route in routes) {
                        roadTrips.add(ItineraryConverter.convertToRoadTrip(route, category))
                    }
                    roadTripCache.cacheRoadTrips(roadTrips)
                    roadTrips
                }
                .map {
                    // This runs after cacheRoadTrips, so deleteOldRoadTrips receives the ids of
                    // every trip just fetched and stored.
                    roadTripCache.deleteOldRoadTrips(it.map { roadTrip -> roadTrip.id })
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { e ->
                    Logger.e("RoadTripsViewModel", "fetchRoutes: ", e)
                    mCallback?.showError()
                })
        )

    }

    /**
     * The token is checked when this method is called, not when the stream is subscribed. With no
     * token, the stream logs in first and then switchMaps to the GOR request. With a token, it
     * returns the request directly.
     */
    private fun fetchRoutesFromGor(tag: String, numberOfResults: Int): Observable<List<Itinerary>> {
        val navcloudHelper = NavCloudHelper.getInstance(context)

        return if (navcloudHelper.oauthToken == null) {
            // defer delays the login call until subscription, so it runs on the computation
            // scheduler. Without it, just would run the login right away on the calling thread.
            return Observable.defer {
                Observable.just(MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context))
            }
                .observeOn(Schedulers.computation())
                .switchMap {
                    gorRepository.getGorRoutes(tag, numberOfResults)
                }
        } else {
            gorRepository.getGorRoutes(tag, numberOfResults)
        }
    }
}
