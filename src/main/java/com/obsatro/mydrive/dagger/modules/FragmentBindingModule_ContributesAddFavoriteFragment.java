/*
 * Dagger module that lets dagger.android inject AddFavoriteFragment. It declares a subcomponent
 * for the fragment and binds that subcomponent's factory into the map of injector factories, keyed
 * by the fragment class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesAddFavoriteFragment.AddFavoriteFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesAddFavoriteFragment {
  /**
   * Dagger reads this module only through its annotations, so it is never instantiated.
   */
  private FragmentBindingModule_ContributesAddFavoriteFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AddFavoriteFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AddFavoriteFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface AddFavoriteFragmentSubcomponent extends AndroidInjector<AddFavoriteFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AddFavoriteFragment> {}
  }
}
