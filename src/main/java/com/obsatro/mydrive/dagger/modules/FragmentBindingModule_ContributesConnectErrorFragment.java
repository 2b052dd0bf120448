/*
 * Lets ConnectErrorFragment be injected through dagger-android: the module declares a subcomponent
 * for it and binds that subcomponent's factory into the multibound map of AndroidInjector
 * factories, keyed by ConnectErrorFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ConnectErrorFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectErrorFragment.ConnectErrorFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectErrorFragment {
  /**
   * Private and never called, since Dagger uses only the abstract binding and needs no instance of
   * this module.
   */
  private FragmentBindingModule_ContributesConnectErrorFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConnectErrorFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConnectErrorFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConnectErrorFragmentSubcomponent extends AndroidInjector<ConnectErrorFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConnectErrorFragment> {}
  }
}
