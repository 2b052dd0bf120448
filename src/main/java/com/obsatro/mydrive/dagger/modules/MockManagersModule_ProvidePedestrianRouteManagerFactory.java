/*
 * Adapts MockManagersModule.providePedestrianRouteManager, the RouteManager bound under the name
 * PedestrianRouteManager, to Dagger's Factory interface, so it can be requested through get().
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class MockManagersModule_ProvidePedestrianRouteManagerFactory implements Factory<RouteManager> {
  private final MockManagersModule module;

  public MockManagersModule_ProvidePedestrianRouteManagerFactory(MockManagersModule module) {
    this.module = module;
  }

  @Override
  public RouteManager get() {
    // Every get() returns a fresh MockRouteManagerImpl, separate from those the unnamed route
    // factory returns, and a null return raises a NullPointerException.
    return Preconditions.checkNotNull(module.providePedestrianRouteManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteManager> create(MockManagersModule module) {
    return new MockManagersModule_ProvidePedestrianRouteManagerFactory(module);
  }

  /** Proxies {@link MockManagersModule#providePedestrianRouteManager()}. */
  public static RouteManager proxyProvidePedestrianRouteManager(MockManagersModule instance) {
    return instance.providePedestrianRouteManager();
  }
}
