/*
 * Gives NotificationsSettingsActivity its own injection subcomponent and publishes that
 * subcomponent's Factory as the map value for NotificationsSettingsActivity.class, so a
 * class-based lookup can build an injector for the activity at hand.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeNotificationsSettingsActivity {
  private ActivityBindingModule_ContributeNotificationsSettingsActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(NotificationsSettingsActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent.Factory builder
  );

  /**
   * As a subcomponent it can use bindings of the component that installs this module, while the
   * factory's create adds the activity instance itself.
   */
  @Subcomponent
  public interface NotificationsSettingsActivitySubcomponent extends AndroidInjector<NotificationsSettingsActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<NotificationsSettingsActivity> {
    }
  }
}
