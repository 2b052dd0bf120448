/*
 * Supplies an AppLinkManager for Dagger. Each get() pulls a Context, DeviceStorage, AppLink,
 * BluetoothManager and Nav4SetupManager from five providers and hands them to
 * PndModule.provideAppLinkManager. The result must be non-null; a null return fails with a
 * NullPointerException carrying the @Provides message.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.datasharing.AppLinkManager;
import com.obsatro.pnd.legacy.Nav4SetupManager;
import com.obsatro.pnd.persistance.DeviceStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideAppLinkManagerFactory implements Factory<AppLinkManager> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceStorage> storageProvider;

  private final Provider<AppLink> appLinkProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<Nav4SetupManager> nav4SetupManagerProvider;

  /**
   * The providers are stored, not resolved, so no dependency is built until get() runs; each get()
   * resolves all five again.
   */
  public PndModule_ProvideAppLinkManagerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<AppLink> appLinkProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<Nav4SetupManager> nav4SetupManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.appLinkProvider = appLinkProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.nav4SetupManagerProvider = nav4SetupManagerProvider;
  }

  @Override
  public AppLinkManager get() {
    // Arguments are resolved left to right in the order of the module method's parameters, so the
    // dependencies are created in that order. A failing provider stops the call before the module
    // method runs.
    return provideAppLinkManager(module, contextProvider.get(), storageProvider.get(), appLinkProvider.get(), bluetoothManagerProvider.get(), nav4SetupManagerProvider.get());
  }

  /**
   * Static creation matching the constructor, for use where a Factory reference is wanted rather
   * than a value.
   */
  public static PndModule_ProvideAppLinkManagerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<AppLink> appLinkProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<Nav4SetupManager> nav4SetupManagerProvider) {
    return new PndModule_ProvideAppLinkManagerFactory(module, contextProvider, storageProvider, appLinkProvider, bluetoothManagerProvider, nav4SetupManagerProvider);
  }

  public static AppLinkManager provideAppLinkManager(PndModule instance, Context context, DeviceStorage storage, AppLink appLink, BluetoothManager bluetoothManager, Nav4SetupManager nav4SetupManager) {
    return Preconditions.checkNotNull(instance.provideAppLinkManager(context, storage, appLink, bluetoothManager, nav4SetupManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
