/*
 * Registers NoNeedToPairFragment for dagger-android injection, binding its subcomponent's factory
 * into the multibound AndroidInjector.Factory map under the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectNoNeedToPairFragment.NoNeedToPairFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectNoNeedToPairFragment {
  private FragmentBindingModule_ContributesConnectNoNeedToPairFragment() {}

  @Binds
  @IntoMap
  @ClassKey(NoNeedToPairFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NoNeedToPairFragmentSubcomponent.Factory builder);

  /**
   * Extends AndroidInjector for this fragment alone, so the generated subcomponent's inject method
   * fills NoNeedToPairFragment's injected members from the parent graph.
   */
  @Subcomponent
  public interface NoNeedToPairFragmentSubcomponent extends AndroidInjector<NoNeedToPairFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NoNeedToPairFragment> {}
  }
}
