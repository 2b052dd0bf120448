/*
 * Adds StatusActivity to the class-keyed injector map by binding the Factory of a subcomponent
 * that injects StatusActivity.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.status.StatusActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeStatusActivity {
  /**
   * Kept private because the module is abstract and used only through its annotations.
   */
  private ActivityBindingModule_ContributeStatusActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(StatusActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface StatusActivitySubcomponent extends AndroidInjector<StatusActivity> {
    /**
     * Its inherited create method takes the activity instance and returns that activity's
     * injector.
     */
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<StatusActivity> {
    }
  }
}
