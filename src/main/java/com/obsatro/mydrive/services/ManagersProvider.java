/*
 * Holds one injected instance of each of five managers and hands them out through package-private
 * getters. The fields are filled after construction by field injection, so each getter returns
 * null until injection has run on the instance.
 */
package com.obsatro.mydrive.services;

import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.pnd.bluetooth.BluetoothManager;

import javax.inject.Inject;
import javax.inject.Named;

public class ManagersProvider {

    @Inject
    RouteManager mRouteManager;

    /**
     * The name qualifier lets a second RouteManager binding be injected here, separate from the
     * unqualified one above, even though both fields have the same type.
     */
    @Inject
    @Named("PedestrianRouteManager")
    RouteManager mPedestrianRouteManager;

    @Inject
    LocationManager mLocationManager;

    @Inject
    TrafficAlertsAlarmManager mTrafficAlertsAlarmManager;

    @Inject
    BluetoothManager mBluetoothManager;

    @Inject
    public ManagersProvider() {
        // Empty constructor needed for injection.
    }

    RouteManager getRouteManager() {
        return mRouteManager;
    }

    RouteManager getPedestrianRouteManager() {
        return mPedestrianRouteManager;
    }

    LocationManager getLocationManager() {
        return mLocationManager;
    }

    TrafficAlertsAlarmManager getTrafficAlertsAlarmManager() {
        return mTrafficAlertsAlarmManager;
    }

    BluetoothManager getBluetoothManager() {
        return mBluetoothManager;
    }
}
