package com.obsatro.pnd.legacy

import android.bluetooth.BluetoothAdapter
import android.util.Log

import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * All the code here relates to only Nav4 devices and is used to manage the device
 * when the data sharing feature is enabled on it.
 */
public class Nav4SetupManager(val storage: DeviceStorage,
                              val bluetoothManager: BluetoothManager) {

    /**
     * Holds every subscription of this manager, including the listeners enabled from init.
     */
    private val compositeDisposable = CompositeDisposable()
    private val TAG: String = "Nav4SetupManager"

    /**
     * If storage holds the placeholder Nav4 device, the data sharing feature is recorded
     * against it and the pairing and connection listeners are enabled, so that a later
     * data sharing connection of another paired device replaces the placeholder with
     * that device's details.
     */
    init {
        compositeDisposable.add(storage.getDevicesLight()
                .map { devices ->
                    devices.filter { device -> (device.type == NavigationDevice.Type.NAV4 && device.macAddress == "dummy:mac:address:NAV4") }
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe({ devices ->
                    if (devices.isNotEmpty()) {
                        // Waits on the computation thread so the feature is stored before the
                        // pairing and connection listeners start.
                        storage.insertFeature(devices.first().macAddress, PndFeatureType.DATA_SHARING).blockingAwait()
                        enablePairingListener()
                        enableConnectionListener()
                    }
                }, { error ->
                    Log.e(TAG, "init: ", error)
                })
        )
    }

    /**
     * Written by the pairing listener with the address of the latest PAIRED event. It stays null
     * until one arrives.
     */
    private var lastPairedDevice: String? = null
    private fun enableConnectionListener() {
        compositeDisposable.add(storage.getFeatures()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map { features -> features.filter { it.connected && it.type == PndFeatureType.DATA_SHARING } }
                .subscribe({ dataFeatures ->
                    if (dataFeatures.isNotEmpty()) {
                        val feature = dataFeatures.first()
                        val deviceId = feature.deviceId
                        // Reads the device list as it is at this connection event.
                        val devices = storage.getDevicesLight().blockingFirst()
                        val contains = devices.any { device -> device.macAddress == deviceId }
                        // The first NAV4 entry may be the placeholder or an already-moved device.
                        val nav4Device = devices.firstOrNull { device -> device.type == NavigationDevice.Type.NAV4 }

                        // An unknown device connected for data sharing: move the Nav4 entry over to it
                        if (!contains && nav4Device != null) {
                            try {
                            // Clears the old entry before the device is saved again as selected.
                            storage.clearDevice(nav4Device.macAddress).blockingAwait()
                            val adapter = BluetoothAdapter.getDefaultAdapter()
                            val paired = adapter.bondedDevices.firstOrNull { device -> device.address == deviceId }
                            // If the connected address is not among the bonded devices, the entry
                            // keeps its old name and address.
                            if (paired != null) {
                                nav4Device.name = paired.name
                                nav4Device.macAddress = paired.address
                            }
                            storage.setSelectedDevice(nav4Device).blockingAwait()
                            } catch (e: Exception) {
                                Log.e(TAG, "enableConnectionListener: ", e)
                            }
                        }
                    }
                }, { error ->
                    Log.e(TAG, "enableConnectionListener: ", error)
                })
        )
    }

    private fun enablePairingListener() {
        // Only PAIRED events pass, and a null device gives a null address.
        compositeDisposable.add(bluetoothManager.pairingEvents()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .filter { event ->
                    event.type == BluetoothManager.EventType.PAIRED
                }.subscribe({ bluetoothDeviceEvent ->
                    lastPairedDevice = bluetoothDeviceEvent?.device?.address
                }, {
                }))
    }
}
