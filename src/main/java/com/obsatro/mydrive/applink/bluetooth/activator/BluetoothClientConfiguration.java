/*
 * Holds the device name that the client activator matches against paired devices; a null name
 * selects the first paired device.
 */
package com.obsatro.mydrive.applink.bluetooth.activator;

public class BluetoothClientConfiguration {
    private final String mDeviceName;

    public BluetoothClientConfiguration(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
