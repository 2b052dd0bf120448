package com.obsatro.pnd.model

/**
 * Simple pair update with mac address and pairing bit.
 */
class DevicePairUpdate(val macAddress: String, var paired: Boolean)
