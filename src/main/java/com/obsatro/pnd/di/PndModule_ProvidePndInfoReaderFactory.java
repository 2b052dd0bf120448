/*
 * Creates the PndInfoReader binding from a DeviceStorage and a BluetoothManager, each taken from
 * its provider when get() is called, and passes them to PndModule.providePndInfoReader. The static
 * method is the shared entry point that calls the module and turns a null result into a
 * NullPointerException.
 */
package com.obsatro.pnd.di;

import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.persistance.DeviceStorage;
import com.obsatro.pnd.pndInfo.PndInfoReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvidePndInfoReaderFactory implements Factory<PndInfoReader> {
  private final PndModule module;

  private final Provider<DeviceStorage> storageProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public PndModule_ProvidePndInfoReaderFactory(PndModule module,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public PndInfoReader get() {
    // Storage is resolved before the Bluetooth manager; if the storage provider throws, the
    // Bluetooth provider is never asked.
    return providePndInfoReader(module, storageProvider.get(), bluetoothManagerProvider.get());
  }

  public static PndModule_ProvidePndInfoReaderFactory create(PndModule module,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new PndModule_ProvidePndInfoReaderFactory(module, storageProvider, bluetoothManagerProvider);
  }

  public static PndInfoReader providePndInfoReader(PndModule instance, DeviceStorage storage, BluetoothManager bluetoothManager) {
    return Preconditions.checkNotNull(instance.providePndInfoReader(storage, bluetoothManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
