package com.obsatro.navcloud.client;

import java.net.HttpURLConnection;

/**
 * NavCloud asks for a (new) privacy consent.
 */
public class NavCloudPrivacyConsentException extends NavCloudCommunicationException {

    public NavCloudPrivacyConsentException() {
        super("Privacy consent is missing or outdated", -1, HttpURLConnection.HTTP_CONFLICT);
    }
}
