/*
 * Supplies the TrafficAlertsAlarmManager built by ManagersModule.provideTrafficAlertsAlarmManager
 * from a Context. The Provider form delegates to the static method, which does the null check.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagersModule_ProvideTrafficAlertsAlarmManagerFactory implements Factory<TrafficAlertsAlarmManager> {
  private final ManagersModule module;

  private final Provider<Context> contextProvider;

  public ManagersModule_ProvideTrafficAlertsAlarmManagerFactory(ManagersModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Pulls the Context lazily at call time rather than at construction, so creating the factory
   * needs no Context yet.
   */
  @Override
  public TrafficAlertsAlarmManager get() {
    return provideTrafficAlertsAlarmManager(module, contextProvider.get());
  }

  /**
   * Equivalent to the constructor. The module and Context provider are stored and used on every
   * get call.
   */
  public static ManagersModule_ProvideTrafficAlertsAlarmManagerFactory create(
      ManagersModule module, Provider<Context> contextProvider) {
    return new ManagersModule_ProvideTrafficAlertsAlarmManagerFactory(module, contextProvider);
  }

  public static TrafficAlertsAlarmManager provideTrafficAlertsAlarmManager(ManagersModule instance,
      Context context) {
    // A null from the module method is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideTrafficAlertsAlarmManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
