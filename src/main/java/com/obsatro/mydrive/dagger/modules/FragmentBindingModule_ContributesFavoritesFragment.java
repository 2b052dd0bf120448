/*
 * Provides dagger-android injection for FavoritesFragment: a subcomponent is declared and its
 * factory contributed to the map of AndroidInjector factories keyed by FavoritesFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesFavoritesFragment {
  private FragmentBindingModule_ContributesFavoritesFragment() {}

  @Binds
  @IntoMap
  @ClassKey(FavoritesFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FavoritesFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface FavoritesFragmentSubcomponent extends AndroidInjector<FavoritesFragment> {
    /**
     * Its create method, inherited from AndroidInjector.Factory, takes the fragment instance and
     * returns a subcomponent that injects it.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<FavoritesFragment> {}
  }
}
