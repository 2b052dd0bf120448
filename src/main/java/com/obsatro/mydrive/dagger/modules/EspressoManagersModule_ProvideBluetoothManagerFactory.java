/*
 * Adapts EspressoManagersModule.provideBluetoothManager to Dagger's Factory interface, so a
 * component can request a BluetoothManager through get(). The factory caches nothing: each get()
 * calls the module again, and the module builds a new MockBluetoothManagerImpl on every call.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class EspressoManagersModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final EspressoManagersModule module;

  public EspressoManagersModule_ProvideBluetoothManagerFactory(EspressoManagersModule module) {
    this.module = module;
  }

  @Override
  public BluetoothManager get() {
    // A null from the module becomes an immediate NullPointerException carrying this message
    // instead of being handed to the caller.
    return Preconditions.checkNotNull(module.provideBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothManager> create(EspressoManagersModule module) {
    return new EspressoManagersModule_ProvideBluetoothManagerFactory(module);
  }

  /** Proxies {@link EspressoManagersModule#provideBluetoothManager()}. */
  public static BluetoothManager proxyProvideBluetoothManager(EspressoManagersModule instance) {
    return instance.provideBluetoothManager();
  }
}
