/*
 * Wires the navigation-device feature graph for Dagger, with every binding scoped as a singleton
 * so each component is built once and shared. A single StorageImpl backs both the DeviceStorage
 * and NotificationStorage interfaces, so device and notification code read and write the same
 * store. BluetoothManager is likewise shared by the pairing, setup, voice, info and controller
 * components. PndController is assembled last from the managers built here. A Context binding must
 * come from another module, since none is provided in this one.
 */
package com.obsatro.pnd.di

import android.content.Context

import com.obsatro.mydrive.applink.AppLink
import com.obsatro.mydrive.notifications.NotificationsManager
import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer
import com.obsatro.mydrive.notifications.persistence.NotificationStorage
import com.obsatro.pnd.PndController
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.bluetooth.BluetoothManagerImpl
import com.obsatro.pnd.datasharing.AppLinkManager
import com.obsatro.pnd.legacy.Nav4SetupManager
import com.obsatro.pnd.notifications.NotificationServerManager
import com.obsatro.pnd.persistance.DeviceStorage
import com.obsatro.pnd.persistance.StorageImpl
import com.obsatro.pnd.pndInfo.PndInfoReader
import com.obsatro.pnd.voice.BluetoothHeadsetListener
import com.obsatro.pnd.voice.VoiceManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class PndModule {
    @Provides
    @Singleton
    fun provideBluetoothManager(context: Context): BluetoothManager =
            BluetoothManagerImpl(context)

    /**
     * Hands back the injected StorageImpl singleton instead of building a new object, so state
     * stored through DeviceStorage is the same state other holders of StorageImpl see.
     */
    @Provides
    @Singleton
    fun provideStorage(storageImpl: StorageImpl): DeviceStorage = storageImpl

    /**
     * Same instance as the DeviceStorage binding, exposed under the notifications interface.
     */
    @Provides
    @Singleton
    fun provideNotificationStorage(storageImpl: StorageImpl): NotificationStorage = storageImpl

    /**
     * The only place StorageImpl is constructed; both interface bindings above resolve to this one
     * object.
     */
    @Provides
    @Singleton
    fun provideStorageImpl(context: Context): StorageImpl = StorageImpl(context)

    @Provides
    @Singleton
    fun provideAppLink(context: Context): AppLink = AppLink(context)

    /**
     * Requesting AppLinkManager also builds Nav4SetupManager, whose constructor immediately
     * subscribes to stored devices.
     */
    @Provides
    @Singleton
    fun provideAppLinkManager(context: Context, storage: DeviceStorage,
                              appLink: AppLink,
                              bluetoothManager: BluetoothManager,
                              nav4SetupManager: Nav4SetupManager): AppLinkManager
            = AppLinkManager(context, storage, appLink, bluetoothManager, nav4SetupManager)

    @Provides
    @Singleton
    fun provideNotificationServerManager(context: Context, storage: DeviceStorage, notificationsManager: NotificationsManager): NotificationServerManager
            = NotificationServerManager(context, storage, notificationsManager)

    /**
     * NotificationBluetoothServer is created inline rather than injected, so it is not available
     * from the graph; the singleton scope limits it to one instance.
     */
    @Provides
    @Singleton
    fun provideNotificationManager(context: Context, notificationStorage: NotificationStorage): NotificationsManager
            = NotificationsManager(context, NotificationBluetoothServer(), notificationStorage)

    @Provides
    @Singleton
    fun providePndInfoReader(storage: DeviceStorage, bluetoothManager: BluetoothManager): PndInfoReader
            = PndInfoReader(storage, bluetoothManager)

    @Provides
    @Singleton
    fun provideNav4SetupManager(storage: DeviceStorage, bluetoothManager: BluetoothManager): Nav4SetupManager
            = Nav4SetupManager(storage, bluetoothManager)

    @Provides
    @Singleton
    fun provideVoiceManager(context: Context,
                            storage: DeviceStorage,
                            bluetoothManager: BluetoothManager,
                            bluetoothHeadsetListener: BluetoothHeadsetListener): VoiceManager
            = VoiceManager(context,
            storage, bluetoothManager, bluetoothHeadsetListener)

    @Provides
    @Singleton
    fun provideHeadsetListener(context: Context,
                               bluetoothManager: BluetoothManager): BluetoothHeadsetListener
            = BluetoothHeadsetListener(context, bluetoothManager)

    /**
     * Takes StorageImpl directly rather than DeviceStorage, but under singleton scope it receives
     * the same object as every storage interface consumer.
     */
    @Provides
    @Singleton
    fun providePndController(context: Context,
                             storage: StorageImpl, bluetoothManager: BluetoothManager,
                             pndInfoReader: PndInfoReader,
                             appLinkManager: AppLinkManager,
                             notificationServerManager: NotificationServerManager,
                             voiceManager: VoiceManager): PndController {
        return PndController(context, storage, bluetoothManager, pndInfoReader,
                appLinkManager, notificationServerManager, voiceManager)
    }
}
