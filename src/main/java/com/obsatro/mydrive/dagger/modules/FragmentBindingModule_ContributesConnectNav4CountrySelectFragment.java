/*
 * Provides dagger-android injection for Nav4CountrySelectFragment through a subcomponent that
 * extends AndroidInjector for that fragment, with the subcomponent's factory contributed to the
 * class-keyed injector-factory map.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectNav4CountrySelectFragment.Nav4CountrySelectFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectNav4CountrySelectFragment {
  private FragmentBindingModule_ContributesConnectNav4CountrySelectFragment() {}

  @Binds
  @IntoMap
  @ClassKey(Nav4CountrySelectFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      Nav4CountrySelectFragmentSubcomponent.Factory builder);

  /**
   * Each injection request builds a fresh instance of this subcomponent through its Factory and
   * injects the fragment's members with it.
   */
  @Subcomponent
  public interface Nav4CountrySelectFragmentSubcomponent extends AndroidInjector<Nav4CountrySelectFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<Nav4CountrySelectFragment> {}
  }
}
