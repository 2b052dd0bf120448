/*
 * Connects Nav4SPPInstructionsFragment to dagger-android: a dedicated subcomponent is declared,
 * and its factory is entered into the injector-factory map with Nav4SPPInstructionsFragment.class
 * as key.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment.Nav4SPPInstructionsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment {
  private FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment() {}

  /**
   * The key matches only this exact class, so a subclass of the fragment would find no factory
   * under it and its injection would throw.
   */
  @Binds
  @IntoMap
  @ClassKey(Nav4SPPInstructionsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      Nav4SPPInstructionsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface Nav4SPPInstructionsFragmentSubcomponent extends AndroidInjector<Nav4SPPInstructionsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<Nav4SPPInstructionsFragment> {}
  }
}
