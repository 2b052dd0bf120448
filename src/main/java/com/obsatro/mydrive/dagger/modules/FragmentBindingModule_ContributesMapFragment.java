/*
 * Lets Dagger's Android injection find an injector for MapFragment: this module installs the
 * subcomponent below and maps its factory under the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.trafficviewer.gui.MapFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesMapFragment {
  private FragmentBindingModule_ContributesMapFragment() {}

  /**
   * The map entry is matched against the fragment's exact runtime class when the fragment asks to
   * be injected.
   */
  @Binds
  @IntoMap
  @ClassKey(MapFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MapFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface MapFragmentSubcomponent extends AndroidInjector<MapFragment> {
    /**
     * Calling create with a MapFragment instance yields an injector for that one instance.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MapFragment> {}
  }
}
