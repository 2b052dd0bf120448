/*
 * Registers LegalInformationActivity for class-keyed injection by declaring a per-activity
 * subcomponent and binding its factory into the map of AndroidInjector factories under
 * LegalInformationActivity.class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.LegalInformationActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeLegalInformationActivity {
  private ActivityBindingModule_ContributeLegalInformationActivity() {
  }

  /**
   * A Binds method has no body: it aliases the subcomponent Factory to AndroidInjector.Factory<?>
   * so it fits the map's value type, without creating an extra object.
   */
  @Binds
  @IntoMap
  @ClassKey(LegalInformationActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface LegalInformationActivitySubcomponent extends AndroidInjector<LegalInformationActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<LegalInformationActivity> {
    }
  }
}
