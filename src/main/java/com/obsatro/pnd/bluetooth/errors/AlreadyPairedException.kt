package com.obsatro.pnd.bluetooth.errors

import android.bluetooth.BluetoothDevice

/**
 * The [AlreadyPairedException] is thrown when trying to pair a bluetooth device which is already paired.
 * @param device The device.
 */
class AlreadyPairedException(val device: BluetoothDevice) : Exception("Bluetooth device is already paired")
