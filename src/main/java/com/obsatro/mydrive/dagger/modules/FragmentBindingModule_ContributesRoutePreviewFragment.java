/*
 * Makes RoutePreviewFragment injectable through Dagger's Android injection. The nested
 * subcomponent becomes a child of the including component, and its factory is keyed by the
 * fragment's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = FragmentBindingModule_ContributesRoutePreviewFragment.RoutePreviewFragmentSubcomponent.class
)
public abstract class FragmentBindingModule_ContributesRoutePreviewFragment {
  private FragmentBindingModule_ContributesRoutePreviewFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed injector map. A second entry with this key in
   * one component fails the Dagger build.
   */
  @Binds
  @IntoMap
  @ClassKey(RoutePreviewFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutePreviewFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface RoutePreviewFragmentSubcomponent extends AndroidInjector<RoutePreviewFragment> {
    /**
     * Calling create with a RoutePreviewFragment yields an injector for that instance.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutePreviewFragment> {}
  }
}
