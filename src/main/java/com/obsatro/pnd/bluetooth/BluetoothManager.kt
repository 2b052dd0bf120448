/*
 * Declares the Bluetooth contract the app codes against: turning the adapter on and off, bond and
 * pairing queries by device or address string, discovery control, and RxJava streams of Event
 * values. Three listener interfaces split callbacks into adapter state, connection state and
 * bond/ACL changes. BTStateListener joins all three and gives empty bodies to every callback
 * except onBonded, onNotBonded, onConnected and onDisconnected, so a subclass only has to write
 * those four.
 */
package com.obsatro.pnd.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import io.reactivex.Completable
import io.reactivex.Observable

interface BluetoothManager {
    interface StateListener {
        fun onBluetoothOn()
        fun onBluetoothOff()
        fun onBluetoothTurningOn()
        fun onBluetoothTurningOff()
    }

    interface ConnectionStateListener {
        fun onConnected(device: BluetoothDevice)
        fun onConnecting(device: BluetoothDevice)
        fun onDisconnected(device: BluetoothDevice)
        fun onDisconnecting(device: BluetoothDevice)
    }

    interface BondStateListener {
        fun onBonded(device: BluetoothDevice)
        fun onBonding(device: BluetoothDevice)
        fun onNotBonded(device: BluetoothDevice)
        fun onACLConnected(device: BluetoothDevice)
        fun onACLDisconnected(device: BluetoothDevice)
    }

    abstract class BTStateListener : BondStateListener, ConnectionStateListener, StateListener {
        override fun onBonding(device: BluetoothDevice) {
            // do nothing
        }

        override fun onBluetoothOn() {
            // do nothing
        }

        override fun onBluetoothOff() {
            // do nothing
        }

        override fun onBluetoothTurningOn() {
            // do nothing
        }

        override fun onBluetoothTurningOff() {
            // do nothing
        }

        override fun onConnecting(device: BluetoothDevice) {
            // do nothing
        }

        override fun onDisconnecting(device: BluetoothDevice) {
            // do nothing
        }

        override fun onACLConnected(device: BluetoothDevice) {
            // do nothing
        }

        override fun onACLDisconnected(device: BluetoothDevice) {
            // do nothing
        }
    }

    /**
     * State has just two values, while EventType below mixes adapter, pairing and connection kinds
     * in one enum, so a single Observable<Event> can carry all of them.
     */
    enum class State {
        ENABLED,
        DISABLED,
    }

    enum class EventType {
        CONNECTED,
        DISCONNECTED,
        PAIRED,
        NOT_PAIRED,
        ON,
        OFF
    }

    /**
     * device is nullable because adapter-wide events such as ON and OFF concern no single device;
     * the mock emits those with null.
     */
    class Event(val type: EventType, val device: BluetoothDevice?)

    fun isBluetoothSupported(): Boolean
    fun isBluetoothEnabled(): Boolean
    fun enableBluetooth(callerActivity: Activity, requestCode: Int): Boolean
    fun disableBluetooth()

    val bluetoothAdapter: BluetoothAdapter?

    val bondedDevices: Set<BluetoothDevice>

    /**
     * The two overloads let callers ask by BluetoothDevice or by its address string; the mock
     * answers both from the same set of addresses.
     */
    fun isBonded(device: BluetoothDevice): Boolean
    fun isBonded(address: String): Boolean
    fun isPairedWith(macAddress: String): Boolean
    fun pair(macAddress: String): Completable
    fun removePairedDevice(macAddress: String): Completable

    fun startDiscovery(): Boolean
    fun cancelDiscovery(): Boolean

    fun events(): Observable<Event>
    fun pairingEvents(): Observable<Event>
    fun bluetoothState(): Observable<Event>
}
