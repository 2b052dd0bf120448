/*
 * Assembles a PndController from seven dependencies (Context, StorageImpl, BluetoothManager,
 * PndInfoReader, AppLinkManager, NotificationServerManager and VoiceManager), taken from their
 * providers and passed to PndModule.providePndController. The factory stores only providers, so
 * everything below the controller is resolved when get() runs, not at construction. The static
 * provide method is the one place that calls the module, and it refuses a null result. A change to
 * the module method's parameters must be mirrored in the field list, in both constructors'
 * argument order and in the call inside get().
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.datasharing.AppLinkManager;
import com.obsatro.pnd.notifications.NotificationServerManager;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.pnd.pndInfo.PndInfoReader;
import com.obsatro.pnd.voice.VoiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvidePndControllerFactory implements Factory<PndController> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  /**
   * The controller takes the concrete StorageImpl, while the notification server, info reader and
   * voice factories in this package ask for DeviceStorage.
   */
  private final Provider<StorageImpl> storageProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<PndInfoReader> pndInfoReaderProvider;

  private final Provider<AppLinkManager> appLinkManagerProvider;

  private final Provider<NotificationServerManager> notificationServerManagerProvider;

  private final Provider<VoiceManager> voiceManagerProvider;

  public PndModule_ProvidePndControllerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<StorageImpl> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<PndInfoReader> pndInfoReaderProvider,
      Provider<AppLinkManager> appLinkManagerProvider,
      Provider<NotificationServerManager> notificationServerManagerProvider,
      Provider<VoiceManager> voiceManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.pndInfoReaderProvider = pndInfoReaderProvider;
    this.appLinkManagerProvider = appLinkManagerProvider;
    this.notificationServerManagerProvider = notificationServerManagerProvider;
    this.voiceManagerProvider = voiceManagerProvider;
  }

  @Override
  public PndController get() {
    // Providers are resolved left to right in parameter order; if one throws, the rest are never
    // asked and no controller is built.
    return providePndController(module, contextProvider.get(), storageProvider.get(), bluetoothManagerProvider.get(), pndInfoReaderProvider.get(), appLinkManagerProvider.get(), notificationServerManagerProvider.get(), voiceManagerProvider.get());
  }

  public static PndModule_ProvidePndControllerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<StorageImpl> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<PndInfoReader> pndInfoReaderProvider,
      Provider<AppLinkManager> appLinkManagerProvider,
      Provider<NotificationServerManager> notificationServerManagerProvider,
      Provider<VoiceManager> voiceManagerProvider) {
    // Takes the same arguments in the same order as the constructor.
    return new PndModule_ProvidePndControllerFactory(module, contextProvider, storageProvider, bluetoothManagerProvider, pndInfoReaderProvider, appLinkManagerProvider, notificationServerManagerProvider, voiceManagerProvider);
  }

  public static PndController providePndController(PndModule instance, Context context, StorageImpl storage, BluetoothManager bluetoothManager, PndInfoReader pndInfoReader, AppLinkManager appLinkManager, NotificationServerManager notificationServerManager, VoiceManager voiceManager) {
    // Throws NullPointerException with the message below when the module returns null.
    return Preconditions.checkNotNull(instance.providePndController(context, storage, bluetoothManager, pndInfoReader, appLinkManager, notificationServerManager, voiceManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
