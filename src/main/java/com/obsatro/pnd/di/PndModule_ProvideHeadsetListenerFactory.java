/*
 * Supplies a BluetoothHeadsetListener for Dagger. get() resolves a Context and a BluetoothManager,
 * in that order, and passes both to PndModule.provideHeadsetListener.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.voice.BluetoothHeadsetListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideHeadsetListenerFactory implements Factory<BluetoothHeadsetListener> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  /**
   * The listener receives whatever BluetoothManager this provider returns at get() time; whether
   * that instance is shared with other consumers depends on the provider.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public PndModule_ProvideHeadsetListenerFactory(PndModule module,
      Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothHeadsetListener get() {
    // Both providers are queried on every call, and neither result is cached.
    return provideHeadsetListener(module, contextProvider.get(), bluetoothManagerProvider.get());
  }

  public static PndModule_ProvideHeadsetListenerFactory create(PndModule module,
      Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new PndModule_ProvideHeadsetListenerFactory(module, contextProvider, bluetoothManagerProvider);
  }

  /**
   * Static entry point taking ready dependencies; a null from the module method raises a
   * NullPointerException with the stated message instead of being returned.
   */
  public static BluetoothHeadsetListener provideHeadsetListener(PndModule instance, Context context, BluetoothManager bluetoothManager) {
    return Preconditions.checkNotNull(instance.provideHeadsetListener(context, bluetoothManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
