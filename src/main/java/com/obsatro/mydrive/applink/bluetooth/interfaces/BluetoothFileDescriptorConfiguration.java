/*
 * Holds a file path string, fixed at construction and returned unchanged by its getter.
 */
package com.obsatro.mydrive.applink.bluetooth.interfaces;

public class BluetoothFileDescriptorConfiguration {
    private final String mFilePath;

    public BluetoothFileDescriptorConfiguration(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

}
