/*
 * Builds one NavigationDevice from a TLV stream: the TLVParser calls onEvent per tag, which fills
 * capability flags, MUID and model name into a shared builder, and reading navigationDevice adds
 * the MAC address and fixed state, then builds from whatever has been collected so far.
 */
package com.obsatro.pnd.pndInfo

import android.util.Log

import com.obsatro.pnd.model.NavigationDevice

/**
 * Handles TLV events from PNDInfo and builds the NavigationDevice from them
 */

class PNDInfoEventHandler(val macAddress: String) : TLVParser.EventHandler {
    /**
     * Shared by every onEvent call, so repeated MUID or model name tags overwrite earlier values.
     */
    private val device: NavigationDevice.Builder = NavigationDevice.Builder()

    override fun onEvent(type: Int, value: ByteArray?): Boolean {
        when (type) {
            BYOC_TAG -> {
                // Flags are only ever set to true, so a false tag leaves the builder's default;
                // value!! throws if a boolean tag arrives with no value.
                if (TLVParser.getBooleanValue(value!!) == true) {
                    device.supportsDataSharing = true
                }
            }

            NOTIFCATIONS_TAG -> {
                if (TLVParser.getBooleanValue(value!!) == true) {
                    device.supportsNotifications = true
                }
            }

            HANDSFREE_CALLING_TAG -> {
                if (TLVParser.getBooleanValue(value!!) == true) {
                    device.supportsVoice = true
                }
            }

            MUID_TAG -> {
                device.muid = TLVParser.getStringValue(value)
            }

            MODEL_NAME_TAG -> {
                device.name = TLVParser.getStringValue(value)
            }

            else -> {
                Log.e("PNDInfoEventHandler", "Unknown type " + type + " in PNDInfo TLV")
            }
        }
        return true
    }

    override fun onError(exception: Exception) {
        Log.e("PNDInfoEventHandler", "Error parsing TLV stream, " + exception!!.message)
    }

    val navigationDevice: NavigationDevice?
        get() {
        // Each read builds again, marking the device as info-read, unpaired, selected and of
        // NORMAL type.
        device.macAddress = macAddress
        device.type = NavigationDevice.Type.NORMAL
        device.infoRead = true
        device.paired = false
        device.selected = true
        return device.build()
    }

    companion object {
        private const val BYOC_TAG = 0
        private const val NOTIFCATIONS_TAG = 1
        private const val HANDSFREE_CALLING_TAG = 2
        private const val MUID_TAG = 3
        private const val MODEL_NAME_TAG = 4
    }
}
