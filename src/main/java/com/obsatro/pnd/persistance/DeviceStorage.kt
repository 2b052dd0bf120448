/*
 * Declares the device and feature store as reactive calls. Reads return Observables and every
 * write returns a Completable. Devices are addressed by a string address, and a feature by that
 * address plus its PndFeatureType.
 */
package com.obsatro.pnd.persistance

import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeature
import com.obsatro.pnd.model.PndFeatureType
import io.reactivex.Completable
import io.reactivex.Observable

interface DeviceStorage {
    fun getDevicesLight(): Observable<List<NavigationDevice>>
    fun getCompleteDevice(): Observable<NavigationDevice>
    fun getDevice(): Observable<NavigationDevice>
    fun getFeatures(): Observable<List<PndFeature>>

    /**
     * The device address and feature type together pick one feature row.
     */
    fun insertFeature(deviceAddress: String, type: PndFeatureType): Completable
    fun insertDevice(device: NavigationDevice): Completable
    fun setSelectedDevice(device: NavigationDevice): Completable
    fun setDevicePaired(address: String, paired: Boolean): Completable

    fun clearDevice(macAddress: String): Completable
    fun markPndInfoRead(macAddress: String): Completable

    fun setFeatureConnected(deviceAddress: String, type: PndFeatureType): Completable

    fun setFeatureConnecting(deviceAddress: String, type: PndFeatureType): Completable

    /**
     * errorCode defaults to null, so callers may leave it out.
     */
    fun setFeatureDisconnected(deviceAddress: String, type: PndFeatureType, errorCode:String? = null): Completable
    fun disconnectFeatures(deviceAddress: String): Completable
    fun clearDevices(): Completable
    /**
     * Takes only a feature type, with no device address.
     */
    fun disconnectFeature(pndFeatureType: PndFeatureType): Completable

}
