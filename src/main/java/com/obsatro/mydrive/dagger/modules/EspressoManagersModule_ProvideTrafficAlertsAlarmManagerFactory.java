/*
 * Adapts EspressoManagersModule.provideTrafficAlertsAlarmManager to Dagger's Factory interface. A
 * component built with this module that asks for a TrafficAlertsAlarmManager gets a
 * MockTrafficAlertsAlarmManagerImpl built on the module's application context.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class EspressoManagersModule_ProvideTrafficAlertsAlarmManagerFactory implements Factory<TrafficAlertsAlarmManager> {
  private final EspressoManagersModule module;

  public EspressoManagersModule_ProvideTrafficAlertsAlarmManagerFactory(EspressoManagersModule module) {
    this.module = module;
  }

  @Override
  public TrafficAlertsAlarmManager get() {
    // Calls the module on every get(), and a null return is turned into a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(module.provideTrafficAlertsAlarmManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TrafficAlertsAlarmManager> create(EspressoManagersModule module) {
    return new EspressoManagersModule_ProvideTrafficAlertsAlarmManagerFactory(module);
  }

  /** Proxies {@link EspressoManagersModule#provideTrafficAlertsAlarmManager()}. */
  public static TrafficAlertsAlarmManager proxyProvideTrafficAlertsAlarmManager(EspressoManagersModule instance) {
    // Calls the module method directly, without the null check that get() applies.
    return instance.provideTrafficAlertsAlarmManager();
  }
}
