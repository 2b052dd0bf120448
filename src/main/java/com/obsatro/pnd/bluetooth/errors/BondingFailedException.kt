/*
 * Thrown when bonding with a Bluetooth device fails, carrying that device.
 */
package com.obsatro.pnd.bluetooth.errors

import android.bluetooth.BluetoothDevice

class BondingFailedException(val device: BluetoothDevice) : Throwable("Bonding with bluetooth device failed")
