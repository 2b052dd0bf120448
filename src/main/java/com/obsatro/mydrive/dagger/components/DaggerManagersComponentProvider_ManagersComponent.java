/*
 * Provides the production set of managers (route, pedestrian route, location, traffic alerts alarm
 * and Bluetooth), all created through one ManagersModule supplied to the Builder. build() refuses
 * to proceed without that module. initialize then wraps each of the five module factories in
 * DoubleCheck. As a result, each accessor lazily creates its manager once and returns the cached
 * object on every later call, from any thread.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.dagger.modules.ManagersModule;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideBluetoothManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideLocationManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvidePedestrianRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideTrafficAlertsAlarmManagerFactory;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerManagersComponentProvider_ManagersComponent
        implements ManagersComponentProvider.ManagersComponent {
    /**
     * Each field is set once in initialize and never reassigned, so the cached managers live as
     * long as this component.
     */
    private Provider<RouteManager> provideRouteManagerProvider;

    private Provider<RouteManager> providePedestrianRouteManagerProvider;

    private Provider<LocationManager> provideLocationManagerProvider;

    private Provider<TrafficAlertsAlarmManager> provideTrafficAlertsAlarmManagerProvider;

    private Provider<BluetoothManager> provideBluetoothManagerProvider;

    private DaggerManagersComponentProvider_ManagersComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Every factory receives the same module instance taken from the Builder, and the Builder
        // itself is not kept after construction.
        this.provideRouteManagerProvider =
                DoubleCheck.provider(
                        ManagersModule_ProvideRouteManagerFactory.create(builder.managersModule));
        this.providePedestrianRouteManagerProvider =
                DoubleCheck.provider(
                        ManagersModule_ProvidePedestrianRouteManagerFactory.create(
                                builder.managersModule));
        this.provideLocationManagerProvider =
                DoubleCheck.provider(
                        ManagersModule_ProvideLocationManagerFactory.create(builder.managersModule));
        this.provideTrafficAlertsAlarmManagerProvider =
                DoubleCheck.provider(
                        ManagersModule_ProvideTrafficAlertsAlarmManagerFactory.create(
                                builder.managersModule));
        // The order of these assignments does not matter, since no provider here depends on
        // another.
        this.provideBluetoothManagerProvider =
                DoubleCheck.provider(
                        ManagersModule_ProvideBluetoothManagerFactory.create(
                                builder.managersModule));
    }

    @Override
    public RouteManager routeManager() {
        return provideRouteManagerProvider.get();
    }

    @Override
    public RouteManager pedestrianRouteManager() {
        // This reads a separate cache from routeManager(), so the two RouteManager results can
        // differ.
        return providePedestrianRouteManagerProvider.get();
    }

    @Override
    public LocationManager locationManager() {
        return provideLocationManagerProvider.get();
    }

    @Override
    public TrafficAlertsAlarmManager trafficAlertsAlarmManager() {
        // The same lazy, once-only creation applies to the traffic alerts alarm manager.
        return provideTrafficAlertsAlarmManagerProvider.get();
    }

    @Override
    public BluetoothManager bluetoothManager() {
        return provideBluetoothManagerProvider.get();
    }

    public static final class Builder {
        private ManagersModule managersModule;

        private Builder() {
        }

        public ManagersComponentProvider.ManagersComponent build() {
            // A missing module fails fast with an IllegalStateException naming ManagersModule by
            // its canonical name.
            if (managersModule == null) {
                throw new IllegalStateException(
                        ManagersModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerManagersComponentProvider_ManagersComponent(this);
        }

        public Builder managersModule(ManagersModule managersModule) {
            // Null is rejected with NullPointerException here, so the later null check in build()
            // only catches a module that was never set.
            this.managersModule = Preconditions.checkNotNull(managersModule);
            return this;
        }
    }
}
