/*
 * Supplies the RouteManager returned by ManagersModule.providePedestrianRouteManager. On each
 * request it pulls a Context from its provider and passes it to the module method, rejecting a
 * null result. Use create to get a Provider, or call the static method directly when the module
 * and Context are already at hand.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.services.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagersModule_ProvidePedestrianRouteManagerFactory implements Factory<RouteManager> {
  private final ManagersModule module;

  private final Provider<Context> contextProvider;

  public ManagersModule_ProvidePedestrianRouteManagerFactory(ManagersModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Nothing is cached here: each call fetches a fresh Context from the provider and invokes the
   * module method again.
   */
  @Override
  public RouteManager get() {
    return providePedestrianRouteManager(module, contextProvider.get());
  }

  public static ManagersModule_ProvidePedestrianRouteManagerFactory create(
      ManagersModule module, Provider<Context> contextProvider) {
    return new ManagersModule_ProvidePedestrianRouteManagerFactory(module, contextProvider);
  }

  public static RouteManager providePedestrianRouteManager(ManagersModule instance,
      Context context) {
    // If the module method returns null, this throws a NullPointerException with the given message
    // instead of handing null to the dependent.
    return Preconditions.checkNotNull(instance.providePedestrianRouteManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
