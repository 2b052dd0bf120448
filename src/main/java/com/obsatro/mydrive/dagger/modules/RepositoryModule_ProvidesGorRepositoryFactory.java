/*
 * Supplies the GorRepository created by RepositoryModule.providesGorRepository from a Context. It
 * resolves the Context per request, calls the module method and rejects a null result.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvidesGorRepositoryFactory implements Factory<GorRepository> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvidesGorRepositoryFactory(RepositoryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call repeats the Context lookup and the module call, so any sharing of the repository
   * instance depends on the module method.
   */
  @Override
  public GorRepository get() {
    return providesGorRepository(module, contextProvider.get());
  }

  public static RepositoryModule_ProvidesGorRepositoryFactory create(RepositoryModule module,
      Provider<Context> contextProvider) {
    return new RepositoryModule_ProvidesGorRepositoryFactory(module, contextProvider);
  }

  /**
   * Callable without a factory instance when the module and Context are already available. It
   * throws a NullPointerException if the module returns null.
   */
  public static GorRepository providesGorRepository(RepositoryModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providesGorRepository(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
