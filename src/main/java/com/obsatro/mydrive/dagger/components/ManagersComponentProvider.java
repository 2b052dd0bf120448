package com.obsatro.mydrive.dagger.components;

import android.content.Context;

import com.obsatro.mydrive.ManagersProvider;
import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule;
import com.obsatro.mydrive.dagger.modules.ManagersModule;
import com.obsatro.mydrive.dagger.modules.MockManagersModule;
import com.obsatro.mydrive.dagger.scopes.PerManagerProvider;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Provides a single ManagersComponent.
 * <p>
 * Singletons such as {@link BluetoothManager} are exposed by the {@link ManagersComponent}.
 * Only the objects that are linked in the corresponding {@link ManagersProviderComponent} are
 * available for injection. To inject them into a {@link ManagersProvider}:
 * <pre>
 * ManagersProviderComponent managersProviderComponent;
 * managersProviderComponent.inject(managersProvider);
 * </pre>
 * <p>
 * A fake ManagersComponent can be set through {@link #setManagersComponent(ManagersComponent)}.
 */
public class ManagersComponentProvider {
  /**
   * Read and written only inside the two synchronized methods, which share the class lock. Once
   * set or created, it is shared by every provider component built afterwards.
   */
  private static ManagersComponent mManagersComponent;

  /**
   * Returns the ManagersComponent that was set, or creates one from the given context
   * when none is available.
   */
  private static synchronized ManagersComponent getManagersComponent(Context context) {
    // Built lazily from the first caller's context. Later contexts are ignored while a component
    // exists, including one set through setManagersComponent.
    if (mManagersComponent == null) {
      mManagersComponent = DaggerManagersComponentProvider_ManagersComponent.builder()
                             .managersModule(new ManagersModule(context))
                             .build();
    }
    return mManagersComponent;
  }

  /**
   * Affects only provider components built afterwards; ones already built keep the old component.
   * Passing null makes the next call build a real component again.
   */
  public static synchronized void setManagersComponent(ManagersComponent managersComponent) {
    mManagersComponent = managersComponent;
  }

  /**
   * Returns a new ManagersProviderComponent on every call. The ManagersComponent underneath is
   * shared, so singleton managers stay shared across providers.
   */
  public static ManagersProviderComponent getManagersProviderComponent(Context context) {
    return DaggerManagersComponentProvider_ManagersProviderComponent.builder()
             .managersComponent(getManagersComponent(context))
             .build();
  }

  /**
   * Scoped per provider and able to reach only the bindings that ManagersComponent exposes below.
   */
  @PerManagerProvider
  @Component(dependencies = ManagersComponent.class)
  public interface ManagersProviderComponent {
    void inject(ManagersProvider managersProvider);
  }

  @Singleton
  @Component(modules = ManagersModule.class)
  public interface ManagersComponent {
    BluetoothManager bluetoothManager();
    RouteManager routeManager();
    /**
     * The qualifier keeps the pedestrian route manager a separate binding from the unqualified
     * RouteManager.
     */
    @Named("PedestrianRouteManager")
    RouteManager pedestrianRouteManager();
    LocationManager locationManager();
    TrafficAlertsAlarmManager trafficAlertsAlarmManager();
  }

  @Singleton
  @Component(modules = MockManagersModule.class)
  public interface MockManagersComponent extends ManagersComponent {}

  @Singleton
  @Component(modules = EspressoManagersModule.class)
  public interface EspressoManagersComponent extends ManagersComponent {}
}
