/*
 * Makes YourTomTomDeviceFragment injectable through Dagger's Android injection. The nested
 * subcomponent becomes a child of the including component, and its factory is keyed by the
 * fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesYourTomTomDeviceFragment.YourTomTomDeviceFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesYourTomTomDeviceFragment {
  private FragmentBindingModule_ContributesYourTomTomDeviceFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed injector map, which is looked up by exact
   * runtime class. Two entries with this key in one component fail the Dagger build.
   */
  @Binds
  @IntoMap
  @ClassKey(YourTomTomDeviceFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      YourTomTomDeviceFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface YourTomTomDeviceFragmentSubcomponent extends AndroidInjector<YourTomTomDeviceFragment> {
    /**
     * Builds one injector per fragment instance passed to create.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<YourTomTomDeviceFragment> {}
  }
}
