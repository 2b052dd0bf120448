/*
 * Declares the injection subcomponent for PromotePNDActivity and binds its factory into the
 * injector-factory map under that activity's class, so a lookup by the running activity's class
 * finds it.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.PromotePNDActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributePromotePNDActivity {
  /**
   * Private constructor: the abstract module is never instantiated.
   */
  private ActivityBindingModule_ContributePromotePNDActivity() {
  }

  /**
   * Map keys must be distinct; a duplicate PromotePNDActivity.class key would fail the build.
   */
  @Binds
  @IntoMap
  @ClassKey(PromotePNDActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface PromotePNDActivitySubcomponent extends AndroidInjector<PromotePNDActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<PromotePNDActivity> {
    }
  }
}
