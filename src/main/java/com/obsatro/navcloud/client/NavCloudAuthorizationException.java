/*
 * Signals an unauthorized NavCloud request; the message-only constructor leaves the error code and
 * HTTP status at -1 through the parent.
 */
package com.obsatro.navcloud.client;

/**
 * NavCloud refused the request as unauthorized.
 */
public class NavCloudAuthorizationException extends NavCloudCommunicationException {

    public NavCloudAuthorizationException(String message) {
        super(message);
    }

    public NavCloudAuthorizationException(String message, int errorCode, int httpResponseCode) {
        super(message, errorCode, httpResponseCode);
    }
}
