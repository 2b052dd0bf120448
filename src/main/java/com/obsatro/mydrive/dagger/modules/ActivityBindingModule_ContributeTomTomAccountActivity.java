/*
 * Declares an injection subcomponent for the account activity imported below and binds its factory
 * into the class-keyed map of injector factories, keyed by that activity's class, so the activity
 * can be injected by looking up its own class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.TomTomAccountActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeTomTomAccountActivity {
  private ActivityBindingModule_ContributeTomTomAccountActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(TomTomAccountActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface TomTomAccountActivitySubcomponent extends AndroidInjector<TomTomAccountActivity> {
    /**
     * Adds no methods; create is inherited and takes the activity to be injected.
     */
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<TomTomAccountActivity> {
    }
  }
}
