package com.obsatro.navcloud.client.security;

/**
 * A secure frame could not be encoded or decoded.
 */
public class NavCloudFrameEncodingException extends Exception {

    public NavCloudFrameEncodingException() {
        super("Frame encoding failure");
    }

    public NavCloudFrameEncodingException(Throwable cause) {
        super(cause);
    }
}
