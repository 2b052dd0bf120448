/*
 * Creates RouteCache instances on demand: each get() fetches a Context from its provider and calls
 * the module's providesRouteCache with it, failing with an exception if the module returns null.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.cache.routes.RouteCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidesRouteCacheFactory implements Factory<RouteCache> {
  private final CacheModule module;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvidesRouteCacheFactory(CacheModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RouteCache get() {
    return providesRouteCache(module, contextProvider.get());
  }

  /**
   * Equivalent to the constructor; both store the module and provider as given, without checking
   * them.
   */
  public static CacheModule_ProvidesRouteCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidesRouteCacheFactory(module, contextProvider);
  }

  public static RouteCache providesRouteCache(CacheModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providesRouteCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
