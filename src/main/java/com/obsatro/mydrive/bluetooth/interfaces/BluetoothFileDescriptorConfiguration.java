/*
 * Immutable holder for a file path, stored exactly as given, null included.
 */
package com.obsatro.mydrive.bluetooth.interfaces;

public class BluetoothFileDescriptorConfiguration {

    private final String mFilePath;

    public BluetoothFileDescriptorConfiguration(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
