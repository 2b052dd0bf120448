/*
 * Dagger members injector for StatusActivity. It holds one provider per injected dependency, and
 * injectMembers takes a value from each provider and writes it into the activity's fields.
 */
package com.obsatro.mydrive.gui.activities.status;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.BluetoothManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class StatusActivity_MembersInjector implements MembersInjector<StatusActivity> {
  /**
   * Its value goes to the base activity's injection, not to a field declared by StatusActivity.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public StatusActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.navigatorProvider = navigatorProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<StatusActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<Navigator> navigatorProvider,
      Provider<AnalyticsManager> analyticsManagerProvider,
      Provider<PndController> pndControllerProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new StatusActivity_MembersInjector(androidInjectorProvider, navigatorProvider, analyticsManagerProvider, pndControllerProvider, bluetoothManagerProvider);
  }

  @Override
  public void injectMembers(StatusActivity instance) {
    // The base activity's android injector is set first through its own injector; each get() then
    // supplies one value per field, and whether that value is new or shared depends on the
    // provider's binding.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectPndController(instance, pndControllerProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
  }

  /**
   * Static setters write the package-visible field directly, so each can assign one dependency
   * without the others.
   */
  public static void injectNavigator(StatusActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAnalyticsManager(StatusActivity instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectPndController(StatusActivity instance,
      PndController pndController) {
    instance.pndController = pndController;
  }

  public static void injectBluetoothManager(StatusActivity instance,
      BluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }
}
