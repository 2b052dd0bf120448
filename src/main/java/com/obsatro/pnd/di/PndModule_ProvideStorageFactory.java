/*
 * Turns a StorageImpl, taken from its provider on each get(), into the DeviceStorage binding by
 * passing it through PndModule.provideStorage. The NotificationStorage factory in this package
 * also takes a Provider<StorageImpl>, so both bindings are built from StorageImpl values.
 */
package com.obsatro.pnd.di;

import com.obsatro.pnd.persistance.DeviceStorage;
import com.obsatro.pnd.persistance.StorageImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideStorageFactory implements Factory<DeviceStorage> {
  private final PndModule module;

  private final Provider<StorageImpl> storageImplProvider;

  public PndModule_ProvideStorageFactory(PndModule module,
      Provider<StorageImpl> storageImplProvider) {
    this.module = module;
    this.storageImplProvider = storageImplProvider;
  }

  @Override
  public DeviceStorage get() {
    return provideStorage(module, storageImplProvider.get());
  }

  public static PndModule_ProvideStorageFactory create(PndModule module,
      Provider<StorageImpl> storageImplProvider) {
    return new PndModule_ProvideStorageFactory(module, storageImplProvider);
  }

  public static DeviceStorage provideStorage(PndModule instance, StorageImpl storageImpl) {
    // A null module result raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideStorage(storageImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
