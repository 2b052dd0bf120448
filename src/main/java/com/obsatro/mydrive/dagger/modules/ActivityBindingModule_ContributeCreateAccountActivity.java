/*
 * Lets CreateAccountActivity be member-injected: the nested subcomponent injects one activity
 * instance, and its factory is exposed to the graph as an AndroidInjector.Factory<?> entry keyed
 * by the activity class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.authentication.gui.activities.CreateAccountActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeCreateAccountActivity {
  private ActivityBindingModule_ContributeCreateAccountActivity() {
  }

  @Binds
  @IntoMap
  @ClassKey(CreateAccountActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface CreateAccountActivitySubcomponent extends AndroidInjector<CreateAccountActivity> {
    /**
     * Declares no methods of its own; it inherits create, which receives the activity instance and
     * returns the injector for it.
     */
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<CreateAccountActivity> {
    }
  }
}
