/*
 * Makes EnableNotificationsFragment injectable through dagger-android by declaring its
 * subcomponent and adding the subcomponent's factory to the injector-factory map, keyed by
 * EnableNotificationsFragment.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.EnableNotificationsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Naming the subcomponent in the module lets Dagger generate it as a child of the installing
 * component and expose its Factory for the binding below.
 */
@Module(
  subcomponents = FragmentBindingModule_ContributesConnectNotificationsFragment.EnableNotificationsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectNotificationsFragment {
  private FragmentBindingModule_ContributesConnectNotificationsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(EnableNotificationsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EnableNotificationsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface EnableNotificationsFragmentSubcomponent extends AndroidInjector<EnableNotificationsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<EnableNotificationsFragment> {}
  }
}
