/*
 * Makes HelpIdentifyDeviceFragment injectable by dagger-android: its subcomponent factory goes
 * into the map of AndroidInjector factories under HelpIdentifyDeviceFragment.class, the key a
 * dispatching injector uses when that fragment asks to be injected.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.HelpIdentifyDeviceFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment.HelpIdentifyDeviceFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment {
  private FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment() {}

  @Binds
  @IntoMap
  @ClassKey(HelpIdentifyDeviceFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      HelpIdentifyDeviceFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface HelpIdentifyDeviceFragmentSubcomponent extends AndroidInjector<HelpIdentifyDeviceFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<HelpIdentifyDeviceFragment> {}
  }
}
