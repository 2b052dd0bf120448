/*
 * Contributes the entry for PrivacyAgreementActivity to the class-keyed map of injector factories,
 * pairing it with a dedicated subcomponent that injects the activity's members.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.activities.PrivacyAgreementActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributePrivacyAgreementActivity {
  private ActivityBindingModule_ContributePrivacyAgreementActivity() {
  }

  /**
   * The parameter is the subcomponent's Factory, available because the module lists the
   * subcomponent; the wildcard return type lets factories for different classes share one map.
   */
  @Binds
  @IntoMap
  @ClassKey(PrivacyAgreementActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface PrivacyAgreementActivitySubcomponent extends AndroidInjector<PrivacyAgreementActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<PrivacyAgreementActivity> {
    }
  }
}
