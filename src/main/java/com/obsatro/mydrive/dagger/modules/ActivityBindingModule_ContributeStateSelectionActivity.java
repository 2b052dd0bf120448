/*
 * Registers StateSelectionActivity with class-keyed injection: the subcomponent named in the
 * module annotation is built through its Factory, which the binding below files in the
 * AndroidInjector factory map under StateSelectionActivity.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.authentication.gui.activities.StateSelectionActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeStateSelectionActivity {
  private ActivityBindingModule_ContributeStateSelectionActivity() {
  }

  /**
   * Without this IntoMap entry the subcomponent would still be declared, but no map entry would
   * exist for StateSelectionActivity.
   */
  @Binds
  @IntoMap
  @ClassKey(StateSelectionActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface StateSelectionActivitySubcomponent extends AndroidInjector<StateSelectionActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<StateSelectionActivity> {
    }
  }
}
