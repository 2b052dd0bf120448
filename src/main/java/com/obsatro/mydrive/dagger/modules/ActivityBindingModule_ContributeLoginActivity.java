/*
 * Makes LoginActivity injectable through the class-keyed injector map: its subcomponent's factory
 * is the map entry for LoginActivity.class, and calling that factory with an activity yields the
 * injector that fills the activity's fields.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeLoginActivity {
  /**
   * Prevents instances; the module is used only through its annotations.
   */
  private ActivityBindingModule_ContributeLoginActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<LoginActivity> {
    }
  }
}
