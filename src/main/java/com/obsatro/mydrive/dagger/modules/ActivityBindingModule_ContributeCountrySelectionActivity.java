/*
 * Wires CountrySelectionActivity into class-keyed injection: listing the subcomponent in the
 * module makes its Factory available to the graph, and the binding below files that Factory under
 * CountrySelectionActivity.class so the activity can be injected by looking up its own class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.authentication.gui.activities.CountrySelectionActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeCountrySelectionActivity {
  /**
   * Private so the abstract module is never instantiated; its bindings are read only from its
   * annotations.
   */
  private ActivityBindingModule_ContributeCountrySelectionActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(CountrySelectionActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface CountrySelectionActivitySubcomponent extends AndroidInjector<CountrySelectionActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<CountrySelectionActivity> {
    }
  }
}
