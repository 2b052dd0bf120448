/*
 * Adapts MockManagersModule.provideBluetoothManager to Dagger's Factory interface. With this
 * module the BluetoothManager handed out is a MockBluetoothManagerImpl, the same type
 * EspressoManagersModule supplies.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("SuppressWarnings")
public final class MockManagersModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final MockManagersModule module;

  public MockManagersModule_ProvideBluetoothManagerFactory(MockManagersModule module) {
    this.module = module;
  }

  @Override
  public BluetoothManager get() {
    // A new MockBluetoothManagerImpl is made on every get(), since the factory keeps none, and a
    // null would raise a NullPointerException.
    return Preconditions.checkNotNull(module.provideBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothManager> create(MockManagersModule module) {
    return new MockManagersModule_ProvideBluetoothManagerFactory(module);
  }

  /** Proxies {@link MockManagersModule#provideBluetoothManager()}. */
  public static BluetoothManager proxyProvideBluetoothManager(MockManagersModule instance) {
    return instance.provideBluetoothManager();
  }
}
