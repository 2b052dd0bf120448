/*
 * Bluetooth-specific CommunicationDeviceException. It can be caught as either that type or
 * IOException.
 */
package com.obsatro.mydrive.bluetooth.interfaces;

public class BluetoothException extends CommunicationDeviceException {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying failure as the cause.
     */
    public BluetoothException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BluetoothException(String detailMessage) {
        super(detailMessage);
    }
}
