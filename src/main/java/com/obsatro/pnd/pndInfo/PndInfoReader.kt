/*
 * Reads a paired navigation device's info record over an RFCOMM socket and stores the device and
 * its supported features. Construction starts two subscriptions: a one-off check that syncs bonded
 * and stored devices, and a stream that calls readPndInfo whenever Bluetooth turns on for a paired
 * normal device whose info is still unread. readPndInfo opens the socket through openBTSocket,
 * parses the TLV stream into a PNDInfoEventHandler and writes the result to DeviceStorage.
 * failCounter is shared by readPndInfo and shouldRetry: each failure makes the next retry wait
 * longer, and after MAX_RETRIES failures every feature is enabled without reading.
 */
package com.obsatro.pnd.pndInfo

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log

import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.UUID

class PndInfoReader (private val storage: DeviceStorage,
                     private val bluetoothManager: BluetoothManager) {
    private val compositeDisposable = CompositeDisposable()

    /**
     * Count of consecutive failed reads, incremented by readPndInfo on any exception and reset to
     * 0 on success; shouldRetry uses it for both the delay and the limit.
     */
    private var failCounter = 0

    init {
        // initialise pairing check
        compositeDisposable
                .add(runChecks()
                        .subscribe({
                            Log.d(TAG, "init: checks finished")
                        }, {
                            Log.e(TAG, "init: Reading device info failed " + it.localizedMessage)
                        }))


        // reads the PND info of a paired device whenever Bluetooth is on
        compositeDisposable.add(
                Observable.combineLatest(
                        storage
                                .getCompleteDevice()
                                .filter {it.paired && it.type == NavigationDevice.Type.NORMAL},
                        bluetoothManager.bluetoothState().distinctUntilChanged(), BiFunction {
                            // combineLatest emits only after both sources have emitted at least
                            // once, then again on every new device or state change, pairing the
                            // latest of each.
                            device : NavigationDevice, event: BluetoothManager.Event -> Pair<NavigationDevice,BluetoothManager.Event> (device,event)

                        })
                        .filter { it.second.type == BluetoothManager.EventType.ON && it.first.paired}
                        .observeOn(Schedulers.io())
                        .subscribe({ device ->
                            if (!device.first.infoRead){
                                // containsPndInfoUuid is checked first, so a device that
                                // advertises the info service is read without calling shouldRetry
                                // and without its sleep.
                                if (containsPndInfoUuid(device.first.macAddress) || shouldRetry()){
                                    readPndInfo(device.first.macAddress, "PndInfoReader init")
                                }else{
                                    // Fallback after MAX_RETRIES failures: the device is marked as
                                    // read so this branch does not run again, and voice, data
                                    // sharing and notifications are all inserted as features.
                                    Log.d(TAG, "pndInfoInit: retries failed, enabling all features ")
                                    storage.markPndInfoRead(device.first.macAddress).blockingAwait()
                                    storage.insertFeature(device.first.macAddress, PndFeatureType.VOICE).blockingAwait()
                                    storage.insertFeature(device.first.macAddress, PndFeatureType.DATA_SHARING).blockingAwait()
                                    storage.insertFeature(device.first.macAddress, PndFeatureType.NOTIFICATIONS).blockingAwait()
                                }
                            }

                        },{
                            Log.e(TAG, "init: ",it )
                        })
        )
    }

    // waits longer after every failed read before allowing another attempt
    private fun shouldRetry(): Boolean {
        // The delay grows linearly with failures: with failCounter 2 this sleeps 800 ms and
        // returns true; with failCounter 4 it sleeps 1600 ms and returns false. With no failures
        // it returns at once.
        Thread.sleep(FAIL_RETRY * failCounter.toLong())
        if (failCounter < MAX_RETRIES){
            return true
        }
        return false
    }

    private fun runChecks() : Completable {
        return checkPairedDevice()
                .subscribeOn(Schedulers.computation())
    }

    /**
     * Fails with an error when Bluetooth is off; otherwise first recovers bonded devices into
     * storage, then walks the stored list so that devices recovered just now are included.
     */
    private fun checkPairedDevice(): Completable{
        return Completable.create {
            Log.d(TAG, "checkPairedDevice: is running on UI thread = " + (Looper.myLooper() == Looper.getMainLooper()))

            if (!bluetoothManager.isBluetoothEnabled()){
                it.onError(Throwable("Bluetooth not enabled"))
                return@create
            }

            // try to get bonds, and add them to device list
            recoverBondedDevice()

            var list = storage.getDevicesLight().blockingFirst()
            Log.d(TAG, "checkPairedDevice: ================================================================")
            for ( device:NavigationDevice in list) {
                Log.d(TAG, "checkPairedDevice: device $device")

            }
            Log.d(TAG, "checkPairedDevice: ================================================================")
            for (device in list) {
                // Entries without a valid MAC address are skipped, so pairing is never attempted
                // on them.
                if (BluetoothAdapter.checkBluetoothAddress(device.macAddress)) {
                    if (!bluetoothManager.isBonded(device.macAddress)) {

                        Log.d(TAG, "checkPairedDevice: trying to pair a saved device")

                        // A non-null result from pair is treated as a failure and only logged; the
                        // device keeps its stored paired flag.
                        if (bluetoothManager.pair(device.macAddress).blockingGet() != null){
                            Log.d(TAG, "checkPairedDevice: failed pairing it")
                        }
                    }else {
                        // A device that is already bonded is marked as paired in storage.
                        storage.setDevicePaired(device.macAddress, true).blockingAwait()
                    }
                }
            }
            it.onComplete()
        }.subscribeOn(Schedulers.computation())
    }

    /**
     * True when the device's advertised service UUIDs include BT_DATA_CONNECT_UUID; a device with
     * no UUID list gives false.
     */
    private fun containsDataConnectionUuid(bluetoothDevice: BluetoothDevice): Boolean {
        var serviceUuid: ParcelUuid? = null
        bluetoothDevice.uuids?.forEach {
            if (it.uuid == BT_DATA_CONNECT_UUID) {
                serviceUuid = it
                return@forEach
            }
        }
        return serviceUuid != null
    }

    private fun recoverBondedDevice(){
        // Only bonded devices whose name contains the checked string, compared in lowercase, are
        // considered.
        val list = bluetoothManager.bondedDevices.toList()
        if (list.isNotEmpty()){
            list.indices.forEach {
                if (list[it].name?.lowercase(Locale.getDefault())?.contains("tomtom") == true){
                    // A device that offers the data connection service but not the info service
                    // cannot be read, so it is stored through nav4 with data sharing as its only
                    // feature.
                    if (containsDataConnectionUuid(list[it]) && !containsPndInfoUuid(list[it])){
                        storage.insertDevice(NavigationDevice.nav4(list[it].address, list[it].name)).blockingAwait()
                        storage.insertFeature(list[it].address,PndFeatureType.DATA_SHARING).blockingAwait()
                    }else{
                        // Every other matching device is read over the socket; it is stored as
                        // paired only when the read returns a device that passes isValid.
                        val device = readPndInfo(list[it].address, "checkPairedDevice")
                        if (device != null && device.isValid()){
                            device.paired = true
                            storage.insertDevice(device).blockingAwait()
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    fun openBTSocket(macAddress: String, uuid: UUID): BluetoothSocket? {
        // Returns an unconnected socket for the info or other service UUID; the caller must
        // connect and close it. Returns null for an invalid address or when the device has no
        // Bluetooth adapter.
        if (BluetoothAdapter.checkBluetoothAddress(macAddress)){
            val result: BluetoothSocket?
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            bluetoothAdapter?.enable()
            // Discovery is cancelled first because a running discovery slows down RFCOMM
            // connections.
            bluetoothAdapter?.cancelDiscovery()

            bluetoothAdapter?.let{
                val device = it.getRemoteDevice(macAddress)

                Log.d(TAG, "openBTSocket: $macAddress - $uuid")
                result = device.createRfcommSocketToServiceRecord(uuid)
                return result
            }
        }

        Log.d(TAG, "Could not open bluetooth socket to $macAddress -  $uuid")
        return null
    }

    @Synchronized
    fun readPndInfo(macAddress: String, from: String): NavigationDevice? {
        Log.d(TAG, "readPndInfo: macAddress = $macAddress, from $from")
        var bluetoothSocket: BluetoothSocket? = null
        logDevices(macAddress)

        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
            bluetoothSocket = openBTSocket(macAddress, PNDINFO_UUID)
            // connect blocks until the connection succeeds or throws; a null socket also throws
            // here and ends in the failure branch.
            bluetoothSocket!!.connect()

            Log.d(TAG, "readPndInfo: bluetooth socket is connected = " + bluetoothSocket.isConnected)
            if (!bluetoothSocket.isConnected) {
                return null
            }

            val eventHandler = PNDInfoEventHandler(macAddress)

            Log.d(TAG, "readPndInfo: parsing from bluetooth socket")
            // The handler builds the device from the parsed records; its result is read only after
            // parsing has finished.
            TLVParser.parse(bluetoothSocket.inputStream, eventHandler)

            bluetoothSocket.close()


            val device = eventHandler.navigationDevice
                    ?: throw IllegalStateException("PNDInfo reading failed, device null")


            Log.d(TAG, "readDeviceInfo: =======================================")
            Log.d(TAG, "readDeviceInfo: device = " + device.name)
            Log.d(TAG, "readDeviceInfo: address = " + device.macAddress)
            Log.d(TAG, "readDeviceInfo: features = " + device.formatFeatures())
            Log.d(TAG, "readDeviceInfo: =======================================")

            // we reached here, so it means that the pnd is paired, and has info
            device.paired = true
            // A successful read resets the retry counter, so a later failure starts again from the
            // shortest delay.
            failCounter = 0
            storage.insertDevice(device).blockingAwait()
            // The info feature is recorded as connected, while the failure branch records it as
            // disconnected with the error message.
            storage.setFeatureConnected(macAddress,PndFeatureType.PND_INFO).blockingAwait()

            if (device.voiceSupported()) {
                storage.insertFeature(device.macAddress, PndFeatureType.VOICE).blockingAwait()
            }

            if (device.dataSharingSupported()) {
                storage.insertFeature(device.macAddress, PndFeatureType.DATA_SHARING).blockingAwait()
            }

            if (device.notificationsSupported()) {
                storage.insertFeature(device.macAddress, PndFeatureType.NOTIFICATIONS).blockingAwait()
            }

            return device

        } catch(e: Exception){
            // Every exception, including a missing device from the handler, counts towards
            // MAX_RETRIES.
            failCounter++
            bluetoothSocket?.close()
            storage.setFeatureDisconnected(macAddress,PndFeatureType.PND_INFO,e.localizedMessage).blockingAwait()
            Log.e(TAG, "readPndInfo: for address, from $from: $macAddress = " + e.localizedMessage)
        } finally {
            bluetoothSocket?.close()
        }

        return null
    }

    /**
     * Diagnostic only: logs each bonded device and whether it advertises the info UUID, listing
     * all UUIDs of matching devices.
     */
    private fun logDevices(address: String) {
        Log.d(TAG, "logDevices: ===========================================")
        Log.d(TAG, "logDevices: testing bonded devices for $address")

        var infoUuid: ParcelUuid?
        val pairedDevices = bluetoothManager.bondedDevices
        for (device in pairedDevices) {

            infoUuid = device.uuids?.firstOrNull { it.uuid?.compareTo(PNDINFO_UUID) == 0 }

            if (device.name?.lowercase(Locale.ROOT)?.contains("tomtom") == true){

                Log.d(TAG, "logDevices: uuids for ${device.name}: " + device.uuids?.map { it.uuid?.toString() })

            }
            Log.d(TAG, "logDevices: ${device.address} ${device.name} has info uuid = " + (infoUuid != null))
        }
    }

    /**
     * Same check as containsDataConnectionUuid but for PNDINFO_UUID, on a device object instead of
     * an address.
     */
    private fun containsPndInfoUuid(device: BluetoothDevice): Boolean {
        var serviceUuid: ParcelUuid? = null
        device.uuids?.forEach {
            if (it.uuid == PNDINFO_UUID) {
                serviceUuid = it
                return@forEach
            }
        }
        return serviceUuid != null
    }

    /**
     * Gives false for an invalid address, a missing adapter or a device without a UUID list, so
     * the caller then falls back to shouldRetry.
     */
    private fun containsPndInfoUuid(address: String): Boolean {
        if(!BluetoothAdapter.checkBluetoothAddress(address)){
            return false
        }

        return bluetoothManager.bluetoothAdapter?.getRemoteDevice(address)?.uuids?.firstOrNull { it.uuid == PNDINFO_UUID } != null
    }


    companion object {
        private const val TAG = "PndInfoReader"
        /**
         * Milliseconds of delay added per recorded failure in shouldRetry.
         */
        private const val FAIL_RETRY = 400
        /**
         * Number of failures after which shouldRetry returns false and the fallback enables all
         * features.
         */
        private const val MAX_RETRIES = 4

        /**
         * Parsing the info parameters from TomTom PND
         */
        val PNDINFO_UUID: UUID = UUID.fromString("EF09F7BC-60C8-11E6-8B77-86F30CA893D3")

        /**
         * Service UUID checked in containsDataConnectionUuid to pick the nav4 path in
         * recoverBondedDevice.
         */
        val BT_DATA_CONNECT_UUID: UUID = UUID.fromString("00001115-0000-1000-8000-00805F9B34FB")
    }
}
