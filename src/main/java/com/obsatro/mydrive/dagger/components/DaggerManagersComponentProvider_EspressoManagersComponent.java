/*
 * Assembles the Espresso variant of the managers component: from one EspressoManagersModule it
 * exposes route, pedestrian route, location, traffic alerts alarm and Bluetooth managers. The
 * Builder must receive the module before build(). The constructor then runs initialize, which
 * feeds that one module instance to five factories and wraps each factory in DoubleCheck. Each
 * accessor therefore creates its manager on first call and afterwards returns that same instance,
 * independently of the other four.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule_ProvideBluetoothManagerFactory;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule_ProvideLocationManagerFactory;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule_ProvidePedestrianRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule_ProvideRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.EspressoManagersModule_ProvideTrafficAlertsAlarmManagerFactory;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerManagersComponentProvider_EspressoManagersComponent
        implements ManagersComponentProvider.EspressoManagersComponent {
    /**
     * Route and pedestrian route providers have the same RouteManager type but separate factories,
     * so each caches its own result.
     */
    private Provider<RouteManager> provideRouteManagerProvider;

    private Provider<RouteManager> providePedestrianRouteManagerProvider;

    private Provider<LocationManager> provideLocationManagerProvider;

    private Provider<TrafficAlertsAlarmManager> provideTrafficAlertsAlarmManagerProvider;

    private Provider<BluetoothManager> provideBluetoothManagerProvider;

    private DaggerManagersComponentProvider_EspressoManagersComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // builder.espressoManagersModule is non-null here because build() checks it before calling
        // the constructor.
        this.provideRouteManagerProvider =
                DoubleCheck.provider(
                        EspressoManagersModule_ProvideRouteManagerFactory.create(
                                builder.espressoManagersModule));
        this.providePedestrianRouteManagerProvider =
                DoubleCheck.provider(
                        EspressoManagersModule_ProvidePedestrianRouteManagerFactory.create(
                                builder.espressoManagersModule));
        this.provideLocationManagerProvider =
                DoubleCheck.provider(
                        EspressoManagersModule_ProvideLocationManagerFactory.create(
                                builder.espressoManagersModule));
        this.provideTrafficAlertsAlarmManagerProvider =
                DoubleCheck.provider(
                        EspressoManagersModule_ProvideTrafficAlertsAlarmManagerFactory.create(
                                builder.espressoManagersModule));
        this.provideBluetoothManagerProvider =
                DoubleCheck.provider(
                        EspressoManagersModule_ProvideBluetoothManagerFactory.create(
                                builder.espressoManagersModule));
    }

    @Override
    public RouteManager routeManager() {
        // Delegates to the DoubleCheck provider, so the route manager is created on the first call
        // rather than when the component is built.
        return provideRouteManagerProvider.get();
    }

    @Override
    public RouteManager pedestrianRouteManager() {
        // This provider is distinct from the one behind routeManager(), even though both return
        // RouteManager.
        return providePedestrianRouteManagerProvider.get();
    }

    @Override
    public LocationManager locationManager() {
        return provideLocationManagerProvider.get();
    }

    @Override
    public TrafficAlertsAlarmManager trafficAlertsAlarmManager() {
        return provideTrafficAlertsAlarmManagerProvider.get();
    }

    @Override
    public BluetoothManager bluetoothManager() {
        return provideBluetoothManagerProvider.get();
    }

    public static final class Builder {
        private EspressoManagersModule espressoManagersModule;

        private Builder() {
        }

        public ManagersComponentProvider.EspressoManagersComponent build() {
            // No default module is made here, so a missing espressoManagersModule stops the build
            // with an IllegalStateException naming the module class.
            if (espressoManagersModule == null) {
                throw new IllegalStateException(
                        EspressoManagersModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerManagersComponentProvider_EspressoManagersComponent(this);
        }

        public Builder espressoManagersModule(EspressoManagersModule espressoManagersModule) {
            // checkNotNull throws NullPointerException on null and otherwise returns its argument,
            // so a null is rejected at this call rather than at build().
            this.espressoManagersModule = Preconditions.checkNotNull(espressoManagersModule);
            return this;
        }
    }
}
