/*
 * Fills a MyDriveApplication's injected fields from four providers. create and the constructor
 * only store the providers. injectMembers then pulls one value from each provider and writes it
 * into the instance: first the android injector through the DaggerApplication helper, then the
 * analytics manager, the managers provider and the PND controller. Each static inject method
 * assigns a single field, so other code can set one dependency without building a whole injector.
 */
package com.obsatro.mydrive;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.services.ManagersProvider;
import com.obsatro.pnd.PndController;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Holds one provider per dependency. Nothing is fetched until injectMembers runs, so building the
 * injector never calls any provider.
 */
public final class MyDriveApplication_MembersInjector implements MembersInjector<MyDriveApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<ManagersProvider> managersProvider;

  private final Provider<PndController> pndControllerProvider;

  public MyDriveApplication_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<AnalyticsManager> analyticsManagerProvider, Provider<ManagersProvider> managersProvider, Provider<PndController> pndControllerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.managersProvider = managersProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  public static MembersInjector<MyDriveApplication> create(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<AnalyticsManager> analyticsManagerProvider, Provider<ManagersProvider> managersProvider, Provider<PndController> pndControllerProvider) {
    return new MyDriveApplication_MembersInjector(androidInjectorProvider, analyticsManagerProvider, managersProvider, pndControllerProvider);
  }

  @Override
  public void injectMembers(MyDriveApplication instance) {
    // The base-class android injector is set before the app's own fields. Each get() happens once
    // per call, so providers without a scope hand each instance its own objects.
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectManagersProvider(instance, managersProvider.get());
    injectPndController(instance, pndControllerProvider.get());
  }

  public static void injectAnalyticsManager(MyDriveApplication instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectManagersProvider(MyDriveApplication instance, ManagersProvider managersProvider) {
    instance.managersProvider = managersProvider;
  }

  public static void injectPndController(MyDriveApplication instance, PndController pndController) {
    instance.pndController = pndController;
  }
}
