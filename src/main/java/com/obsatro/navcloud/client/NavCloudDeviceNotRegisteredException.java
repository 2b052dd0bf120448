package com.obsatro.navcloud.client;

/**
 * The current session has no registered device.
 */
public class NavCloudDeviceNotRegisteredException extends NavCloudCommunicationException {

    public NavCloudDeviceNotRegisteredException(String message) {
        super(message);
    }
}
