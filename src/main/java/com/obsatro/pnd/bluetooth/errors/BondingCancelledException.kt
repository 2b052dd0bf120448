/*
 * Thrown when bonding with a Bluetooth device is cancelled, carrying that device.
 */
package com.obsatro.pnd.bluetooth.errors

import android.bluetooth.BluetoothDevice

class BondingCancelledException(val device: BluetoothDevice) : Throwable("Bonding with bluetooth device cancelled")
