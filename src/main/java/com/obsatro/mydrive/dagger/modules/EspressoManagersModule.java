package com.obsatro.mydrive.dagger.modules;

import android.content.Context;

import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.bluetooth.MockBluetoothManagerImpl;
import com.obsatro.mydrive.location.LocationManager;
import com.obsatro.mydrive.location.LocationManagerImpl;
import com.obsatro.mydrive.route.RouteManager;
import com.obsatro.mydrive.route.RouteManagerImpl;
import com.obsatro.mydrive.traffic.MockTrafficAlertsAlarmManagerImpl;
import com.obsatro.mydrive.traffic.TrafficAlertsAlarmManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * An EspressoManagersModule is used to provide all the managers: the route manager, the location
 * manager, the traffic-alerts alarm manager, etc.
 *
 * This espresso module provides real route and location managers and mock traffic-alerts and
 * Bluetooth managers to be used in espresso tests.
 */
@Module
public class EspressoManagersModule {

    private final Context mAppContext;

    /**
     * The module keeps only the application context, so an Activity passed in is never retained by
     * the singleton managers built from it. The argument must be non-null, or this line throws.
     */
    public EspressoManagersModule(final Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Provides
    @Singleton
    RouteManager provideRouteManager() {
        return new RouteManagerImpl(mAppContext);
    }

    /**
     * The qualifier makes this a second RouteManager binding, separate from the unqualified one.
     * It is built from the same class but is a distinct instance.
     */
    @Provides
    @Named("PedestrianRouteManager")
    @Singleton
    RouteManager providePedestrianRouteManager() {
        return new RouteManagerImpl(mAppContext);
    }


    @Provides
    @Singleton
    LocationManager provideLocationManager() {
        return new LocationManagerImpl(mAppContext);
    }

    /**
     * Route and location managers here are real. Traffic alerts and Bluetooth are mocks.
     */
    @Provides
    @Singleton
    TrafficAlertsAlarmManager provideTrafficAlertsAlarmManager() {
        return new MockTrafficAlertsAlarmManagerImpl(mAppContext);
    }

    @Provides
    @Singleton
    BluetoothManager provideBluetoothManager() {
        return new MockBluetoothManagerImpl();
    }
}
