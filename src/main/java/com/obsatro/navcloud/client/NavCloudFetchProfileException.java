package com.obsatro.navcloud.client;

/**
 * Fetching the user profile failed.
 */
public class NavCloudFetchProfileException extends NavCloudCommunicationException {

    public NavCloudFetchProfileException(String message) {
        super(message);
    }
}
