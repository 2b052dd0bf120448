/*
 * Wires PairingInProgressFragment into dagger-android: the fragment gets its own subcomponent,
 * whose factory is placed in the class-keyed map of AndroidInjector factories.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.PairingInProgressFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectPairingFragment.PairingInProgressFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectPairingFragment {
  private FragmentBindingModule_ContributesConnectPairingFragment() {}

  @Binds
  @IntoMap
  @ClassKey(PairingInProgressFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PairingInProgressFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface PairingInProgressFragmentSubcomponent extends AndroidInjector<PairingInProgressFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<PairingInProgressFragment> {}
  }
}
