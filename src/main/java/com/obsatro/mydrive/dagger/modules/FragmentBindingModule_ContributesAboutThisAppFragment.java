/*
 * Registers AboutThisAppFragment for class-keyed injection: the fragment's subcomponent factory
 * becomes the map entry for AboutThisAppFragment.class, and calling it with a fragment instance
 * returns the injector for that fragment.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent.class)
public abstract class FragmentBindingModule_ContributesAboutThisAppFragment {
  private FragmentBindingModule_ContributesAboutThisAppFragment() {
  }

  @Binds
  @IntoMap
  @ClassKey(AboutThisAppFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent.Factory builder
  );

  /**
   * Declares no modules, so beyond the fragment instance it relies on bindings of the enclosing
   * component.
   */
  @Subcomponent
  public interface AboutThisAppFragmentSubcomponent extends AndroidInjector<AboutThisAppFragment> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<AboutThisAppFragment> {
    }
  }
}
