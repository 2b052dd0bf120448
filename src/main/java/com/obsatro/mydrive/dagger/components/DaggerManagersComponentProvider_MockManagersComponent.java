/*
 * Builds the mock variant of the managers component, exposing the same five managers from a
 * MockManagersModule. It can be created with no setup, because create() or a bare build() makes a
 * fresh MockManagersModule when none was given. initialize then passes that module to five
 * factories, each wrapped in DoubleCheck. Every accessor therefore creates its manager on first
 * call and returns the same object afterwards.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.dagger.modules.MockManagersModule;
import com.obsatro.mydrive.dagger.modules.MockManagersModule_ProvideBluetoothManagerFactory;
import com.obsatro.mydrive.dagger.modules.MockManagersModule_ProvideLocationManagerFactory;
import com.obsatro.mydrive.dagger.modules.MockManagersModule_ProvidePedestrianRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.MockManagersModule_ProvideRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.MockManagersModule_ProvideTrafficAlertsAlarmManagerFactory;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerManagersComponentProvider_MockManagersComponent
        implements ManagersComponentProvider.MockManagersComponent {
    /**
     * Five independent caches: route and pedestrian route share a type but not an instance cache.
     */
    private Provider<RouteManager> provideRouteManagerProvider;

    private Provider<RouteManager> providePedestrianRouteManagerProvider;

    private Provider<LocationManager> provideLocationManagerProvider;

    private Provider<TrafficAlertsAlarmManager> provideTrafficAlertsAlarmManagerProvider;

    private Provider<BluetoothManager> provideBluetoothManagerProvider;

    private DaggerManagersComponentProvider_MockManagersComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shortcut for builder().build() that relies on build() supplying the default module.
     */
    public static ManagersComponentProvider.MockManagersComponent create() {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // By this point build() has guaranteed that mockManagersModule is non-null, either set by
        // the caller or defaulted.
        this.provideRouteManagerProvider =
                DoubleCheck.provider(
                        MockManagersModule_ProvideRouteManagerFactory.create(
                                builder.mockManagersModule));
        this.providePedestrianRouteManagerProvider =
                DoubleCheck.provider(
                        MockManagersModule_ProvidePedestrianRouteManagerFactory.create(
                                builder.mockManagersModule));
        this.provideLocationManagerProvider =
                DoubleCheck.provider(
                        MockManagersModule_ProvideLocationManagerFactory.create(
                                builder.mockManagersModule));
        this.provideTrafficAlertsAlarmManagerProvider =
                DoubleCheck.provider(
                        MockManagersModule_ProvideTrafficAlertsAlarmManagerFactory.create(
                                builder.mockManagersModule));
        this.provideBluetoothManagerProvider =
                DoubleCheck.provider(
                        MockManagersModule_ProvideBluetoothManagerFactory.create(
                                builder.mockManagersModule));
    }

    @Override
    public RouteManager routeManager() {
        // The route manager is created only on the first call and reused after that.
        return provideRouteManagerProvider.get();
    }

    @Override
    public RouteManager pedestrianRouteManager() {
        return providePedestrianRouteManagerProvider.get();
    }

    @Override
    public LocationManager locationManager() {
        return provideLocationManagerProvider.get();
    }

    @Override
    public TrafficAlertsAlarmManager trafficAlertsAlarmManager() {
        // The traffic alerts alarm manager follows the same create-once rule.
        return provideTrafficAlertsAlarmManagerProvider.get();
    }

    @Override
    public BluetoothManager bluetoothManager() {
        return provideBluetoothManagerProvider.get();
    }

    public static final class Builder {
        private MockManagersModule mockManagersModule;

        private Builder() {
        }

        public ManagersComponentProvider.MockManagersComponent build() {
            // On the default path a new MockManagersModule is stored on the Builder, so calling
            // build() twice on one Builder gives two components that share that module but keep
            // separate caches.
            if (mockManagersModule == null) {
                this.mockManagersModule = new MockManagersModule();
            }
            return new DaggerManagersComponentProvider_MockManagersComponent(this);
        }

        public Builder mockManagersModule(MockManagersModule mockManagersModule) {
            // A module passed here replaces any earlier one and prevents the default from being
            // created; null throws NullPointerException.
            this.mockManagersModule = Preconditions.checkNotNull(mockManagersModule);
            return this;
        }
    }
}
