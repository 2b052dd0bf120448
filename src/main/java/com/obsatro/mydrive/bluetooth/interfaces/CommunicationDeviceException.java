/*
 * Base checked exception for communication device failures. Extending IOException lets it travel
 * through code that already declares or catches IOException.
 */
package com.obsatro.mydrive.bluetooth.interfaces;

import java.io.IOException;

public class CommunicationDeviceException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying failure as the cause.
     */
    public CommunicationDeviceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CommunicationDeviceException(String detailMessage) {
        super(detailMessage);
    }
}
