/*
 * Supplies a Nav4SetupManager for Dagger. get() resolves a DeviceStorage and a BluetoothManager
 * from their providers and passes them to PndModule.provideNav4SetupManager.
 */
package com.obsatro.pnd.di;

import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.legacy.Nav4SetupManager;
import com.obsatro.pnd.persistance.DeviceStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideNav4SetupManagerFactory implements Factory<Nav4SetupManager> {
  private final PndModule module;

  private final Provider<DeviceStorage> storageProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public PndModule_ProvideNav4SetupManagerFactory(PndModule module,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public Nav4SetupManager get() {
    // Storage is resolved before the Bluetooth manager, matching the module method's parameter
    // order; each call resolves both again.
    return provideNav4SetupManager(module, storageProvider.get(), bluetoothManagerProvider.get());
  }

  /**
   * Static creation equivalent to calling the constructor with the same module and providers.
   */
  public static PndModule_ProvideNav4SetupManagerFactory create(PndModule module,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new PndModule_ProvideNav4SetupManagerFactory(module, storageProvider, bluetoothManagerProvider);
  }

  public static Nav4SetupManager provideNav4SetupManager(PndModule instance, DeviceStorage storage, BluetoothManager bluetoothManager) {
    // A null from the module method is rejected with a NullPointerException carrying the message,
    // so callers of get() never see null.
    return Preconditions.checkNotNull(instance.provideNav4SetupManager(storage, bluetoothManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
