/*
 * Fills the injectable fields of an AppLinkService under Dagger's MembersInjector contract.
 * injectMembers pulls one AppLink and one DeviceStorage from their providers and writes them
 * straight into the instance's fields through the static inject methods.
 */
package com.obsatro.pnd.datasharing;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.pnd.persistance.DeviceStorage;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AppLinkService_MembersInjector implements MembersInjector<AppLinkService> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AppLink> appLinkProvider;

  private final Provider<DeviceStorage> storageProvider;

  public AppLinkService_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppLink> appLinkProvider,
      Provider<DeviceStorage> storageProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.appLinkProvider = appLinkProvider;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<AppLinkService> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppLink> appLinkProvider,
      Provider<DeviceStorage> storageProvider) {
    return new AppLinkService_MembersInjector(androidInjectorProvider, appLinkProvider, storageProvider);
  }

  /**
   * Each call asks the providers anew, so whether the same AppLink or storage object is reused
   * depends on how those providers are scoped.
   */
  @Override
  public void injectMembers(AppLinkService instance) {
    injectAppLink(instance, appLinkProvider.get());
    injectStorage(instance, storageProvider.get());
  }

  /**
   * The method is static and assigns the field directly, so it works on an instance built
   * elsewhere; the target fields must be visible within this package.
   */
  public static void injectAppLink(AppLinkService instance, AppLink appLink) {
    instance.appLink = appLink;
  }

  public static void injectStorage(AppLinkService instance, DeviceStorage storage) {
    instance.storage = storage;
  }
}
