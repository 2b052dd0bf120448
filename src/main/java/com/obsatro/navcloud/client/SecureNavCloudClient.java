/*
 * Creates and restores navigation-cloud sessions whose traffic is signed and encrypted with keys
 * generated per session. createSession generates a fresh MAC key and encryption key, and encrypts
 * the registration data with them. It wraps both keys with the server certificate, using the
 * KeyEncapsulator built in the constructor, and posts the result to the sessions resource. The
 * returned access token and the two keys then form the session state behind the secure
 * authentication handler used for later calls. loadSession rebuilds such a session from persisted
 * JSON state and returns null when that state is absent, malformed or has no MAC key.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.security.AuthenticationHandler;
import com.obsatro.navcloud.client.security.FrameCryptoSupport;
import com.obsatro.navcloud.client.security.FrameEncoder;
import com.obsatro.navcloud.client.security.KeyEncapsulator;
import com.obsatro.navcloud.client.security.MacCalculator;

import java.net.URL;
import java.security.GeneralSecurityException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class SecureNavCloudClient extends NavCloudClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SecureNavCloudClient.class);
    private static final BaseEncoding BASE64 = BaseEncoding.base64();

    private final KeyEncapsulator keyEncapsulator;

    /**
     * @param secureConfig REST configuration; required.
     */
    SecureNavCloudClient(final NavCloudServer server, final ClientConfig.SecureConfig secureConfig) {
        super(server, secureConfig);
        // The certificate is checked here because the encapsulator built on the next line needs
        // it, so a client without one fails at construction instead of at its first logon.
        Preconditions.checkNotNull(secureConfig.getCertificate());
        this.keyEncapsulator = new KeyEncapsulator(secureConfig.getCertificate());
    }

    @Override
    public NavCloudSession createSession(final OAuth oauth,
                                         final String sessionDescription,
                                         final String linkId,
                                         final Consent consent,
                                         @Nullable final DeviceInfo deviceInfo) {
        Preconditions.checkNotNull(oauth);
        Preconditions.checkNotNull(sessionDescription);
        Preconditions.checkNotNull(linkId);
        Preconditions.checkNotNull(consent);

        // The sanitized link ID, not the raw argument, goes into both the registration data and
        // the session state, so the two always agree.
        final String validLinkId = sanitizeLinkId(linkId);

        // Both keys are new for every session. The same pair is sent to the server in wrapped form
        // and kept in the session state, so client and server share them.
        final SecretKey macKey = MacCalculator.generateKey();
        final SecretKey encryptionKey = FrameEncoder.generateKey();

        final JsonObject registrationData  = buildRegistrationData(
                oauth, sessionDescription, validLinkId, consent, deviceInfo);
        final JsonObject logonRequest = buildLogonRequest(encryptionKey, macKey, registrationData);

        // The logon call uses the "semi" handler built from the keys alone, because no access
        // token exists yet; once the response arrives, a "secure" handler that also carries the
        // token takes over.
        final SessionCreationResponse response = new RestClient(
                getContext(), getServerUrl(), getConfig().getUseApacheClient(),
                AuthenticationHandler.semi(macKey, encryptionKey))
                .makeRestCall(
                        RestCall.to(RestResource.SESSIONS)
                                .withMethod(RestClient.HttpMethod.POST)
                                .withBody(logonRequest),
                        getResponseParser(), SessionCreationResponse.class);
        /* Now that the authentication token is acquired, it can be used for all further calls. */
        final URL streamingUrl = getStreamingUrl(response);
        // The keys are stored next to the token so that loadSession can later rebuild the same
        // secure handler from persisted data alone.
        final NavCloudSession.SessionState sessionState = new NavCloudSession.SessionState(
                oauth, validLinkId, streamingUrl, response.access_token, deviceInfo, macKey, encryptionKey);
        return new NavCloudSession(this, sessionState, AuthenticationHandler.secure(
                response.access_token, macKey, encryptionKey, sessionState.getSessionCreationTime()));
    }

    /**
     * Loads up a persistent session from a persistence handler.
     *
     * @param persistenceHandler Persistence handler responsible for retrieving the session.
     * @param linkId             Link ID of the session to load; required.
     * @return Loaded session; null if session is missing or lacks encryption data.
     */
    @Nullable
    @Override
    public NavCloudSession loadSession(final PersistenceHandler persistenceHandler, final String linkId) {
        // Persisted state is looked up by the pair of last user ID and link ID.
        final String userId = persistenceHandler.getLastUserId();
        final String sessionData = persistenceHandler.getPersistedKeyValue(userId, linkId);
        NavCloudSession.SessionState sessionState = null;

        if (sessionData != null) {
            try {
                // Malformed stored JSON is logged at debug level and then treated like missing
                // data, so the method returns null instead of throwing.
                sessionState = getGson().fromJson(sessionData, NavCloudSession.SessionState.class);
            } catch (final JsonSyntaxException e) {
                LOGGER.debug("Ignoring invalid serialized session state", e);
            }
        }

        final NavCloudSession session;
        // Only the MAC key is checked; state that has a MAC key is used as it is. Missing state
        // returns null silently, while state without a MAC key is also logged.
        if (sessionState == null || sessionState.getMacKey() == null) {
            session = null;
            if (sessionState != null) {
                LOGGER.info("Can't use the stored session, encryption data is missing");
            }
        } else {
            // The stored session ID fills the slot where createSession passes the fresh access
            // token.
            session = new NavCloudSession(this, sessionState, AuthenticationHandler.secure(
                    sessionState.getSessionId(),
                    sessionState.getMacKey(),
                    sessionState.getEncryptionKey(),
                    sessionState.getSessionCreationTime()));
        }
        return session;
    }

    /**
     * Creates JSON request object for web services call: includes registration data encoded and encrypted using
     * encryption key and MAC signed with MAC key, and both keys encoded and encrypted using servers certificate.
     *
     * @param encryptionKey Encryption key.
     * @param macKey        MAC key.
     * @param registrationData Registration data.
     * @return JSON request object.
     */
    private JsonObject buildLogonRequest(final SecretKey encryptionKey, final SecretKey macKey,
                                         final JsonObject registrationData) {
        // A single encoder built from both keys produces the encrypted, MAC-signed registration
        // payload.
        final FrameEncoder encoder = new FrameCryptoSupport.Factory(encryptionKey, macKey).createEncoder(true);

        // Encapsulate both keys using server's certificate and encode the registration data:
        byte[] encryptedRegistrationData;
        byte[] encryptedMacKey;
        byte[] encryptedEncryptionKey;
        try {
            encryptedMacKey = keyEncapsulator.encapsulate(macKey);
            encryptedEncryptionKey = keyEncapsulator.encapsulate(encryptionKey);
            // Registration data is serialized with the client's Gson instance and UTF-8 encoded
            // before framing. Any JCE failure becomes an unchecked IllegalStateException, so the
            // logon cannot go on.
            encryptedRegistrationData = encoder.encode(getGson().toJson(registrationData).getBytes(Charsets.UTF_8));
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("JCE error; cannot encode logon data.", e);
        }

        // The three binary values are Base64 encoded so they can travel as JSON string properties
        // next to the application identifier.
        final JsonObject logonRequestData = new JsonObject();
        logonRequestData.addProperty("application_identifier", getConfig().getApplicationIdentifier());
        logonRequestData.addProperty("mac_key", BASE64.encode(encryptedMacKey));
        logonRequestData.addProperty("encryption_key", BASE64.encode(encryptedEncryptionKey));
        logonRequestData.addProperty("registration_data", BASE64.encode(encryptedRegistrationData));

        return logonRequestData;
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
