/*
 * Dagger factory that obtains a LocationManager by handing a Context from its provider to
 * ManagersModule.provideLocationManager. The static method is the shared path for both get and
 * direct calls, and it refuses a null result by throwing a NullPointerException with the given
 * message.
 */
package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.services.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagersModule_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final ManagersModule module;

  private final Provider<Context> contextProvider;

  public ManagersModule_ProvideLocationManagerFactory(ManagersModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    // The context is fetched anew on every call, and nothing is cached here.
    return provideLocationManager(module, contextProvider.get());
  }

  public static ManagersModule_ProvideLocationManagerFactory create(ManagersModule module,
      Provider<Context> contextProvider) {
    return new ManagersModule_ProvideLocationManagerFactory(module, contextProvider);
  }

  public static LocationManager provideLocationManager(ManagersModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideLocationManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
