/*
 * Fills the injected fields of a NotificationsSettingsActivity for Dagger. injectMembers first
 * sets the android injector that DaggerAppCompatActivity needs, through that class's own injector,
 * and then sets the NotificationStorage field. Each value is taken from its provider at injection
 * time, not when this injector is made.
 */
package com.obsatro.mydrive.gui.activities.notifications;

import com.obsatro.mydrive.notifications.persistence.NotificationStorage;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class NotificationsSettingsActivity_MembersInjector implements MembersInjector<NotificationsSettingsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<NotificationStorage> notificationStorageProvider;

  public NotificationsSettingsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<NotificationStorage> notificationStorageProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.notificationStorageProvider = notificationStorageProvider;
  }

  public static MembersInjector<NotificationsSettingsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<NotificationStorage> notificationStorageProvider) {
    return new NotificationsSettingsActivity_MembersInjector(androidInjectorProvider, notificationStorageProvider);
  }

  @Override
  public void injectMembers(NotificationsSettingsActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNotificationStorage(instance, notificationStorageProvider.get());
  }

  public static void injectNotificationStorage(NotificationsSettingsActivity instance,
      NotificationStorage notificationStorage) {
    // Writes the field directly, which its package-private access allows from this package. This
    // static method lets callers inject without an injector instance.
    instance.notificationStorage = notificationStorage;
  }
}
