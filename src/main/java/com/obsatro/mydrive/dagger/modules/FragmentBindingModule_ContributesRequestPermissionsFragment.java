/*
 * Makes RequestPermissionsFragment, in the connect-flow package, injectable. Any component that
 * includes this module gets the subcomponent below as a child, with its factory mapped under the
 * fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesRequestPermissionsFragment.RequestPermissionsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesRequestPermissionsFragment {
  private FragmentBindingModule_ContributesRequestPermissionsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(RequestPermissionsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RequestPermissionsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface RequestPermissionsFragmentSubcomponent extends AndroidInjector<RequestPermissionsFragment> {
    /**
     * Yields one injector per fragment instance passed to create.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RequestPermissionsFragment> {}
  }
}
