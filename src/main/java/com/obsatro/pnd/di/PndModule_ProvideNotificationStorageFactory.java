/*
 * Supplies the NotificationStorage binding by passing a StorageImpl from its provider to
 * PndModule.provideNotificationStorage and rejecting a null return. Each get() resolves the
 * StorageImpl provider once and then delegates to the static method.
 */
package com.obsatro.pnd.di;

import com.obsatro.mydrive.notifications.persistence.NotificationStorage;
import com.obsatro.pnd.persistance.StorageImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideNotificationStorageFactory implements Factory<NotificationStorage> {
  private final PndModule module;

  private final Provider<StorageImpl> storageImplProvider;

  public PndModule_ProvideNotificationStorageFactory(PndModule module,
      Provider<StorageImpl> storageImplProvider) {
    this.module = module;
    this.storageImplProvider = storageImplProvider;
  }

  @Override
  public NotificationStorage get() {
    return provideNotificationStorage(module, storageImplProvider.get());
  }

  public static PndModule_ProvideNotificationStorageFactory create(PndModule module,
      Provider<StorageImpl> storageImplProvider) {
    return new PndModule_ProvideNotificationStorageFactory(module, storageImplProvider);
  }

  public static NotificationStorage provideNotificationStorage(PndModule instance, StorageImpl storageImpl) {
    // A null from the module method becomes a NullPointerException carrying this message, so
    // NotificationStorage consumers can rely on getting a value.
    return Preconditions.checkNotNull(instance.provideNotificationStorage(storageImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
