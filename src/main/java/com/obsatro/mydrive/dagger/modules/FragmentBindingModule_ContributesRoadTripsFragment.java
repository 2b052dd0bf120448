/*
 * Makes RoadTripsFragment injectable by installing the nested subcomponent and mapping its factory
 * under the fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesRoadTripsFragment {
  private FragmentBindingModule_ContributesRoadTripsFragment() {}

  /**
   * The key is matched against the exact runtime class, so a subclass of RoadTripsFragment would
   * need its own entry.
   */
  @Binds
  @IntoMap
  @ClassKey(RoadTripsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoadTripsFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface RoadTripsFragmentSubcomponent extends AndroidInjector<RoadTripsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoadTripsFragment> {}
  }
}
