package com.obsatro.pnd.model

/**
 * Types of PND features.
 */
enum class PndFeatureType {
    /**
     * A connected PND_INFO feature does not count in NavigationDevice.getConnected.
     */
    VOICE, NOTIFICATIONS, DATA_SHARING, PND_INFO
}
