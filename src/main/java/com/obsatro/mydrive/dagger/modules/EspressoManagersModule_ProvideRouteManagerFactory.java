/*
 * Adapts EspressoManagersModule.provideRouteManager, the unnamed RouteManager binding, to Dagger's
 * Factory interface. It differs from the pedestrian factory only in which module method it calls;
 * both end up with a RouteManagerImpl.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class EspressoManagersModule_ProvideRouteManagerFactory implements Factory<RouteManager> {
  private final EspressoManagersModule module;

  public EspressoManagersModule_ProvideRouteManagerFactory(EspressoManagersModule module) {
    this.module = module;
  }

  @Override
  public RouteManager get() {
    // Nothing is cached here, so two get() calls give two separate RouteManagerImpl objects, and a
    // null result raises a NullPointerException.
    return Preconditions.checkNotNull(module.provideRouteManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteManager> create(EspressoManagersModule module) {
    return new EspressoManagersModule_ProvideRouteManagerFactory(module);
  }

  /** Proxies {@link EspressoManagersModule#provideRouteManager()}. */
  public static RouteManager proxyProvideRouteManager(EspressoManagersModule instance) {
    return instance.provideRouteManager();
  }
}
