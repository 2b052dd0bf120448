package com.obsatro.mydrive.ttcloud.gor

import okhttp3.Interceptor

/**
 * The routing client that the app uses: requests go out as they are built.
 */
class GorRoutingRepositoryProduction(routingKey: String, appVersion: String?) :
    GorRoutingRepositoryBase(routingKey, appVersion, Interceptor { chain -> chain.proceed(chain.request()) })
