/*
 * Sets the service's package-visible manager field from a Provider. injectMembers fetches the
 * value with get() on each call, while the static method writes an already obtained manager
 * directly; both classes share a package, so no setter is needed.
 */
package com.obsatro.mydrive.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationServerService_MembersInjector
  implements MembersInjector<NotificationServerService>
{
  private final Provider<NotificationsManager> mNotificationsManagerProvider;

  public NotificationServerService_MembersInjector(Provider<NotificationsManager> mNotificationsManagerProvider)
  {
    this.mNotificationsManagerProvider = mNotificationsManagerProvider;
  }

  public static MembersInjector<NotificationServerService> create(Provider<NotificationsManager> mNotificationsManagerProvider)
  {
    return new NotificationServerService_MembersInjector(mNotificationsManagerProvider);
  }

  @Override
  public void injectMembers(NotificationServerService instance)
  {
    // Each call asks the provider again, so the provider's scoping decides whether services share
    // one manager.
    injectMNotificationsManager(instance, this.mNotificationsManagerProvider.get());
  }

  public static void injectMNotificationsManager(NotificationServerService instance, NotificationsManager mNotificationsManager)
  {
    instance.mNotificationsManager = mNotificationsManager;
  }
}
