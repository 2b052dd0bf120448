package com.obsatro.navcloud.client;

/**
 * NavCloud asks for a (new) privacy consent.
 */
public class NavCloudPrivacyConsentException extends NavCloudCommunicationException {

    public NavCloudPrivacyConsentException() {
        super("Privacy consent is missing or outdated", -1, 409);
    }
}
