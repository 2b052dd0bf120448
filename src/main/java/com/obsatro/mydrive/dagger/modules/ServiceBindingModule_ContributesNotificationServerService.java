/*
 * Declares a Dagger module that attaches a subcomponent able to inject members of
 * NotificationServerService, and contributes its factory into the class-keyed injector map.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.notifications.NotificationServerService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ServiceBindingModule_ContributesNotificationServerService.NotificationServerServiceSubcomponent.class)
public abstract class ServiceBindingModule_ContributesNotificationServerService {
  private ServiceBindingModule_ContributesNotificationServerService() {}

  @Subcomponent
  public interface NotificationServerServiceSubcomponent extends AndroidInjector<NotificationServerService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<NotificationServerService> {}
  }

  @Binds
  @IntoMap
  @ClassKey(NotificationServerService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(NotificationServerServiceSubcomponent.Factory builder);
}
