/*
 * Wraps the GOR REST service behind GorRepository, turning each repository call into a GorAPI
 * request that returns an RxJava Observable. The init block builds one OkHttp client with
 * 30-second limits and two interceptors: first the one the subclass passes in, then the
 * identification header. It also builds a Gson converter that skips transient fields. Itinerary
 * and tag reads, and saves, are wrapped in retryWhen with the token provider's retry function, so
 * those requests can be resubscribed under that function's rules. Active-route, import, delete,
 * publish, sync, share and upload calls return the service Observable unchanged. saveItinerary
 * rewrites the waypoints before serialising, then creates or edits depending on whether the
 * itinerary has an id.
 */
package com.obsatro.mydrive.ttcloud.gor

import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.obsatro.mydrive.commons.models.gor.GORViewEnum
import com.obsatro.mydrive.commons.models.gor.GorActiveRoute
import com.obsatro.mydrive.commons.models.gor.GorWayPoint
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.PostMediaResponse
import com.obsatro.mydrive.commons.models.gor.Tag

import io.reactivex.Observable

import java.io.File
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class GorRepositoryBase (tokenProvider: GorRepository.TokenProvider, appVersion: String,
                                  interceptor : (Interceptor)) : GorRepository {

    /**
     * Used only to supply retryFunction to the retried calls.
     */
    private val tokenProvider : GorRepository.TokenProvider = tokenProvider

    /**
     * Built once in init; every repository method delegates to it.
     */
    private val mService: GorAPI

    init {
        // OkHttp runs application interceptors in the order they are added, so the subclass
        // interceptor sees each request before the identification header is added; callTimeout
        // bounds the whole call, not a single phase.
        val httpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .addInterceptor(GorIdentificationHeader.getInterceptor(appVersion))

        // The system property is read once, at construction, so changing it later does not
        // redirect an existing instance.
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(System.getProperty("mydrive.gor.url", "https://api.routes.example/gor-webapp/ws/rest/"))
                .client(httpClientBuilder.build())
                .addConverterFactory(
                        GsonConverterFactory.create(
                                GsonBuilder().excludeFieldsWithModifiers(excludingSerial).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        mService = retrofitBuilder.build().create(GorAPI::class.java)
    }


    /**
     * Asks for the FULL view of one itinerary, while the list calls below ask only for SUMMARY.
     */
    override fun getGorRoute(UUID: String): Observable<Itinerary> =
            mService.getItinerary(UUID, GORViewEnum.FULL.name).retryWhen(tokenProvider.retryFunction)

    override fun getActiveRoute(): Observable<GorActiveRoute> {
        return mService.activeRoute
    }

    override fun setActiveRoute(activeRoute: GorActiveRoute): Observable<ResponseBody> {
        // The model serialises itself through jsonForSaving and is sent as a raw JSON body,
        // bypassing the Gson converter.
        val body = activeRoute.jsonForSaving.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return mService.setActiveRoute(body)
    }

    override fun clearActiveRoute(): Observable<ResponseBody> {
        return mService.clearActiveRoute()
    }


    override fun getGorRoutes() : Observable<List<Itinerary>> =
		mService.getItineraries(GORViewEnum.SUMMARY.name).retryWhen(tokenProvider.retryFunction)


    override fun getGorRoutes(tag: String, maxResults: Int) : Observable<List<Itinerary>> =
		mService.getItineraries(
			GORViewEnum.SUMMARY.name, tag, maxResults
		).retryWhen(tokenProvider.retryFunction)

    override fun getUserTags(): Observable<List<Tag>> = mService.userTags.retryWhen(tokenProvider.retryFunction)

    override fun getPublishingTags(): Observable<List<Tag>> = mService.getPublishingTags(
        GORViewEnum.SUMMARY.name).retryWhen(tokenProvider.retryFunction)

    override fun getDescriptionTags(): Observable<List<Tag>> = mService.descriptionTags.retryWhen(tokenProvider.retryFunction)

    /**
     * Mutates the caller's itinerary in place: each segment's waypoint list is replaced by copies
     * that keep only the first two entries of pointLatLon, e.g. [52.3, 4.9, 10.0] becomes [52.3,
     * 4.9], so pointLatLon must hold at least two values.
     */
    override fun saveItinerary(itinerary: Itinerary): Observable<Itinerary> {
        for (segment in itinerary.segments) {
            val updatedWaypoints = ArrayList<GorWayPoint>()
            for (wayPoint in segment.wayPoints) {
                val latLon = wayPoint.pointLatLon
                updatedWaypoints.add(GorWayPoint(wayPoint.type,
						doubleArrayOf(latLon[0], latLon[1]),
						wayPoint.radius,
						wayPoint.locationInfo))
            }
            segment.wayPoints = updatedWaypoints
        }
        // Built after the rewrite, so the body carries the trimmed coordinates.
        val body = itinerary.jsonForSaving.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // A null or empty id means the itinerary is new and is created; otherwise the existing one
        // is edited under that id.
        return if (TextUtils.isEmpty(itinerary.id)) {
            mService.saveItinerary(body).retryWhen(tokenProvider.retryFunction)
        } else {
            mService.editItinerary(itinerary.id, body).retryWhen(tokenProvider.retryFunction)
        }
    }

    override fun importItinerary(itineraryId: String): Observable<Itinerary> {
        return mService.importItinerary(itineraryId)
    }

    override fun deleteItinerary(itineraryId: String): Observable<Response<Int>> {
        return mService.deleteItinerary(itineraryId)
    }

    override fun publishRoute(id: String, publish: Boolean): Observable<Itinerary> {
        // Both branches pass the same fixed target string; only the endpoint differs.
        return if (publish) {
            mService.publishRoute(id, "tomtomcommunityroutes")
        } else {
            mService.unpublishRoute(id, "tomtomcommunityroutes")
        }
    }

    override fun syncRoute(id: String, sync: Boolean): Observable<Response<Int>> {
        // Reuses a publishRoute overload that takes the Boolean directly.
        return mService.publishRoute(id, sync)
    }

    override fun shareItinerary(itineraryId: String): Observable<Itinerary> {
        return mService.shareItinerary(itineraryId)
    }

    override fun uploadImage(reference: String): Observable<PostMediaResponse> {
        val file = File(reference)
        // The extension is the text after the last dot, e.g. "photo.jpg" gives "jpg" and the media
        // type "image/jpg"; toMediaTypeOrNull returns null if the result does not parse.
        val ext: String = file.absolutePath.substring(file.absolutePath.lastIndexOf(".")+1)
        val body = file.asRequestBody("image/$ext".toMediaTypeOrNull())
        // The file is sent under the multipart field "image" with its own file name.
        val part = MultipartBody.Part.createFormData("image", file.name, body)
        return mService.addImage(part)
    }

    companion object {
        /**
         * Passed to Gson's excludeFieldsWithModifiers, so transient fields are skipped when
         * requests are written and responses are read.
         */
        private const val excludingSerial = Modifier.TRANSIENT
    }
}
