/*
 * Adapts ManagersModule.provideBluetoothManager to Dagger's Factory interface, so a component
 * built with ManagersModule gets its BluetoothManager through get().
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class ManagersModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final ManagersModule module;

  public ManagersModule_ProvideBluetoothManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public BluetoothManager get() {
    // Nothing is cached: the module method runs on every get(), and a null from it raises a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothManager> create(ManagersModule module) {
    return new ManagersModule_ProvideBluetoothManagerFactory(module);
  }

  /** Proxies {@link ManagersModule#provideBluetoothManager()}. */
  public static BluetoothManager proxyProvideBluetoothManager(ManagersModule instance) {
    return instance.provideBluetoothManager();
  }
}
