/*
 * Enables dagger-android injection for ReadyToConnectFragment by declaring a subcomponent for it
 * and contributing that subcomponent's factory to the injector-factory map under
 * ReadyToConnectFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectReadyFragment.ReadyToConnectFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectReadyFragment {
  private FragmentBindingModule_ContributesConnectReadyFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ReadyToConnectFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ReadyToConnectFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ReadyToConnectFragmentSubcomponent extends AndroidInjector<ReadyToConnectFragment> {
    /**
     * A factory rather than a builder: the subcomponent is created by passing the fragment
     * instance to create, the single method inherited from AndroidInjector.Factory.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ReadyToConnectFragment> {}
  }
}
