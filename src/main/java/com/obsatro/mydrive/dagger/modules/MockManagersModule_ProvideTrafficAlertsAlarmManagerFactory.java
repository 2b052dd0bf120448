/*
 * Adapts MockManagersModule.provideTrafficAlertsAlarmManager to Dagger's Factory interface. A
 * component built with the mock module hands out a MockTrafficAlertsAlarmManagerImpl created with
 * a null Context.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class MockManagersModule_ProvideTrafficAlertsAlarmManagerFactory implements Factory<TrafficAlertsAlarmManager> {
  private final MockManagersModule module;

  public MockManagersModule_ProvideTrafficAlertsAlarmManagerFactory(MockManagersModule module) {
    this.module = module;
  }

  @Override
  public TrafficAlertsAlarmManager get() {
    // Each get() constructs a new mock instance, and Preconditions.checkNotNull throws a
    // NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideTrafficAlertsAlarmManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TrafficAlertsAlarmManager> create(MockManagersModule module) {
    return new MockManagersModule_ProvideTrafficAlertsAlarmManagerFactory(module);
  }

  /** Proxies {@link MockManagersModule#provideTrafficAlertsAlarmManager()}. */
  public static TrafficAlertsAlarmManager proxyProvideTrafficAlertsAlarmManager(MockManagersModule instance) {
    // Goes straight to the module method, skipping the null check done in get().
    return instance.provideTrafficAlertsAlarmManager();
  }
}
