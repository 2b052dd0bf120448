/*
 * Wires ImportedLocationProgressIndicatorFragment into dagger-android injection: the module
 * declares a subcomponent for that fragment and binds the subcomponent's factory into the
 * multibound map of injector factories, keyed by ImportedLocationProgressIndicatorFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment.ImportedLocationProgressIndicatorFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment {
  private FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment() {}

  /**
   * Dagger generates the map entry from this abstract method; the key decides which fragment class
   * the factory serves, and two entries with the same key would be a build error.
   */
  @Binds
  @IntoMap
  @ClassKey(ImportedLocationProgressIndicatorFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ImportedLocationProgressIndicatorFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ImportedLocationProgressIndicatorFragmentSubcomponent extends AndroidInjector<ImportedLocationProgressIndicatorFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ImportedLocationProgressIndicatorFragment> {}
  }
}
