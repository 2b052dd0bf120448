/*
 * Makes RoutesFragment injectable by installing the subcomponent below and mapping its factory
 * under RoutesFragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesRoutesFragment {
  private FragmentBindingModule_ContributesRoutesFragment() {}

  /**
   * The injector map is consulted with the fragment's exact runtime class when injection is
   * requested.
   */
  @Binds
  @IntoMap
  @ClassKey(RoutesFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutesFragmentSubcomponent.Factory builder);

  /**
   * Injectors from this subcomponent draw their dependencies from the parent component.
   */
  @Subcomponent
  public interface RoutesFragmentSubcomponent extends AndroidInjector<RoutesFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutesFragment> {}
  }
}
