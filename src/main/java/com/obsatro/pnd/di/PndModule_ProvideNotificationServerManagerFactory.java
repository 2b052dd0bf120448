/*
 * Builds a NotificationServerManager for Dagger by taking a Context, a DeviceStorage and a
 * NotificationsManager from their providers and handing them to
 * PndModule.provideNotificationServerManager. get() asks the three providers in that order on
 * every call, so whether callers share one instance depends on the providers and scope supplied
 * elsewhere. A null result from the module is turned into an exception instead of being returned.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.mydrive.notifications.NotificationsManager;
import com.obsatro.pnd.notifications.NotificationServerManager;
import com.obsatro.pnd.persistance.DeviceStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideNotificationServerManagerFactory implements Factory<NotificationServerManager> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceStorage> storageProvider;

  private final Provider<NotificationsManager> notificationsManagerProvider;

  public PndModule_ProvideNotificationServerManagerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<NotificationsManager> notificationsManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.notificationsManagerProvider = notificationsManagerProvider;
  }

  @Override
  public NotificationServerManager get() {
    return provideNotificationServerManager(module, contextProvider.get(), storageProvider.get(), notificationsManagerProvider.get());
  }

  /**
   * Same as the constructor: it keeps only the provider references, so no dependency is resolved
   * until get() runs.
   */
  public static PndModule_ProvideNotificationServerManagerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<NotificationsManager> notificationsManagerProvider) {
    return new PndModule_ProvideNotificationServerManagerFactory(module, contextProvider, storageProvider, notificationsManagerProvider);
  }

  public static NotificationServerManager provideNotificationServerManager(PndModule instance, Context context, DeviceStorage storage, NotificationsManager notificationsManager) {
    // Preconditions.checkNotNull throws NullPointerException with this message when the module
    // method returns null, so consumers never receive null.
    return Preconditions.checkNotNull(instance.provideNotificationServerManager(context, storage, notificationsManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
