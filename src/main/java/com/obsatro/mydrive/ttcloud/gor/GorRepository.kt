package com.obsatro.mydrive.ttcloud.gor

import com.obsatro.mydrive.commons.models.gor.GorActiveRoute
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.PostMediaResponse
import com.obsatro.mydrive.commons.models.gor.Tag

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The itinerary service: the user's routes, road trips and tags, the active route, saving,
 * publishing, sharing and image upload.
 */
interface GorRepository {

    /**
     * Gives the user's access token, and the retry rule that renews it when the service refuses
     * a call for lack of authorisation.
     */
    interface TokenProvider {
        val userToken: String
        val retryFunction: Function<Observable<Throwable>, ObservableSource<*>>
    }

    fun getGorRoute(UUID: String): Observable<Itinerary>

    fun getActiveRoute(): Observable<GorActiveRoute>

    fun setActiveRoute(activeRoute: GorActiveRoute): Observable<ResponseBody>

    fun clearActiveRoute(): Observable<ResponseBody>

    fun getGorRoutes(): Observable<List<Itinerary>>

    fun getGorRoutes(tag: String, maxResults: Int): Observable<List<Itinerary>>

    fun getUserTags(): Observable<List<Tag>>

    fun getPublishingTags(): Observable<List<Tag>>

    fun getDescriptionTags(): Observable<List<Tag>>

    fun saveItinerary(itinerary: Itinerary): Observable<Itinerary>

    fun importItinerary(itineraryId: String): Observable<Itinerary>

    fun deleteItinerary(itineraryId: String): Observable<Response<Int>>

    fun publishRoute(id: String, publish: Boolean): Observable<Itinerary>

    fun syncRoute(id: String, sync: Boolean): Observable<Response<Int>>

    fun shareItinerary(itineraryId: String): Observable<Itinerary>

    fun uploadImage(reference: String): Observable<PostMediaResponse>
}
