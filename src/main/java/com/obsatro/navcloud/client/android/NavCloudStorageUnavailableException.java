package com.obsatro.navcloud.client.android;

/**
 * The directories for NavCloud files could not be created.
 */
public class NavCloudStorageUnavailableException extends RuntimeException {

    public NavCloudStorageUnavailableException(String message) {
        super(message);
    }
}
