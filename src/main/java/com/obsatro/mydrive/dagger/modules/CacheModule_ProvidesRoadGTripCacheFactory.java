/*
 * Provides RoadTripCache from the module's providesRoadGTripCache method, fed with a Context taken
 * from the provider on each get().
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no cached result; whether the same cache object comes back twice depends on the module's
 * method.
 */
public final class CacheModule_ProvidesRoadGTripCacheFactory implements Factory<RoadTripCache> {
  private final CacheModule module;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvidesRoadGTripCacheFactory(CacheModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RoadTripCache get() {
    return providesRoadGTripCache(module, contextProvider.get());
  }

  public static CacheModule_ProvidesRoadGTripCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidesRoadGTripCacheFactory(module, contextProvider);
  }

  public static RoadTripCache providesRoadGTripCache(CacheModule instance, Context context) {
    // A null from the module is not passed on: checkNotNull throws NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(instance.providesRoadGTripCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
