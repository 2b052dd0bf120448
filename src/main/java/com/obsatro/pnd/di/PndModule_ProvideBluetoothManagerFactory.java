/*
 * Supplies a BluetoothManager for Dagger by passing a Context from its provider to
 * PndModule.provideBluetoothManager on each get().
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.pnd.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  public PndModule_ProvideBluetoothManagerFactory(PndModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothManager get() {
    // Nothing is cached here: every get() calls the module method again, so any single-instance
    // behaviour must come from scoping outside this class or from the module itself.
    return provideBluetoothManager(module, contextProvider.get());
  }

  public static PndModule_ProvideBluetoothManagerFactory create(PndModule module,
      Provider<Context> contextProvider) {
    return new PndModule_ProvideBluetoothManagerFactory(module, contextProvider);
  }

  public static BluetoothManager provideBluetoothManager(PndModule instance, Context context) {
    // A null from the module is turned into a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(instance.provideBluetoothManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
