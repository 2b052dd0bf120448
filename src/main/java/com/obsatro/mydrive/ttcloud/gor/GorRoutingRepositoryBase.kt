/*
 * Builds a Retrofit client for GorRoutingAPI and assembles the query for each route request. The
 * init block adds the caller's interceptor and the identification header and sets 30-second
 * timeouts. It uses a default Gson and reads the base URL from the same system property as
 * GorRepositoryBase. fetchRoute merges the routing key with the builder's parameters, sends avoid
 * options separately, and takes the path waypoints from the builder.
 */
package com.obsatro.mydrive.ttcloud.gor

import com.obsatro.mydrive.commons.models.gor.GorRouteResponse
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel

import io.reactivex.Observable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class GorRoutingRepositoryBase (
    routingKey: String,
    appVersion: String?,
    interceptor: Interceptor
) : GorRoutingRepository {

    /**
     * Query parameter name under which mRoutingKey is sent.
     */
    private val PARAM_KEY_API_KEY = "key"
    /**
     * In seconds; unlike GorRepositoryBase, no overall call timeout is set.
     */
    private val TIMEOUT = 30

    private val mService: GorRoutingAPI
    private val mRoutingKey: String

    init {
        val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(GorIdentificationHeader.getInterceptor(appVersion))


        httpClientBuilder.connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
        httpClientBuilder.readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
        httpClientBuilder.writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)

			// Plain Gson here, so transient fields are not excluded as they are in
			// GorRepositoryBase.
			val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("mydrive.gor.url", "https://api.routes.example/gor-webapp/ws/rest/"))
            .client(httpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        mService = retrofit.create(GorRoutingAPI::class.java)

        mRoutingKey = routingKey
    }

    override fun fetchRoute(
		queryBuilder: RoutingQueryBuilder,
			routeOptionsModel: RouteOptionsModel?
    ): Observable<GorRouteResponse> {
        val params = HashMap<String, Any>()
        // Put first, so a "key" entry in routingQuery would replace it through putAll.
        params[PARAM_KEY_API_KEY] = mRoutingKey

        // The builder receives the options even when they are null.
        val routingQuery = queryBuilder.build(routeOptionsModel)
        params.putAll(routingQuery)

        // Avoid options are sent through @Query, so Retrofit percent-encodes them,
        // while the parameter map is passed as already encoded
        val avoidOptions =
            routeOptionsModel?.fillAvoidOnRouteSelections(routeOptionsModel)

        // avoidOptions is null when routeOptionsModel is null, so no avoid parameter is sent.
        return mService.fetchRoute(
			queryBuilder.getWayPointsForPlanning(routeOptionsModel),
			params,
			avoidOptions
		)
    }
}
