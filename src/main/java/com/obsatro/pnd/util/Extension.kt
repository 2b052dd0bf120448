/*
 * Unpairs a Bluetooth device by invoking removeBond through reflection; it returns true only if
 * that call returns true, and any exception is logged and gives false.
 */
package com.obsatro.pnd.util

import android.bluetooth.BluetoothDevice
import android.util.Log

fun BluetoothDevice.removeBond(): Boolean {
    return try {
        val m = javaClass.getMethod("removeBond")
        (m.invoke(this) as? Boolean) == true
    } catch (e: Exception) {
        Log.e("BluetoothDevice", "Removing bond has been failed. ${e.message}")
        false
    }
}
