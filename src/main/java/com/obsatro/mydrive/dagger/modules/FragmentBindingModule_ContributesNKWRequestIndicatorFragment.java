/*
 * Makes NKWRequestIndicatorFragment, in the contacts package, injectable. The nested
 * subcomponent's factory is placed in the class-keyed injector map, and the subcomponent becomes a
 * child of whichever component includes this module.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.contacts.NKWRequestIndicatorFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesNKWRequestIndicatorFragment.NKWRequestIndicatorFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesNKWRequestIndicatorFragment {
  private FragmentBindingModule_ContributesNKWRequestIndicatorFragment() {}

  /**
   * Lookup uses the exact class, so this entry and the one for NKWRequestIndicatorFragmentBase
   * match different instances, even if one type extends the other.
   */
  @Binds
  @IntoMap
  @ClassKey(NKWRequestIndicatorFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NKWRequestIndicatorFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface NKWRequestIndicatorFragmentSubcomponent extends AndroidInjector<NKWRequestIndicatorFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NKWRequestIndicatorFragment> {}
  }
}
