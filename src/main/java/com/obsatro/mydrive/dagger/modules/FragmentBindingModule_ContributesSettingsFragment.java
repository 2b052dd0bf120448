/*
 * Makes SettingsFragment injectable by installing the subcomponent below and mapping its factory
 * under SettingsFragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.SettingsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesSettingsFragment {
  /**
   * Private, because Dagger reads only the abstract binding and never instantiates the module.
   */
  private FragmentBindingModule_ContributesSettingsFragment() {}

  /**
   * Matched against the fragment's exact runtime class when that fragment requests injection.
   */
  @Binds
  @IntoMap
  @ClassKey(SettingsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SettingsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SettingsFragment> {}
  }
}
