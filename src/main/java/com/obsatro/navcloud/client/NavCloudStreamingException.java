package com.obsatro.navcloud.client;

/**
 * The change feed stream ended with a failure.
 */
public class NavCloudStreamingException extends NavCloudCommunicationException {

    public NavCloudStreamingException(Throwable cause) {
        super(cause);
    }
}
