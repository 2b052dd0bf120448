/*
 * Makes NoNetworkErrorFragment injectable through Dagger's Android injection. The module installs
 * the nested subcomponent and maps its factory under the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesNoNetworkErrorFragment.NoNetworkErrorFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesNoNetworkErrorFragment {
  private FragmentBindingModule_ContributesNoNetworkErrorFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed injector map. Duplicate keys for one class in
   * the same component are a Dagger build error.
   */
  @Binds
  @IntoMap
  @ClassKey(NoNetworkErrorFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NoNetworkErrorFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface NoNetworkErrorFragmentSubcomponent extends AndroidInjector<NoNetworkErrorFragment> {
    /**
     * The factory's create method takes the fragment instance to be injected.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NoNetworkErrorFragment> {}
  }
}
