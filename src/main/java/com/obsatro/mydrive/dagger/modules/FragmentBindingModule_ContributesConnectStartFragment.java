/*
 * Declares how dagger-android injects ConnectStartFragment: a subcomponent for that fragment, with
 * its factory bound into the multibound injector-factory map keyed by ConnectStartFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ConnectStartFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectStartFragment.ConnectStartFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectStartFragment {
  /**
   * No instance is ever needed, as the module holds only an abstract binding, so construction
   * outside the class is blocked.
   */
  private FragmentBindingModule_ContributesConnectStartFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConnectStartFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConnectStartFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConnectStartFragmentSubcomponent extends AndroidInjector<ConnectStartFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConnectStartFragment> {}
  }
}
