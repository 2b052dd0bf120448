/*
 * Injects route, pedestrian route, location, traffic alerts alarm and Bluetooth managers into a
 * ManagersProvider by reading them from another, already built ManagersComponent. The Builder must
 * be given that component. initialize wraps each of the component's five accessor methods in a
 * small Provider adapter and passes the five adapters to ManagersProvider_MembersInjector.
 * inject() then runs that members injector on the target object. Nothing is cached here: each
 * adapter's get() calls the upstream accessor again, so any reuse of instances comes from the
 * upstream component, and a null answer from it becomes a NullPointerException.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.ManagersProvider;
import com.obsatro.mydrive.ManagersProvider_MembersInjector;
import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("initialization")
public final class DaggerManagersComponentProvider_ManagersProviderComponent
        implements ManagersComponentProvider.ManagersProviderComponent {
    /**
     * These fields hold plain adapters, not DoubleCheck wrappers, so every get() reaches the
     * upstream component.
     */
    private Provider<RouteManager> routeManagerProvider;

    private Provider<RouteManager> pedestrianRouteManagerProvider;

    private Provider<LocationManager> locationManagerProvider;

    private Provider<TrafficAlertsAlarmManager> trafficAlertsAlarmManagerProvider;

    private Provider<BluetoothManager> bluetoothManagerProvider;

    /**
     * Built from the five adapters in initialize and reused for every inject call.
     */
    private MembersInjector<ManagersProvider> managersProviderMembersInjector;

    private DaggerManagersComponentProvider_ManagersProviderComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Each adapter keeps a reference to the same upstream component instance from the Builder,
        // and no accessor of that component is called while wiring.
        this.routeManagerProvider =
                new com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_routeManager(
                        builder.managersComponent);
        this.pedestrianRouteManagerProvider =
                new com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_pedestrianRouteManager(
                        builder.managersComponent);
        this.locationManagerProvider =
                new com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_locationManager(
                        builder.managersComponent);
        this.trafficAlertsAlarmManagerProvider =
                new com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_trafficAlertsAlarmManager(
                        builder.managersComponent);
        this.bluetoothManagerProvider =
                new com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_bluetoothManager(
                        builder.managersComponent);
        // The five adapters must be assigned before this line, because the injector is created
        // from the field values and would receive nulls otherwise.
        this.managersProviderMembersInjector =
                ManagersProvider_MembersInjector.create(
                        routeManagerProvider,
                        pedestrianRouteManagerProvider,
                        locationManagerProvider,
                        trafficAlertsAlarmManagerProvider,
                        bluetoothManagerProvider);
    }

    @Override
    public void inject(ManagersProvider provider) {
        // The injector was created only from the adapters, so two inject calls see the same
        // objects only if the upstream component returns the same objects.
        managersProviderMembersInjector.injectMembers(provider);
    }

    public static final class Builder {
        private ManagersComponentProvider.ManagersComponent managersComponent;

        private Builder() {
        }

        public ManagersComponentProvider.ManagersProviderComponent build() {
            // There is no default here: without an upstream component nothing can be supplied, so
            // build() throws IllegalStateException.
            if (managersComponent == null) {
                throw new IllegalStateException(
                        ManagersComponentProvider.ManagersComponent.class.getCanonicalName()
                                + " must be set");
            }
            return new DaggerManagersComponentProvider_ManagersProviderComponent(this);
        }

        public Builder managersComponent(ManagersComponentProvider.ManagersComponent managersComponent) {
            // Null is rejected immediately with NullPointerException, before build() is reached.
            this.managersComponent = Preconditions.checkNotNull(managersComponent);
            return this;
        }
    }

    /**
     * Adapter that turns the upstream bluetoothManager() accessor into a Provider; the other four
     * adapters below follow the same shape for their accessor.
     */
    private static class com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_bluetoothManager
            implements Provider<BluetoothManager> {
        private final ManagersComponentProvider.ManagersComponent managersComponent;

        com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_bluetoothManager(
                ManagersComponentProvider.ManagersComponent managersComponent) {
            this.managersComponent = managersComponent;
        }

        @Override
        public BluetoothManager get() {
            // The upstream method is called on every get(), and a null result throws
            // NullPointerException with this message rather than being injected.
            return Preconditions.checkNotNull(
                    managersComponent.bluetoothManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Adapter for trafficAlertsAlarmManager(); like the others, it stores only the upstream
     * component.
     */
    private static class com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_trafficAlertsAlarmManager
            implements Provider<TrafficAlertsAlarmManager> {
        private final ManagersComponentProvider.ManagersComponent managersComponent;

        com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_trafficAlertsAlarmManager(
                ManagersComponentProvider.ManagersComponent managersComponent) {
            this.managersComponent = managersComponent;
        }

        @Override
        public TrafficAlertsAlarmManager get() {
            // Same null check as the Bluetooth adapter: the call is repeated on each get() and
            // must not return null.
            return Preconditions.checkNotNull(
                    managersComponent.trafficAlertsAlarmManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_locationManager
            implements Provider<LocationManager> {
        private final ManagersComponentProvider.ManagersComponent managersComponent;

        com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_locationManager(
                ManagersComponentProvider.ManagersComponent managersComponent) {
            this.managersComponent = managersComponent;
        }

        @Override
        public LocationManager get() {
            // The location manager is fetched on every get() under the same null rule.
            return Preconditions.checkNotNull(
                    managersComponent.locationManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Kept separate from the routeManager adapter because the two RouteManager values come from
     * different upstream accessors.
     */
    private static class com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_pedestrianRouteManager
            implements Provider<RouteManager> {
        private final ManagersComponentProvider.ManagersComponent managersComponent;

        com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_pedestrianRouteManager(
                ManagersComponentProvider.ManagersComponent managersComponent) {
            this.managersComponent = managersComponent;
        }

        @Override
        public RouteManager get() {
            return Preconditions.checkNotNull(
                    managersComponent.pedestrianRouteManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_routeManager
            implements Provider<RouteManager> {
        private final ManagersComponentProvider.ManagersComponent managersComponent;

        com_obsatro_mydrive_dagger_components_ManagersComponentProvider_ManagersComponent_routeManager(
                ManagersComponentProvider.ManagersComponent managersComponent) {
            this.managersComponent = managersComponent;
        }

        @Override
        public RouteManager get() {
            // Calls routeManager() on the upstream component each time, throwing
            // NullPointerException if it yields null.
            return Preconditions.checkNotNull(
                    managersComponent.routeManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}
