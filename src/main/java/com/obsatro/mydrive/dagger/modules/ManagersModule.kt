/*
 * Provides the route, location and traffic-alert managers as singletons built from the application
 * Context.
 */
package com.obsatro.mydrive.dagger.modules

import android.content.Context

import com.obsatro.mydrive.services.location.LocationManager
import com.obsatro.mydrive.services.location.LocationManagerImpl
import com.obsatro.mydrive.services.route.RouteManager
import com.obsatro.mydrive.services.route.RouteManagerImpl
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManagerImpl

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

@Module
class ManagersModule {

    @Provides
    @Singleton
    fun provideRouteManager(context: Context): RouteManager =
            RouteManagerImpl(context)

    @Provides
    @Singleton
    @Named("PedestrianRouteManager")
    fun providePedestrianRouteManager(context: Context): RouteManager =
            RouteManagerImpl(context)

    @Provides
    @Singleton
    fun provideLocationManager(context: Context): LocationManager =
            LocationManagerImpl(context)

    @Provides
    @Singleton
    fun provideTrafficAlertsAlarmManager(context: Context): TrafficAlertsAlarmManager =
            TrafficAlertsAlarmManagerImpl(context)
}
