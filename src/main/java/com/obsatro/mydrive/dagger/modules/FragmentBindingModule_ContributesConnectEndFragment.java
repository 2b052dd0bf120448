/*
 * Registers with dagger-android how to inject ConnectSuccessfulFragment: a subcomponent whose
 * factory is bound into the injector-factory map under that fragment's class, where a dispatching
 * injector finds it by the fragment's exact class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ConnectSuccessfulFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectEndFragment.ConnectSuccessfulFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectEndFragment {
  private FragmentBindingModule_ContributesConnectEndFragment() {}

  /**
   * Dagger supplies the factory parameter from the subcomponent declared below.
   */
  @Binds
  @IntoMap
  @ClassKey(ConnectSuccessfulFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConnectSuccessfulFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface ConnectSuccessfulFragmentSubcomponent extends AndroidInjector<ConnectSuccessfulFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ConnectSuccessfulFragment> {}
  }
}
