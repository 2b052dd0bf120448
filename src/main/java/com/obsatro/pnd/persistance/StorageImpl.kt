/*
 * Stores navigation devices, their feature connection states and notification groups through three
 * DAOs taken from one database instance, with reads exposed as RxJava Observables and writes as
 * Completables. getDevice picks one device from the stored list, and getCompleteDevice joins that
 * device with the feature rows whose deviceId matches its MAC address, so feature writes re-emit
 * the combined device. Feature rows get the id "address-type", so every feature setter for the
 * same address and type targets the same id. Multi-step writes run their DAO calls one after
 * another with concatArray.
 */
package com.obsatro.pnd.persistance

import android.content.Context
import android.util.Log

import com.obsatro.mydrive.notifications.model.NotificationGroup
import com.obsatro.mydrive.notifications.persistence.NotificationStorage
import com.obsatro.pnd.model.ConnectionState
import com.obsatro.pnd.model.DevicePairUpdate
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeature
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.dao.DeviceDao
import com.obsatro.pnd.persistance.dao.PndFeatureDao
import com.obsatro.pnd.persistance.dao.PndNotificationDao

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Each DAO defaults to the shared database instance, and a caller can pass its own DAOs instead.
 */
class StorageImpl(
    private val context: Context,
    private val deviceDao: DeviceDao = NavigationDeviceDatabase.getInstance(context = context).deviceDao(),
    private val featureDao: PndFeatureDao = NavigationDeviceDatabase.getInstance(context = context)
        .pndFeatureDao(),
    private val notificationDao: PndNotificationDao = NavigationDeviceDatabase.getInstance(context = context)
        .notificationDao()
) : DeviceStorage, NotificationStorage {

    private val TAG = "StorageImpl"

    override fun getDevice(): Observable<NavigationDevice> {
        // If several devices are valid and selected, the last one wins. For example, [A, B
        // valid+selected, C valid+selected] reduces to C. A database error ends the stream with
        // NavigationDevice.empty(), and distinctUntilChanged drops emissions equal to the previous
        // device.
        return deviceDao.getDevices()
            .map { list ->
                if (list.isEmpty()) {
                    NavigationDevice.empty()
                } else {
                    // Keeps the first device unless a later one is valid and selected
                    (list.reduce { acc, device ->
                        if (device.isValid() && device.selected) {
                            device
                        } else {
                            acc
                        }
                    })
                }
            }.distinctUntilChanged()
            .onErrorReturn { it: Throwable ->
                NavigationDevice.empty()
            }
            .subscribeOn(Schedulers.io())
    }

    override fun getDevicesLight(): Observable<List<NavigationDevice>> {
        return deviceDao.getDevices().subscribeOn(Schedulers.io())
    }

    override fun getCompleteDevice(): Observable<NavigationDevice> {

        // combineLatest emits only after both sources have emitted once. It then re-runs on either
        // change, replacing the device's feature list in place. For example, with device MAC "AA"
        // and features for "AA" and "BB", only the "AA" feature is kept.
        return Observable.combineLatest(getDevice(),
            featureDao.getFeatures(),
            BiFunction<NavigationDevice, List<PndFeature>, NavigationDevice> { device, features ->
                device.features.clear()
                device.features.addAll(features.filter { feature -> feature.deviceId == device.macAddress })
                device
            }).subscribeOn(Schedulers.io())

    }

    override fun insertDevice(device: NavigationDevice): Completable {
        Log.d(TAG, "insertDevice: $device")
        return deviceDao.insert(device).subscribeOn(Schedulers.io())
    }

    /**
     * Only setSelectedDevice calls this, as the middle step of its chain.
     */
    private fun insertDeviceIgnoreError(device: NavigationDevice): Completable {
        return deviceDao.insertIgnoreError(device).subscribeOn(Schedulers.io())
    }

    /**
     * Features are cleared only after the device delete completes, and an error in the first step
     * stops the second.
     */
    override fun clearDevices(): Completable =
        Completable.concatArray(
            deviceDao.deleteAllDevices(), featureDao.clearFeatures()
        )
            .subscribeOn(Schedulers.io())


    override fun setDevicePaired(address: String, paired: Boolean): Completable {

        return deviceDao.updateDevice(DevicePairUpdate(macAddress = address, paired = paired))
            .subscribeOn(Schedulers.io())
    }

    override fun setSelectedDevice(device: NavigationDevice): Completable {
        // Steps run in order: deselect every device, insert this device through the ignore-error
        // path, then select it by MAC. As a result, exactly this MAC ends up selected when all
        // steps succeed. If any step fails, the later steps do not run.
        return Completable.concatArray(
            deviceDao.deselectDevices(),
            insertDeviceIgnoreError(device),
            deviceDao.selectDevice(device.macAddress)
        )
            .subscribeOn(Schedulers.io())
    }

    override fun clearDevice(macAddress: String): Completable {
        return deviceDao.deleteDevice(macAddress).subscribeOn(Schedulers.io())
    }

    override fun getNotifications(): Observable<List<NotificationGroup>> {
        return notificationDao.getEnabledNotifications()
    }

    override fun isEnabled(id: String): Observable<Boolean> {
        // Emits true whenever the query for this id returns at least one row.
        return notificationDao.getEnabledNotificationsForId(id).map { list -> list.isNotEmpty() }
    }

    override fun isNotificationEnabled(id: String): Observable<Boolean> {
        return notificationDao.isEnabled(id).map { it.isNotEmpty() }
    }

    override fun getEnabledNotifications(): Observable<List<NotificationGroup>> {
        return notificationDao.getEnabledNotifications()
    }

    override fun insertNotification(notificationGroup: NotificationGroup): Completable {
        return notificationDao.insert(notificationGroup)
    }

    override fun setFeatureConnected(
        address: String, type: PndFeatureType
    ): Completable {
        Log.d(TAG, "setFeatureConnected: $type")
        // Makes this address the only selected device before recording the CONNECTED row, so
        // getDevice can return it when it is valid.
        return Completable.concatArray(
                deviceDao.deselectDevices(),
                deviceDao.selectDevice(address),
                featureDao.insert(
            PndFeature("$address-$type", address, type, ConnectionState.CONNECTED)
        )).subscribeOn(Schedulers.io())
    }

    override fun setFeatureConnecting(address: String, type: PndFeatureType): Completable {
        Log.d(TAG, "setFeatureConnecting: $type")
        return featureDao.insert(
            PndFeature("$address-$type", address, type, ConnectionState.CONNECTING)
        )
    }

    /**
     * The error text may be null and is stored with the DISCONNECTED state.
     */
    override fun setFeatureDisconnected(
        address: String, type: PndFeatureType, error: String?
    ): Completable {
        Log.d(TAG, "setFeatureDisconnected: $type")
        return featureDao.insert(
            PndFeature(
                "$address-$type", address, type, ConnectionState.DISCONNECTED, error
            )
        )
    }

    override fun insertFeature(address: String, type: PndFeatureType): Completable {
        // Uses insertOrAbort to add an initial DISCONNECTED row for this address and type.
        return featureDao
            .insertOrAbort(PndFeature("$address-$type", address, type, ConnectionState.DISCONNECTED))
    }


    /**
     * Takes no address, so it targets the given feature type by type alone.
     */
    override fun disconnectFeature(type: PndFeatureType): Completable {
        Log.d(TAG, "disconnectFeature: $type")
        return featureDao.disconnectFeature(type)
    }

    override fun disconnectFeatures(address: String): Completable {
        Log.d(TAG, "disconnectFeatures: $address")
        // Targets every feature row of the given address.
        return featureDao.disconnectFeatures(address)
            .subscribeOn(Schedulers.io())
    }

    override fun markPndInfoRead(macAddress: String): Completable {
        return deviceDao.markInfoRead(macAddress)
    }

    override fun getFeatures(): Observable<List<PndFeature>> {
        return featureDao.getFeatures()
    }


}
