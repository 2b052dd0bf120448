/*
 * Supplies CategoryCache to the graph: the static create method wraps a module and a Context
 * provider, get() resolves the Context and delegates to the module method, and a null result
 * becomes an exception.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.cache.categories.CategoryCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidesCategoryCacheFactory implements Factory<CategoryCache> {
  private final CacheModule module;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvidesCategoryCacheFactory(CacheModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CategoryCache get() {
    return providesCategoryCache(module, contextProvider.get());
  }

  public static CacheModule_ProvidesCategoryCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidesCategoryCacheFactory(module, contextProvider);
  }

  /**
   * Static so callers holding a module and a Context can get the same null check without a factory
   * instance.
   */
  public static CategoryCache providesCategoryCache(CacheModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providesCategoryCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
