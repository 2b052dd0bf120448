/*
 * Adapts MockManagersModule.provideRouteManager, the unnamed RouteManager binding, to Dagger's
 * Factory interface. The factory holds the module only so that it can call that method.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.route.RouteManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class MockManagersModule_ProvideRouteManagerFactory implements Factory<RouteManager> {
  private final MockManagersModule module;

  public MockManagersModule_ProvideRouteManagerFactory(MockManagersModule module) {
    this.module = module;
  }

  @Override
  public RouteManager get() {
    // The module builds a new MockRouteManagerImpl on each call, and a null result is rejected
    // with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideRouteManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RouteManager> create(MockManagersModule module) {
    return new MockManagersModule_ProvideRouteManagerFactory(module);
  }

  /** Proxies {@link MockManagersModule#provideRouteManager()}. */
  public static RouteManager proxyProvideRouteManager(MockManagersModule instance) {
    return instance.provideRouteManager();
  }
}
