/*
 * Provides the category, route and road-trip caches. Each is built once per component from the
 * application Context and shared by every class that injects its interface.
 */
package com.obsatro.mydrive.dagger.modules

import android.content.Context

import com.obsatro.mydrive.cache.categories.CategoryCache
import com.obsatro.mydrive.cache.categories.CategoryCacheImplementation
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache
import com.obsatro.mydrive.cache.roadtrips.RoadTripCacheImplementation
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.cache.routes.RouteCacheImplementation

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class CacheModule {

    @Provides
    @Singleton
    fun providesCategoryCache(context: Context): CategoryCache =
            CategoryCacheImplementation(context)

    @Provides
    @Singleton
    fun providesRouteCache(context: Context): RouteCache =
            RouteCacheImplementation(context)

    /**
     * The method name plays no part in lookup; Dagger matches on the RoadTripCache return type.
     */
    @Provides
    @Singleton
    fun providesRoadGTripCache(context: Context): RoadTripCache =
            RoadTripCacheImplementation(context)

}
