/*
 * Marks a communication failure as Bluetooth-specific; since it is a CommunicationDeviceException,
 * and so an IOException, it can be caught as either type.
 */
package com.obsatro.mydrive.applink.bluetooth.interfaces;

public class BluetoothException extends CommunicationDeviceException {
    private static final long serialVersionUID = 1L;

    public BluetoothException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BluetoothException(final String detailMessage) {
        super(detailMessage);
    }
}
