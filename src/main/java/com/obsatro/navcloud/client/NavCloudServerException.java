package com.obsatro.navcloud.client;

/**
 * NavCloud answered with a server error.
 */
public class NavCloudServerException extends NavCloudCommunicationException {

    public NavCloudServerException(String message, int httpResponseCode) {
        super(message, httpResponseCode);
    }
}
