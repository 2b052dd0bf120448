/*
 * Makes SaveRouteFragment injectable through Dagger's Android injection. Including this module in
 * a component installs the nested subcomponent as that component's child.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.saveroute.SaveRouteFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesSaveRouteFragment {
  private FragmentBindingModule_ContributesSaveRouteFragment() {}

  /**
   * Adds the subcomponent factory to the injector map, keyed by the exact class SaveRouteFragment.
   */
  @Binds
  @IntoMap
  @ClassKey(SaveRouteFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SaveRouteFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface SaveRouteFragmentSubcomponent extends AndroidInjector<SaveRouteFragment> {
    /**
     * Its create method builds an injector bound to one SaveRouteFragment instance.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SaveRouteFragment> {}
  }
}
