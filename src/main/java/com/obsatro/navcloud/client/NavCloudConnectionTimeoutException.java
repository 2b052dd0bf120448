/*
 * A timed-out NavCloud call; the message is fixed, optionally followed by the given URL's string
 * form.
 */
package com.obsatro.navcloud.client;

/**
 * A NavCloud call timed out.
 */
public class NavCloudConnectionTimeoutException extends NavCloudConnectionException {

    public NavCloudConnectionTimeoutException() {
        super("Connection timed out");
    }

    public NavCloudConnectionTimeoutException(Object url) {
        super("Connection timed out: " + url);
    }
}
