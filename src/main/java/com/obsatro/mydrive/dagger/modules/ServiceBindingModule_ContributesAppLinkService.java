/*
 * Declares a Dagger module that attaches a subcomponent able to inject members of AppLinkService.
 * It adds that subcomponent's factory to a map keyed by AppLinkService.class, so a dagger.android
 * injector can pick the factory from the service's class when that service asks to be injected.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.pnd.datasharing.AppLinkService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent.class)
public abstract class ServiceBindingModule_ContributesAppLinkService {
  private ServiceBindingModule_ContributesAppLinkService() {}

  @Subcomponent
  public interface AppLinkServiceSubcomponent extends AndroidInjector<AppLinkService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AppLinkService> {}
  }

  @Binds
  @IntoMap
  @ClassKey(AppLinkService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AppLinkServiceSubcomponent.Factory builder);
}
