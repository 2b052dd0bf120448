/*
 * Binds the injector factory for MainActivity into the class-keyed factory map, with a nested
 * subcomponent that performs the injection for one activity instance at a time.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeMainActivity {
  private ActivityBindingModule_ContributeMainActivity() {
  }

  /**
   * Without IntoMap and ClassKey there would be no map entry for MainActivity, so a lookup of its
   * injector by class would find no factory.
   */
  @Binds
  @IntoMap
  @ClassKey(MainActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<MainActivity> {
    }
  }
}
