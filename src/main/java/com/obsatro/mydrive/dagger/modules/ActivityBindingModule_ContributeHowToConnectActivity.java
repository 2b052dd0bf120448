/*
 * Supplies the injector factory for HowToConnectActivity: the subcomponent named in the module is
 * reachable through its Factory, which the binding below adds to the class-keyed map so a lookup
 * by HowToConnectActivity.class returns it.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.HowToConnectActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeHowToConnectActivity {
  private ActivityBindingModule_ContributeHowToConnectActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(HowToConnectActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent.Factory builder
  );

  /**
   * Declares no modules, so the only binding it adds is the activity instance passed to create;
   * other dependencies resolve from the enclosing component.
   */
  @Subcomponent
  public interface HowToConnectActivitySubcomponent extends AndroidInjector<HowToConnectActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<HowToConnectActivity> {
    }
  }
}
