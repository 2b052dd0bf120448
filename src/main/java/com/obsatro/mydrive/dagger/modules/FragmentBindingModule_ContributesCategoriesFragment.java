/*
 * Dagger module that lets dagger.android inject CategoriesFragment. It declares a subcomponent for
 * the fragment and binds that subcomponent's factory into the map of injector factories, keyed by
 * the fragment class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.roadtrips.CategoriesFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesCategoriesFragment {
  /**
   * Dagger reads this module only through its annotations, so it is never instantiated.
   */
  private FragmentBindingModule_ContributesCategoriesFragment() {}

  @Binds
  @IntoMap
  @ClassKey(CategoriesFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CategoriesFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface CategoriesFragmentSubcomponent extends AndroidInjector<CategoriesFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CategoriesFragment> {}
  }
}
