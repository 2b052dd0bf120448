/*
 * Makes IntroWelcomeFragment injectable through Dagger's Android injection. Any component that
 * includes this module gets the nested subcomponent as a child, and its factory becomes reachable
 * by the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.IntroWelcomeFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesIntroWelcomeFragment.IntroWelcomeFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesIntroWelcomeFragment {
  private FragmentBindingModule_ContributesIntroWelcomeFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed injector map. A second binding for the same
   * class key in one component makes the Dagger build fail.
   */
  @Binds
  @IntoMap
  @ClassKey(IntroWelcomeFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      IntroWelcomeFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface IntroWelcomeFragmentSubcomponent extends AndroidInjector<IntroWelcomeFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<IntroWelcomeFragment> {}
  }
}
