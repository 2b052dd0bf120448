/*
 * Wires ConnectHelpFragment into dagger-android injection by declaring a one-fragment subcomponent
 * and adding its factory to the class-keyed map of injector factories.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ConnectHelpFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Listing the subcomponent here makes Dagger generate it as a child of whatever component installs
 * this module, which is what makes its Factory available to bind.
 */
@Module(
  subcomponents = FragmentBindingModule_ContributesConnectHelpFragment.ConnectHelpFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectHelpFragment {
  private FragmentBindingModule_ContributesConnectHelpFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConnectHelpFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConnectHelpFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConnectHelpFragmentSubcomponent extends AndroidInjector<ConnectHelpFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConnectHelpFragment> {}
  }
}
