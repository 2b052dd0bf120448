/*
 * Makes SearchResultsFragment, in the traffic-viewer package, injectable. This module installs the
 * nested subcomponent and maps its factory under that fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesSearchResultsFragment.SearchResultsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesSearchResultsFragment {
  private FragmentBindingModule_ContributesSearchResultsFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed injector map. A duplicate key in one
   * component is a Dagger build error.
   */
  @Binds
  @IntoMap
  @ClassKey(SearchResultsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SearchResultsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface SearchResultsFragmentSubcomponent extends AndroidInjector<SearchResultsFragment> {
    /**
     * create takes the SearchResultsFragment instance to be injected.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SearchResultsFragment> {}
  }
}
