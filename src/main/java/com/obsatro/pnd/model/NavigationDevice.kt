/*
 * Models a navigation device with identity fields, pairing and selection flags, and a mutable list
 * of PndFeature entries. Every connection and support query scans that list by feature type and
 * state. The companion factories produce fixed placeholder devices. Builder assembles a device
 * from nullable fields and adds one feature for each enabled support flag. equals and hashCode
 * compare the features as a multiset, so list order does not matter, and neither of them uses
 * infoRead.
 */
package com.obsatro.pnd.model

import android.content.Context
import com.obsatro.pnd.R
import com.obsatro.pnd.model.PndFeatureType.DATA_SHARING
import com.obsatro.pnd.model.PndFeatureType.NOTIFICATIONS
import com.obsatro.pnd.model.PndFeatureType.PND_INFO
import com.obsatro.pnd.model.PndFeatureType.VOICE

/**
 * PND Navigation device. Contains PND features.
 */
class NavigationDevice @JvmOverloads constructor(
        var macAddress: String,
        val muid: String,
        var name: String,
        val type: Type,
        var paired: Boolean,
        var selected: Boolean = false,
        var infoRead: Boolean = false
) {

    /**
     * Filled after construction, for example by Builder.build, and callers change it directly;
     * because equals and hashCode read it, changing it also changes the device's hash.
     */
    val features = mutableListOf<PndFeature>()

    /**
     * True if any feature other than PND_INFO is CONNECTED, so a device whose only connected
     * feature is PND_INFO counts as not connected.
     */
    val connected: Boolean
        get() = features.any { feature -> feature.connected && feature.type != PND_INFO }

    fun isConnected(type: PndFeatureType): Boolean {
        // Matches by type, so when several features share a type the result is true if any one of
        // them is connected.
        return features.any { feature -> feature.connected && feature.type == type }
    }

    fun notificationsSupported(): Boolean {
        return features.any { feature -> feature.type == PndFeatureType.NOTIFICATIONS }
    }

    fun voiceSupported(): Boolean {
        return features.any { feature -> feature.type == PndFeatureType.VOICE }
    }

    fun dataSharingSupported(): Boolean {
        return features.any { feature -> feature.type == PndFeatureType.DATA_SHARING }
    }

    fun isValid(): Boolean {
        return type != Type.UNKNOWN
    }

    fun isPairable(): Boolean {
        return type == Type.NORMAL || type == Type.NAV4
    }

    fun isDisconnected(type: PndFeatureType): Boolean {
        // True only when a feature of that type exists and is in DISCONNECTED state; with no
        // feature of that type it is false, so it is not the negation of isConnected.
        return features.any { feature -> feature.type == type && !feature.connected && !feature.connecting }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigationDevice) return false
        // infoRead is not compared. Features are compared as counts per distinct feature using
        // PndFeature.equals, so [A, B] equals [B, A], but [A, A] differs from [A].
        return name == other.name && muid == other.muid && macAddress == other.macAddress &&
                type == other.type && paired == other.paired && selected == other.selected &&
                features.groupingBy { it }.eachCount() == other.features.groupingBy { it }.eachCount()
    }

    override fun hashCode(): Int {
        var result = 217 + name.hashCode()
        result = 31 * result + muid.hashCode()
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + paired.hashCode()
        result = 31 * result + selected.hashCode()
        // Summing the feature hashes gives the same result for any list order, which matches the
        // order-free comparison in equals; an empty list adds 0.
        result = 31 * result + if (features.isEmpty()) 0 else features.map { it.hashCode() }.reduce { acc, hash -> acc + hash }
        return result
    }

    override fun toString(): String {
        return "$name, paired=$paired, supportedFeatures = ${formatFeatures()}"
    }

    fun errors(): List<String> {
        return features.mapNotNull { it.error }
    }

    /**
     * Parts are appended only for supported types, but pndInfo depends on isValid rather than on
     * having a PND_INFO feature, so any non-UNKNOWN device shows it; for example, a NORMAL device
     * with VOICE and PND_INFO connected yields "voice=ON  pndInfo=ON".
     */
    fun formatFeatures(): String {
        var result = ""

        if (voiceSupported()) {
            result += if (isConnected(VOICE)) "voice=ON" else "voice=OFF"
        }
        if (dataSharingSupported()) {
            result += "  "
            result += "data"
            result += if (isConnected(DATA_SHARING)) "=ON" else "=OFF"
        }
        if (notificationsSupported()) {
            result += "  "
            result += "notifications"
            result += if (isConnected(NOTIFICATIONS)) "=ON" else "=OFF"
        }
        if (isValid()) {
            result += "  "
            result += "pndInfo"
            result += if (isConnected(PND_INFO)) "=ON" else "=OFF"
        }
        return result
    }

    enum class Type {
        NORMAL, NAV4, WITHOUT_BT, UNKNOWN
    }

    companion object {

        const val FAKE_MAC_ADDRESS = "dummy:mac:address"
        const val FAKE_MAC_ADDRESS_NAV4 = "dummy:mac:address:NAV4"

        /**
         * All strings are empty and the type is UNKNOWN, so isValid and isPairable both return
         * false.
         */
        fun empty(): NavigationDevice {
            return NavigationDevice("", "", "", Type.UNKNOWN, false, false, false)
        }

        fun withoutBT(context: Context): NavigationDevice {
            // Paired but not selected; WITHOUT_BT counts as valid but not pairable.
            return NavigationDevice(FAKE_MAC_ADDRESS, "muid-spoofed", context.getString(R.string.tt_mobile_menu_yourdevice), Type.WITHOUT_BT, true, infoRead = false)
        }

        fun nav4(context: Context): NavigationDevice {
            // Unlike the other nav4 overload, this one also marks the device as selected.
            return NavigationDevice(FAKE_MAC_ADDRESS_NAV4, "muid-spoofed", context.getString(R.string.tt_device_status_default_title), Type.NAV4, true, true, infoRead = true)
        }

        fun nav4(macAddress: String, name: String): NavigationDevice {
            return NavigationDevice(macAddress, "muid-spoofed", name, Type.NAV4, true, infoRead = true)
        }
    }

    class Builder {

        var macAddress: String? = null
        var muid: String? = null
        var name: String? = null
        var type: Type? = null
        var paired: Boolean = false
        var selected = false
        var infoRead: Boolean = false

        var supportsNotifications: Boolean = false
        var supportsDataSharing: Boolean = false
        var supportsVoice: Boolean = false
        var supportsPndInfo: Boolean = false

        /**
         * Returns null when mac, muid or name is missing, while a missing type falls back to
         * UNKNOWN; each feature id is built from the mac and the type field as set, so all
         * features of one device share an id and differ only by type.
         */
        fun build(): NavigationDevice? {
            val mac = macAddress
            val muid = muid
            val name = name
            return if (mac != null && name != null && muid != null) {
                val device = NavigationDevice(mac, muid, name, type ?: Type.UNKNOWN, paired, selected, infoRead)
                if (supportsNotifications) {
                    device.features.add(PndFeature("${macAddress}-$type", mac, PndFeatureType.NOTIFICATIONS))
                }
                if (supportsDataSharing) {
                    device.features.add(PndFeature("${macAddress}-$type", mac, PndFeatureType.DATA_SHARING))
                }
                if (supportsVoice) {
                    device.features.add(PndFeature("${macAddress}-$type", mac, PndFeatureType.VOICE))
                }
                if (supportsPndInfo) {
                    device.features.add(PndFeature("${macAddress}-$type", mac, PndFeatureType.PND_INFO))
                }
                device
            } else {
                null
            }
        }
    }
}
