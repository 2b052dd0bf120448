/*
 * Builds the VoiceManager binding. get() resolves a Context, a DeviceStorage, a BluetoothManager
 * and a BluetoothHeadsetListener from their providers, in that order, and hands all four to
 * PndModule.provideVoiceManager. Only provider references are held, so construction cost and
 * instance sharing are decided by the providers passed to create() or to the constructor. A null
 * result from the module is never returned; it becomes a NullPointerException.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.persistance.DeviceStorage;
import com.obsatro.pnd.voice.BluetoothHeadsetListener;
import com.obsatro.pnd.voice.VoiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideVoiceManagerFactory implements Factory<VoiceManager> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DeviceStorage> storageProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  /**
   * The headset listener comes from the voice package, unlike the other dependencies, and is
   * passed to the module unchanged.
   */
  private final Provider<BluetoothHeadsetListener> bluetoothHeadsetListenerProvider;

  public PndModule_ProvideVoiceManagerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothHeadsetListener> bluetoothHeadsetListenerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storageProvider = storageProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bluetoothHeadsetListenerProvider = bluetoothHeadsetListenerProvider;
  }

  @Override
  public VoiceManager get() {
    return provideVoiceManager(module, contextProvider.get(), storageProvider.get(), bluetoothManagerProvider.get(), bluetoothHeadsetListenerProvider.get());
  }

  public static PndModule_ProvideVoiceManagerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<DeviceStorage> storageProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothHeadsetListener> bluetoothHeadsetListenerProvider) {
    return new PndModule_ProvideVoiceManagerFactory(module, contextProvider, storageProvider, bluetoothManagerProvider, bluetoothHeadsetListenerProvider);
  }

  public static VoiceManager provideVoiceManager(PndModule instance, Context context, DeviceStorage storage, BluetoothManager bluetoothManager, BluetoothHeadsetListener bluetoothHeadsetListener) {
    // Argument order here must match the module method's parameter order; the message is used when
    // the module returns null.
    return Preconditions.checkNotNull(instance.provideVoiceManager(context, storage, bluetoothManager, bluetoothHeadsetListener), "Cannot return null from a non-@Nullable @Provides method");
  }
}
