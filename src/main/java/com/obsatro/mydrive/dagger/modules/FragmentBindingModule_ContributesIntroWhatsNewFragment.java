/*
 * Makes IntroWhatsNewFragment injectable through Dagger's Android injection. Including this module
 * in a component installs the nested subcomponent as that component's child.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.IntroWhatsNewFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesIntroWhatsNewFragment.IntroWhatsNewFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesIntroWhatsNewFragment {
  /**
   * A private constructor means the module is never instantiated, because Dagger reads only its
   * abstract binding.
   */
  private FragmentBindingModule_ContributesIntroWhatsNewFragment() {}

  @Binds
  @IntoMap
  @ClassKey(IntroWhatsNewFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      IntroWhatsNewFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface IntroWhatsNewFragmentSubcomponent extends AndroidInjector<IntroWhatsNewFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<IntroWhatsNewFragment> {}
  }
}
