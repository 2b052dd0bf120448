/*
 * Builds ManagersProvider instances for the injection framework. It keeps one Provider per
 * injected field, and get() creates an empty instance with newInstance and then sets each field
 * through the static setters of ManagersProvider_MembersInjector. These steps are written out
 * inline rather than going through injectMembers. Adding a field to ManagersProvider therefore
 * needs a matching Provider field, a constructor and create parameter, and a setter call in get().
 */
package com.obsatro.mydrive.services;

import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.pnd.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManagersProvider_Factory implements Factory<ManagersProvider>
{
    private final Provider<RouteManager> mRouteManagerProvider;
    /**
     * Both route providers have the same type, so their order in the constructor and create must
     * match. Swapping them would put the pedestrian manager in the default field with no type
     * error.
     */
    private final Provider<RouteManager> mPedestrianRouteManagerProvider;
    private final Provider<LocationManager> mLocationManagerProvider;
    private final Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider;
    private final Provider<BluetoothManager> mBluetoothManagerProvider;

    public ManagersProvider_Factory(Provider<RouteManager> mRouteManagerProvider, Provider<RouteManager> mPedestrianRouteManagerProvider,
            Provider<LocationManager> mLocationManagerProvider, Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider)
    {
        this.mRouteManagerProvider = mRouteManagerProvider;
        this.mPedestrianRouteManagerProvider = mPedestrianRouteManagerProvider;
        this.mLocationManagerProvider = mLocationManagerProvider;
        this.mTrafficAlertsAlarmManagerProvider = mTrafficAlertsAlarmManagerProvider;
        this.mBluetoothManagerProvider = mBluetoothManagerProvider;
    }

    /**
     * Each call builds a new instance and calls every provider's get once. Whether two instances
     * share the same managers depends on how those providers are scoped.
     */
    @Override
    public ManagersProvider get()
    {
        ManagersProvider instance = newInstance();
        ManagersProvider_MembersInjector.injectMRouteManager(instance, mRouteManagerProvider.get());
        ManagersProvider_MembersInjector
                .injectMPedestrianRouteManager(instance, mPedestrianRouteManagerProvider.get());
        ManagersProvider_MembersInjector.injectMLocationManager(instance, mLocationManagerProvider.get());
        ManagersProvider_MembersInjector
                .injectMTrafficAlertsAlarmManager(instance, mTrafficAlertsAlarmManagerProvider.get());
        ManagersProvider_MembersInjector.injectMBluetoothManager(instance, mBluetoothManagerProvider.get());
        return instance;
    }

    public static ManagersProvider_Factory create(Provider<RouteManager> mRouteManagerProvider,
            Provider<RouteManager> mPedestrianRouteManagerProvider, Provider<LocationManager> mLocationManagerProvider,
            Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider)
    {
        return new ManagersProvider_Factory(mRouteManagerProvider, mPedestrianRouteManagerProvider,
                mLocationManagerProvider, mTrafficAlertsAlarmManagerProvider, mBluetoothManagerProvider);
    }

    /**
     * Returns an instance with every field still null; callers must inject the members before
     * using its getters.
     */
    public static ManagersProvider newInstance()
    {
        return new ManagersProvider();
    }
}
