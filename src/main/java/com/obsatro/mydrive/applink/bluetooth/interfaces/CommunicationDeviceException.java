/*
 * Checked exception for communication device failures; extending IOException lets it pass through
 * methods that declare IOException, and subscribers receive it when a device stops working.
 */
package com.obsatro.mydrive.applink.bluetooth.interfaces;

import java.io.IOException;

public class CommunicationDeviceException extends IOException {
    private static final long serialVersionUID = 1L;

    public CommunicationDeviceException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CommunicationDeviceException(final String detailMessage) {
        super(detailMessage);
    }
}
