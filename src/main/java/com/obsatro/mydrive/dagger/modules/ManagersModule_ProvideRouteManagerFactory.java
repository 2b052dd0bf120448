/*
 * Supplies the RouteManager returned by ManagersModule.provideRouteManager, using a Context from
 * the injected provider. Its shape matches the pedestrian route factory, but it calls a different
 * module method.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.services.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagersModule_ProvideRouteManagerFactory implements Factory<RouteManager> {
  private final ManagersModule module;

  private final Provider<Context> contextProvider;

  public ManagersModule_ProvideRouteManagerFactory(ManagersModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call obtains the Context anew and invokes the module again, so the result is only shared
   * if the module method itself returns a shared instance.
   */
  @Override
  public RouteManager get() {
    return provideRouteManager(module, contextProvider.get());
  }

  public static ManagersModule_ProvideRouteManagerFactory create(ManagersModule module,
      Provider<Context> contextProvider) {
    return new ManagersModule_ProvideRouteManagerFactory(module, contextProvider);
  }

  /**
   * The static form lets a caller with a module and Context skip the Provider. It throws a
   * NullPointerException if the module returns null.
   */
  public static RouteManager provideRouteManager(ManagersModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideRouteManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
