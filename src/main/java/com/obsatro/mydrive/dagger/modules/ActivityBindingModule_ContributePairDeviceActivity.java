/*
 * Registers PairDeviceActivity for injection: the module names the subcomponent, which makes its
 * Factory injectable, and the binding stores that Factory in the injector-factory map under
 * PairDeviceActivity.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.PairDeviceActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributePairDeviceActivity {
  private ActivityBindingModule_ContributePairDeviceActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(PairDeviceActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface PairDeviceActivitySubcomponent extends AndroidInjector<PairDeviceActivity> {
    /**
     * Inherits create from AndroidInjector.Factory, which takes the activity to inject; no further
     * methods are needed.
     */
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<PairDeviceActivity> {
    }
  }
}
