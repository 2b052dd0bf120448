/*
 * Fills the fragment's injected fields from three providers when injectMembers runs. The Android
 * injector is set first, then the base class's navigator through that class's own injector, then
 * this class's navigator field. Each provider's get is called once per injection. The constructor
 * and create only store the providers.
 */
package com.obsatro.mydrive.gui.fragments;

import com.obsatro.mydrive.gui.Navigator;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ImportedLocationProgressIndicatorFragment_MembersInjector
        implements MembersInjector<ImportedLocationProgressIndicatorFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> baseNavigatorProvider;

  private final Provider<Navigator> navigatorProvider;

  public ImportedLocationProgressIndicatorFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> baseNavigatorProvider,
      Provider<Navigator> navigatorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.baseNavigatorProvider = baseNavigatorProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static MembersInjector<ImportedLocationProgressIndicatorFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> baseNavigatorProvider,
      Provider<Navigator> navigatorProvider) {
    return new ImportedLocationProgressIndicatorFragment_MembersInjector(
        androidInjectorProvider, baseNavigatorProvider, navigatorProvider);
  }

  @Override
  public void injectMembers(ImportedLocationProgressIndicatorFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    NKWRequestIndicatorFragmentBase_MembersInjector.injectNavigator(instance, baseNavigatorProvider.get());
    // Assigns the navigator field declared in ImportedLocationProgressIndicatorFragment, apart
    // from the value handed to the base class injector just above.
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Static, and sets the package-visible field directly, which works because this class is in the
   * same package.
   */
  public static void injectNavigator(ImportedLocationProgressIndicatorFragment instance,
      Navigator navigator) {
    instance.navigator = navigator;
  }
}
