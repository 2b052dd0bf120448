/*
 * Supplies an AppLink for Dagger. Each get() takes a Context from its provider and passes it to
 * PndModule.provideAppLink, and a null result is rejected with a NullPointerException.
 */
package com.obsatro.pnd.di;

import android.content.Context;

import com.obsatro.mydrive.applink.AppLink;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PndModule_ProvideAppLinkFactory implements Factory<AppLink> {
  private final PndModule module;

  private final Provider<Context> contextProvider;

  public PndModule_ProvideAppLinkFactory(PndModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLink get() {
    return provideAppLink(module, contextProvider.get());
  }

  public static PndModule_ProvideAppLinkFactory create(PndModule module,
      Provider<Context> contextProvider) {
    return new PndModule_ProvideAppLinkFactory(module, contextProvider);
  }

  /**
   * Static, so code that already holds a Context can call the module method directly; the message
   * names the non-null contract the module method broke.
   */
  public static AppLink provideAppLink(PndModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideAppLink(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
