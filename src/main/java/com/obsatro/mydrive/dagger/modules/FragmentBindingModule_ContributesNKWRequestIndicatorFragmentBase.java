/*
 * Makes NKWRequestIndicatorFragmentBase injectable. The subcomponent below is installed as a child
 * of any component that includes this module, and its factory is mapped under this class key.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase.NKWRequestIndicatorFragmentBaseSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase {
  private FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase() {}

  /**
   * The key matches only instances whose runtime class is exactly NKWRequestIndicatorFragmentBase.
   * An instance of a subclass is looked up under its own class, such as the contacts-package
   * fragment's own entry.
   */
  @Binds
  @IntoMap
  @ClassKey(NKWRequestIndicatorFragmentBase.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NKWRequestIndicatorFragmentBaseSubcomponent.Factory builder);

  @Subcomponent
  public interface NKWRequestIndicatorFragmentBaseSubcomponent extends AndroidInjector<NKWRequestIndicatorFragmentBase> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NKWRequestIndicatorFragmentBase> {}
  }
}
