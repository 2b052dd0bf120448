/*
 * Contract for planning a route from a query builder and optional route options, delivered as an
 * Observable response.
 */
package com.obsatro.mydrive.ttcloud.gor

import com.obsatro.mydrive.commons.models.gor.GorRouteResponse
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel

import io.reactivex.Observable

interface GorRoutingRepository {
    fun fetchRoute(
        queryBuilder: RoutingQueryBuilder,
        routeOptionsModel: RouteOptionsModel?
    ): Observable<GorRouteResponse>
}
