/*
 * Replaces the client calls that SessionManager makes through its factory with local behavior:
 * each agreement request returns one fixed agreement, and session creation accepts only a consent
 * whose digest equals that agreement's tag. Created sessions are kept per user and link
 * identifier, and creating another for the same pair closes the previous one.
 */
package com.obsatro.navcloud.client.android;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.DeviceInfo;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudPrivacyConsentException;
import com.obsatro.navcloud.client.StubAuthenticatedSession;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stubbed auth session factory.
 */
public class StubSessionFactory extends SessionManager.SessionFactory {
    /* These identifiers and texts are used by the NavCloud stub */
    public static final String PRIVACY_CONTENT = "This is a stubbed privacy agreement";

    private static final String LINK_IDENTIFIER = "c6b83c0a-EXAMPLE-ONA-TEST";

    /**
     * Its tag is test_tag, which createSession compares against each consent digest.
     */
    private final PrivacyAgreement privacyAgreement = new PrivacyAgreement("test_tag",
            PRIVACY_CONTENT);

    /**
     * Keyed by user identifier and link identifier joined by a dash.
     */
    private final Map<String, StubAuthenticatedSession> sessions =
            new ConcurrentHashMap<String, StubAuthenticatedSession>();

    /**
     * Installs a fresh stub, holding no sessions, through navCloud.setSessionFactory.
     */
    public static void stub(NavCloud navCloud) {
        StubSessionFactory stubSessionFactory = new StubSessionFactory();
        navCloud.setSessionFactory(stubSessionFactory);
    }

    @Override
    public AuthenticatedSession createSession(NavCloudClient client, OAuth credentials,
            String sessionDescription, String linkIdentifier, Consent consent,
            DeviceInfo deviceInfo) {
        Logger.d("You are logged as " + credentials.getUsername() + " user identifier "
                + credentials.getUserIdentifier() + " user provider "
                + credentials.getProviderIdentifier());

        // A wrong digest throws NavCloudPrivacyConsentException, which SessionManager posts as a
        // plain event instead of a session.
        if (!consent.getDigest().equals(this.privacyAgreement.getTag())) {
            throw new NavCloudPrivacyConsentException();
        }
        // E.g. user u1 and link L give key u1-L; a second login with that pair replaces the stored
        // session and closes the old one.
        String key = credentials.getUserIdentifier() + "-" + linkIdentifier;
        StubAuthenticatedSession session =
                new StubAuthenticatedSession(credentials, linkIdentifier);
        StubAuthenticatedSession previous = this.sessions.put(key, session);
        if (previous != null) {
            previous.close();
        }
        return session;
    }

    /**
     * Client and selector are ignored; every call returns the same agreement instance.
     */
    @Override
    public PrivacyAgreement getPrivacyAgreement(NavCloudClient client, String agreementSelector) {
        return this.privacyAgreement;
    }

}
