/*
 * Registers ErrorFragmentBase for dagger-android injection with its own subcomponent, whose
 * factory is bound in the injector-factory map under ErrorFragmentBase.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.trafficviewer.gui.ErrorFragmentBase;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesErrorFragmentBase.ErrorFragmentBaseSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesErrorFragmentBase {
  private FragmentBindingModule_ContributesErrorFragmentBase() {}

  /**
   * Lookup is by the exact runtime class, so this entry serves only instances whose class is
   * ErrorFragmentBase itself, not its subclasses.
   */
  @Binds
  @IntoMap
  @ClassKey(ErrorFragmentBase.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ErrorFragmentBaseSubcomponent.Factory builder);

  @Subcomponent
  public interface ErrorFragmentBaseSubcomponent extends AndroidInjector<ErrorFragmentBase> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ErrorFragmentBase> {}
  }
}
