/*
 * Registers how ConnectFlowActivity gets its dependencies: the module declares a subcomponent for
 * that activity and puts the subcomponent's factory into a class-keyed map of injector factories,
 * from which a dispatching injector picks the factory matching the activity's class.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent.class)
public abstract class ActivityBindingModule_ContributeConnectFlowActivity {
  private ActivityBindingModule_ContributeConnectFlowActivity() {
  }

  /**
   * The ClassKey must be unique within the map; a second binding for ConnectFlowActivity would
   * make the graph fail to build.
   */
  @Binds
  @IntoMap
  @ClassKey(ConnectFlowActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent.Factory builder
  );

  @Subcomponent
  public interface ConnectFlowActivitySubcomponent extends AndroidInjector<ConnectFlowActivity> {
    @Subcomponent.Factory()
    interface Factory extends AndroidInjector.Factory<ConnectFlowActivity> {
    }
  }
}
