/*
 * Makes AddFavoriteSearchFragment injectable, even though the module is named for a
 * search-favorite fragment. The nested subcomponent is installed as a child of the including
 * component, and its factory is keyed by the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesSearchFavoriteFragment.AddFavoriteSearchFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesSearchFavoriteFragment {
  private FragmentBindingModule_ContributesSearchFavoriteFragment() {}

  /**
   * The class key, not the module name, decides which fragment this factory serves. Lookup uses
   * the exact runtime class.
   */
  @Binds
  @IntoMap
  @ClassKey(AddFavoriteSearchFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AddFavoriteSearchFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface AddFavoriteSearchFragmentSubcomponent extends AndroidInjector<AddFavoriteSearchFragment> {
    /**
     * Creates an injector for the AddFavoriteSearchFragment instance passed to create.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AddFavoriteSearchFragment> {}
  }
}
