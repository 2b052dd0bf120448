/*
 * Registers AppLinkService and NotificationServerService in Dagger's injector map, so each can
 * inject itself by its exact class from the app graph.
 */
package com.obsatro.mydrive.dagger.modules

import com.obsatro.mydrive.notifications.NotificationServerService
import com.obsatro.pnd.datasharing.AppLinkService

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
@Suppress("unused")
abstract class ServiceBindingModule {

    @ContributesAndroidInjector
    abstract fun contributesAppLinkService(): AppLinkService

    @ContributesAndroidInjector
    abstract fun contributesNotificationServerService(): NotificationServerService
}
