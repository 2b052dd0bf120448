/*
 * Covers the same five bindings as EspressoManagersModule, including the RouteManager named
 * PedestrianRouteManager, but binds each one to a mock implementation. None of them is given a
 * Context, so the module has no fields and no constructor arguments.
 */
package com.obsatro.mydrive.dagger.modules;

import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.bluetooth.MockBluetoothManagerImpl;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.location.MockLocationManagerImpl;
import com.obsatro.mydrive.route.MockRouteManagerImpl;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.traffic.MockTrafficAlertsAlarmManagerImpl;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * A MockManagersModule is used to provide all the managers: the route manager, the location
 * manager, the traffic-alerts alarm manager, etc.
 *
 * This mock module provides mock managers.
 */
@Module
public class MockManagersModule {

    @Provides
    @Singleton
    RouteManager provideRouteManager() {
        return new MockRouteManagerImpl();
    }

    @Provides
    @Named("PedestrianRouteManager")
    @Singleton
    RouteManager providePedestrianRouteManager() {
        // Builds a separate MockRouteManagerImpl object from the one behind the unnamed
        // RouteManager binding.
        return new MockRouteManagerImpl();
    }


    @Provides
    @Singleton
    LocationManager provideLocationManager() {
        return new MockLocationManagerImpl();
    }

    @Provides
    @Singleton
    TrafficAlertsAlarmManager provideTrafficAlertsAlarmManager() {
        // Where EspressoManagersModule passes its application context to this constructor, this
        // module passes null.
        return new MockTrafficAlertsAlarmManagerImpl(null);
    }

    @Provides
    @Singleton
    BluetoothManager provideBluetoothManager() {
        return new MockBluetoothManagerImpl();
    }
}
