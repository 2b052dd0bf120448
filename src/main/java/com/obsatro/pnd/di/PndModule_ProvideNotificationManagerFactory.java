/*
 * Supplies a NotificationsManager for Dagger. get() resolves a Context and a NotificationStorage
 * from their providers and passes them to PndModule.provideNotificationManager, failing on a null
 * result.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.mydrive.notifications.NotificationsManager;
import com.obsatro.mydrive.notifications.persistence.NotificationStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideNotificationManagerFactory implements Factory<NotificationsManager> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  /**
   * Storage comes through its own provider, so the manager built here gets whichever
   * NotificationStorage that provider returns at each get().
   */
  private final Provider<NotificationStorage> notificationStorageProvider;

  public PndModule_ProvideNotificationManagerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<NotificationStorage> notificationStorageProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.notificationStorageProvider = notificationStorageProvider;
  }

  @Override
  public NotificationsManager get() {
    // No result is cached; repeated get() calls invoke the module method each time.
    return provideNotificationManager(module, contextProvider.get(), notificationStorageProvider.get());
  }

  public static PndModule_ProvideNotificationManagerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<NotificationStorage> notificationStorageProvider) {
    return new PndModule_ProvideNotificationManagerFactory(module, contextProvider, notificationStorageProvider);
  }

  /**
   * Static form usable with dependencies already at hand; Preconditions.checkNotNull throws a
   * NullPointerException with the message when the module method returns null.
   */
  public static NotificationsManager provideNotificationManager(PndModule instance, Context context, NotificationStorage notificationStorage) {
    return Preconditions.checkNotNull(instance.provideNotificationManager(context, notificationStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
