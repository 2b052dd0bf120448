/*
 * Stands in for a Bluetooth manager by keeping adapter state and paired addresses in memory
 * instead of driving the radio. enableBluetooth and disableBluetooth flip a flag and call each
 * registered StateListener. events() turns those calls into an Observable by registering one
 * listener per subscriber and removing it on dispose. startPairing builds a BluetoothDevice from a
 * parcel and picks a scripted bond outcome from the address prefix, while the remaining calls
 * return fixed answers.
 */
package com.obsatro.pnd.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.util.Log
import io.reactivex.Completable
import io.reactivex.Observable

class MockBluetoothManagerImpl : BluetoothManager {

    private var mBTEnabled: Boolean = false

    /**
     * Starts with one entry, the literal "macAddress"; isPairedWith, both isBonded overloads and
     * startPairing all read or write this same set.
     */
    private val mPairedDevices: MutableSet<String> = hashSetOf("macAddress")

    /**
     * A HashSet keeps one entry per listener object, so adding the same listener twice still
     * yields one callback per event.
     */
    private val mStateListeners = HashSet<BluetoothManager.StateListener>()
    private val mConnectionStateListeners = HashSet<BluetoothManager.ConnectionStateListener>()
    private val mBondStateListeners = HashSet<BluetoothManager.BondStateListener>()

    override val bluetoothAdapter: BluetoothAdapter
        get() = BluetoothAdapter.getDefaultAdapter()

    override fun isBluetoothSupported(): Boolean {
        return false
    }

    override fun isBluetoothEnabled(): Boolean {
        // Reports enabled when the flag is set, when the device has no default adapter, or when
        // the real adapter is on. So without a default adapter this stays true even after
        // disableBluetooth.
        return mBTEnabled || BluetoothAdapter.getDefaultAdapter() == null || BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    override fun enableBluetooth(callerActivity: Activity, requestCode: Int): Boolean {
        mBTEnabled = true
        // Iterates over a copy so that a listener unsubscribing inside its callback does not
        // change the set mid-loop, which would throw ConcurrentModificationException.
        for (listener in mStateListeners.toList()) {
            listener.onBluetoothTurningOn()
            listener.onBluetoothOn()
        }
        return true
    }

    override fun disableBluetooth() {
        mBTEnabled = false
        for (listener in mStateListeners.toList()) {
            listener.onBluetoothTurningOff()
            listener.onBluetoothOff()
        }
    }

    override fun isPairedWith(macAddress: String): Boolean {
        return mPairedDevices.contains(macAddress)
    }

    /**
     * An address starting with "00", or one the fake device cannot be built from, returns false
     * with no callbacks. "01" sends onBonding, onACLConnected and onNotBonded and returns true
     * without storing the address. Any other address sends the same two callbacks, then onBonded,
     * and is stored; for example, "12:34:56:78:9A:BC" returns true, and isPairedWith on it then
     * also returns true.
     */
    fun startPairing(macAddress: String): Boolean {
        var outcome: Boolean
        try {
            val fakeDevice = createFakeDevice(macAddress)
            if (macAddress.startsWith("00")) {
                outcome = false
            } else {
                if (macAddress.startsWith("01")) {
                    for (listener in mBondStateListeners) {
                        listener.onBonding(fakeDevice)
                        listener.onACLConnected(fakeDevice)
                        listener.onNotBonded(fakeDevice)
                    }
                } else {
                    for (listener in mBondStateListeners) {
                        listener.onBonding(fakeDevice)
                        listener.onACLConnected(fakeDevice)
                        listener.onBonded(fakeDevice)
                    }
                    mPairedDevices.add(macAddress)
                }
                outcome = true
            }
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Failed to create fake BluetoothDevice. $e")
            outcome = false
        } catch (e: NullPointerException) {
            Log.d(TAG, "Failed to create fake BluetoothDevice. $e")
            outcome = false
        }

        return outcome
    }

    override fun removePairedDevice(macAddress: String): Completable {
        return Completable.complete()
    }

    override fun pair(macAddress: String): Completable {
        return Completable.complete()
    }

    override fun isBonded(device: BluetoothDevice): Boolean {
        return mPairedDevices.contains(device.address)
    }

    override fun isBonded(address: String): Boolean {
        return mPairedDevices.contains(address)
    }

    override val bondedDevices: Set<BluetoothDevice>
        get() = emptySet()

    fun clearPairedDevices() {
        mPairedDevices.clear()
    }

    override fun events(): Observable<BluetoothManager.Event> {
        // Each subscriber gets its own listener, and setCancellable removes it on dispose. The
        // current state is emitted right after registering, so a new subscriber sees ON or OFF at
        // once, while the turning-on and turning-off callbacks emit nothing.
        return Observable.create { emitter ->
            val listener = object : BluetoothManager.StateListener {
                override fun onBluetoothOff() {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.OFF, null))
                }

                override fun onBluetoothOn() {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.ON, null))
                }

                override fun onBluetoothTurningOn() {
                    // do nothing
                }

                override fun onBluetoothTurningOff() {
                    // do nothing
                }
            }
            mStateListeners.add(listener)
            emitter.setCancellable { mStateListeners.remove(listener) }
            if (isBluetoothEnabled()) {
                emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.ON, null))
            } else {
                emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.OFF, null))
            }
        }
    }

    override fun pairingEvents(): Observable<BluetoothManager.Event> {
        return events()
            .filter { it.type == BluetoothManager.EventType.PAIRED || it.type == BluetoothManager.EventType.NOT_PAIRED }
    }

    /**
     * Passes only the ON and OFF events coming from events().
     */
    override fun bluetoothState(): Observable<BluetoothManager.Event> {
        return events().filter { it.type == BluetoothManager.EventType.OFF || it.type == BluetoothManager.EventType.ON }
    }

    override fun startDiscovery(): Boolean {
        return false
    }

    override fun cancelDiscovery(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "MockBTManagerImpl"

        /**
         * Builds a [BluetoothDevice] from a parcel that holds only the given address.
         */
        private fun createFakeDevice(macAddress: String): BluetoothDevice {
            // Writes the address, rewinds to position 0 so CREATOR reads from the start, and
            // recycles the parcel in finally even when creation throws.
            val parcel = Parcel.obtain()
            try {
                parcel.writeString(macAddress)
                parcel.setDataPosition(0)
                return BluetoothDevice.CREATOR.createFromParcel(parcel)
            } finally {
                parcel.recycle()
            }
        }
    }
}
