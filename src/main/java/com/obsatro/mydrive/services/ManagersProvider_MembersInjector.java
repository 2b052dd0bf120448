/*
 * Sets the five injected fields on an existing ManagersProvider. injectMembers takes one value
 * from each stored Provider and passes it to a static setter per field. The factory calls these
 * same setters directly after newInstance. The setters write the package-private fields directly,
 * so this class must stay in the same package as ManagersProvider.
 */
package com.obsatro.mydrive.services;

import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.pnd.bluetooth.BluetoothManager;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class ManagersProvider_MembersInjector implements MembersInjector<ManagersProvider>
{
    private final Provider<RouteManager> mRouteManagerProvider;
    /**
     * Has the same type as the provider above; the constructor and create must receive the two in
     * this order, or the pedestrian manager ends up in the default field.
     */
    private final Provider<RouteManager> mPedestrianRouteManagerProvider;
    private final Provider<LocationManager> mLocationManagerProvider;
    private final Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider;
    private final Provider<BluetoothManager> mBluetoothManagerProvider;

    public ManagersProvider_MembersInjector(Provider<RouteManager> mRouteManagerProvider,
            Provider<RouteManager> mPedestrianRouteManagerProvider, Provider<LocationManager> mLocationManagerProvider,
            Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider)
    {
        this.mRouteManagerProvider = mRouteManagerProvider;
        this.mPedestrianRouteManagerProvider = mPedestrianRouteManagerProvider;
        this.mLocationManagerProvider = mLocationManagerProvider;
        this.mTrafficAlertsAlarmManagerProvider = mTrafficAlertsAlarmManagerProvider;
        this.mBluetoothManagerProvider = mBluetoothManagerProvider;
    }

    public static MembersInjector<ManagersProvider> create(Provider<RouteManager> mRouteManagerProvider,
            Provider<RouteManager> mPedestrianRouteManagerProvider, Provider<LocationManager> mLocationManagerProvider,
            Provider<TrafficAlertsAlarmManager> mTrafficAlertsAlarmManagerProvider,
            Provider<BluetoothManager> mBluetoothManagerProvider)
    {
        return new ManagersProvider_MembersInjector(mRouteManagerProvider, mPedestrianRouteManagerProvider,
                mLocationManagerProvider, mTrafficAlertsAlarmManagerProvider, mBluetoothManagerProvider);
    }

    /**
     * Fields are set in declaration order, and each provider's get is called once per call. Any
     * manager already held in a field is overwritten, so calling this twice on one instance
     * replaces all five managers.
     */
    @Override
    public void injectMembers(ManagersProvider instance)
    {
        injectMRouteManager(instance, mRouteManagerProvider.get());
        injectMPedestrianRouteManager(instance, mPedestrianRouteManagerProvider.get());
        injectMLocationManager(instance, mLocationManagerProvider.get());
        injectMTrafficAlertsAlarmManager(instance, mTrafficAlertsAlarmManagerProvider.get());
        injectMBluetoothManager(instance, mBluetoothManagerProvider.get());
    }

    /**
     * Assigns with no null check; passing null makes the matching getter return null.
     */
    public static void injectMRouteManager(ManagersProvider instance, RouteManager mRouteManager)
    {
        instance.mRouteManager = mRouteManager;
    }

    /**
     * The qualifier on this setter matches the one on the field, marking that it takes the
     * PedestrianRouteManager binding rather than the default RouteManager.
     */
    @Named("PedestrianRouteManager")
    public static void injectMPedestrianRouteManager(ManagersProvider instance,
            RouteManager mPedestrianRouteManager)
    {
        instance.mPedestrianRouteManager = mPedestrianRouteManager;
    }

    public static void injectMLocationManager(ManagersProvider instance, LocationManager mLocationManager)
    {
        instance.mLocationManager = mLocationManager;
    }

    public static void injectMTrafficAlertsAlarmManager(ManagersProvider instance,
            TrafficAlertsAlarmManager mTrafficAlertsAlarmManager)
    {
        instance.mTrafficAlertsAlarmManager = mTrafficAlertsAlarmManager;
    }

    /**
     * Like the other setters, this one overwrites any value already in the field.
     */
    public static void injectMBluetoothManager(ManagersProvider instance, BluetoothManager mBluetoothManager)
    {
        instance.mBluetoothManager = mBluetoothManager;
    }
}
