/*
 * Sets up member injection for SplashScreenActivity: a subcomponent dedicated to that activity,
 * and a binding that exposes the subcomponent's Factory as the map value for
 * SplashScreenActivity.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.SplashScreenActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeSplashScreenActivity {
  private ActivityBindingModule_ContributeSplashScreenActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(SplashScreenActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent.Factory builder
  );

  /**
   * Each call to the factory's create yields an injector bound to the one SplashScreenActivity
   * instance passed in.
   */
  @Subcomponent
  public interface SplashScreenActivitySubcomponent extends AndroidInjector<SplashScreenActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<SplashScreenActivity> {
    }
  }
}
