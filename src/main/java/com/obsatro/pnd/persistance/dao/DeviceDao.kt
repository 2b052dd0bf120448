/*
 * Declares the storage contract for navigation devices: queries come back as RxJava Observables of
 * a device list, one device or a count, while inserts, updates, selection changes and deletes come
 * back as Completables that signal only completion or error.
 */
package com.obsatro.pnd.persistance.dao

import com.obsatro.pnd.model.DevicePairUpdate
import com.obsatro.pnd.model.NavigationDevice

import io.reactivex.Completable
import io.reactivex.Observable

interface DeviceDao {

    fun getDevices(): Observable<List<NavigationDevice>>

    fun getDeviceByMacAddress(macAddress: String): Observable<NavigationDevice>

    fun getSelectedDevice(): Observable<NavigationDevice>

    fun getDevicesSize(): Observable<Int>

    fun insert(device: NavigationDevice): Completable

    fun insertIgnoreError(device: NavigationDevice): Completable

    fun updateDevice(update: NavigationDevice): Completable

    /**
     * Chosen over the NavigationDevice overload by argument type alone.
     */
    fun updateDevice(update: DevicePairUpdate): Completable

    fun markInfoRead(address: String): Completable

    fun deselectDevices(): Completable

    fun selectDevice(address: String): Completable

    fun deleteAllDevices(): Completable

    fun deleteDevice(macAddress: String): Completable
}
