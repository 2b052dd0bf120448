/*
 * Adapts EspressoManagersModule.providePedestrianRouteManager, the RouteManager bound under the
 * name PedestrianRouteManager, to Dagger's Factory interface. Each get() calls the module anew, so
 * every call yields a new RouteManagerImpl built on the module's application context.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class EspressoManagersModule_ProvidePedestrianRouteManagerFactory implements Factory<RouteManager> {
  private final EspressoManagersModule module;

  public EspressoManagersModule_ProvidePedestrianRouteManagerFactory(EspressoManagersModule module) {
    this.module = module;
  }

  @Override
  public RouteManager get() {
    // Fails with a NullPointerException carrying this message if the module ever returns null.
    return Preconditions.checkNotNull(module.providePedestrianRouteManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteManager> create(EspressoManagersModule module) {
    return new EspressoManagersModule_ProvidePedestrianRouteManagerFactory(module);
  }

  /** Proxies {@link EspressoManagersModule#providePedestrianRouteManager()}. */
  public static RouteManager proxyProvidePedestrianRouteManager(EspressoManagersModule instance) {
    return instance.providePedestrianRouteManager();
  }
}
