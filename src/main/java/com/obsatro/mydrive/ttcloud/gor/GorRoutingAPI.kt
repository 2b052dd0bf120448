/*
 * Retrofit declaration of the route-planning request. It puts the waypoints in the path, passes
 * the encoded parameter map through unchanged, and adds each avoid entry as a repeated "avoid"
 * query parameter; a null list adds none.
 */
package com.obsatro.mydrive.ttcloud.gor

import com.obsatro.mydrive.commons.models.gor.GorRouteResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GorRoutingAPI {
    @Headers("Accept: application/json")
    @GET("V1/planner/nkw/{waypoints}/json")
    fun fetchRoute(
			@Path("waypoints") wayPoints: String,
			@QueryMap(encoded = true) parameters: Map<String, @JvmSuppressWildcards Any>,
			@Query("avoid") defaultAvoid: List<String>?
		): Observable<GorRouteResponse>

}
