/*
 * Holds the device name to look for; the client activator treats null as meaning any paired
 * device.
 */
package com.obsatro.mydrive.bluetooth.activator;

public class BluetoothClientConfiguration {

	private final String mDeviceName;

	public BluetoothClientConfiguration(String deviceName) {
		super();
		this.mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return mDeviceName;
	}
}
