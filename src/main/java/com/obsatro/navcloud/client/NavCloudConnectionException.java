package com.obsatro.navcloud.client;

/**
 * The NavCloud server (or IAM) could not be reached.
 */
public class NavCloudConnectionException extends NavCloudCommunicationException {

    public NavCloudConnectionException(String message) {
        super(message);
    }
}
