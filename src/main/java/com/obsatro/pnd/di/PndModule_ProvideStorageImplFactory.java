/*
 * Produces a StorageImpl by passing a Context from its provider to PndModule.provideStorageImpl on
 * each get(). StorageImpl is the type that the storage, notification storage and controller
 * factories in this package take.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.pnd.persistance.StorageImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideStorageImplFactory implements Factory<StorageImpl> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  public PndModule_ProvideStorageImplFactory(PndModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageImpl get() {
    return provideStorageImpl(module, contextProvider.get());
  }

  public static PndModule_ProvideStorageImplFactory create(PndModule module,
      Provider<Context> contextProvider) {
    return new PndModule_ProvideStorageImplFactory(module, contextProvider);
  }

  public static StorageImpl provideStorageImpl(PndModule instance, Context context) {
    // The module call receives only the Context; a null return is rejected with
    // NullPointerException instead of being handed on.
    return Preconditions.checkNotNull(instance.provideStorageImpl(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
