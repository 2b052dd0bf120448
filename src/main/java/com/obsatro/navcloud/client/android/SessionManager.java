/*
 * Drives the login lifecycle of a cloud session and reports each state on the event bus: sticky
 * events for the session, NeedConsent and NeedCredentials, plain events for errors. On
 * construction it restores a persisted session, or fetches a privacy agreement when login
 * credentials were left pending, or else asks for credentials. Session creation, renewal and
 * agreement retrieval run as commands on the executor. Pending OAuth credentials, selector,
 * consent and link identifier are kept per user in the persistence handler. When a session is
 * rejected for authorization, the helper refreshes the token through the authentication manager
 * and retries; unrecoverable failures end in logout and NeedCredentials.
 */
package com.obsatro.navcloud.client.android;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.Build;

import com.google.gson.JsonSyntaxException;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.CredentialException;
import com.obsatro.navcloud.client.DeviceInfo;
import com.obsatro.navcloud.client.NavCloudAuthorizationException;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudConnectionException;
import com.obsatro.navcloud.client.NavCloudPrivacyConsentException;
import com.obsatro.navcloud.client.NavCloudSession;
import com.obsatro.navcloud.client.PersistenceHandler;
import com.obsatro.navcloud.client.android.SharedPreferencesPersistenceHandler.PersistenceKey;
import com.obsatro.navcloud.client.android.util.MutableReference;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;
import com.obsatro.navcloud.client.iam.AuthenticationManager;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.net.ConnectException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
class SessionManager implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionManager.class);

    private final EventBus eventBus;

    private final PersistenceHandler persistenceHandler;

    /**
     * Creation and renewal commands are handed over with submitInFront, agreement retrieval with
     * submit.
     */
    private final SingleThreadWithDequeExecutor executor;

    /**
     * One instance, made once, is posted sticky every time credentials are needed; it also carries
     * the client, which the rest of the class reaches through it instead of holding its own
     * reference.
     */
    private final NeedCredentials needCredentials;

    /**
     * When null no token refresh is possible: renewSession logs out, and create() skips the
     * refresh path and asks for credentials.
     */
    @Nullable
    private final AuthenticationManager authenticationManager;

    /*
     * Guards the posting of session events; cleared once the session events have been posted.
     */
    private final MutableReference<Future<?>> sessionPendingReference =
            new MutableReference<Future<?>>();

    @Nullable
    private DeviceInfo deviceInfo;

    /*
     * Refresh tokens that have already been used for a refresh, so that a token is not refreshed
     * twice.
     */
    private final Set<String> refreshedTokens = new HashSet<String>();

    /**
     * Volatile so that a factory swapped in by setSessionFactory is seen by commands running on
     * the executor.
     */
    private volatile SessionFactory sessionFactory = new SessionFactory();

    /**
     * Volatile because it is read and written both by public methods on the caller's thread and by
     * executor commands; null means no session is active.
     */
    @Nullable
    private volatile AuthenticatedSession currentSession;

    /**
     * Null checks come first, so a missing argument fails before any restore work. Loading the
     * persisted session happens synchronously on the caller's thread; only agreement retrieval is
     * handed to the executor.
     */
    SessionManager(NavCloudClient client, EventBus eventBus,
            PersistenceHandler persistenceHandler, SingleThreadWithDequeExecutor executor,
            @Nullable AuthenticationManager authenticationManager,
            @Nullable DeviceInfo deviceInfo) {
        this.eventBus = checkNotNull(eventBus);
        this.persistenceHandler = checkNotNull(persistenceHandler);
        this.executor = checkNotNull(executor);
        this.needCredentials = new NeedCredentials(checkNotNull(client));

        this.authenticationManager = authenticationManager;
        this.deviceInfo = deviceInfo;

        /*
         * Strategy when restoring a session (for a persisted session):
         * 
         * First load session data; if it exists, just use it without doing anything else.
         * 
         * If we don't have SessionData, then: a) If we have pending credentials, we were logging in
         * -> retrieve a privacy agreement. b) If we don't have pending credentials -> ask for
         * credentials.
         */
        NavCloudSession session =
                client.loadSession(persistenceHandler,
                        PersistenceKey.SESSION.toString());
        if (session == null) {
            /* Check if there's pending credentials, if not, then get the user to log in again */
            OAuth pendingCredentials = loadPendingCredentials();

            if (pendingCredentials == null) {
                LOGGER.info("No session data stored, posting NeedCredentials");
                eventBus.postSticky(needCredentials);
            } else {
                // A pending login must have stored its selector next to the credentials, as
                // savePendingCredentials writes both; if the selector is missing checkNotNull
                // throws and construction fails.
                String selector = checkNotNull(persistenceHandler.getPersistedKeyValue(
                        pendingCredentials.getUserIdentifier(), PersistenceKey.SELECTOR.toString()));

                LOGGER.info("Restoring session; retrieving agreement");
                runPrivacyAgreementRetrieval(client, selector);
            }
        } else {
            LOGGER.info("Restoring session; posting it on eventBus");
            // Set before posting so that a subscriber reacting to the session event already finds
            // it active, for example when it calls logout.
            currentSession = session;
            eventBus.postSticky(session);
        }

    }

    /**
     * Requires pending credentials: they name the user whose consent is cleared and whose stored
     * selector fetches the agreement again. The old consent is deleted before the new agreement
     * arrives, so until a new consent is saved renewSession finds none and logs out.
     */
    public void renewConsent() {
        OAuth credentials = loadPendingCredentials();
        deleteConsentByOAuth(credentials);
        getConsent(persistenceHandler
                .getPersistedKeyValue(credentials.getUserIdentifier(),
                        PersistenceKey.SELECTOR.toString()));
    }

    /**
     * The result arrives later as a sticky NeedConsent event, or as an error followed by
     * NeedCredentials.
     */
    public void getConsent(String selector) {
        runPrivacyAgreementRetrieval(needCredentials.getClient(), selector);
    }

    /**
     * Consent is checked on the caller's thread, so a null fails at once rather than inside the
     * executor command.
     */
    public void createSession(final OAuth credentials, final Consent consent) {
        checkNotNull(consent);

        Runnable command = new Runnable() {
            @Override
            public void run() {
                // Looked up, or generated and stored, per user, so repeated logins of the same
                // user reuse one identifier.
                String linkIdentifier = getLinkIdentifier(credentials);

                // Only the in-memory reference is dropped; the persisted session and its sticky
                // event are not removed here.
                if (currentSession != null) {
                    LOGGER.warn("Previous session while creating a new one: {}", currentSession);
                    currentSession = null;
                }

                new CreateSessionHelper(credentials, linkIdentifier, consent, deviceInfo).create();
            }
        };
        this.executor.submitInFront(command);
    }

    /**
     * Stored pending credentials take precedence over those of the current session, since a
     * refresh saves its new credentials as pending. Every early exit goes through logout, which
     * posts NeedCredentials.
     */
    public void renewSession() {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                OAuth credentials = loadPendingCredentials();
                if (credentials == null && currentSession != null) {
                    credentials = currentSession.getCredentials();
                }

                if (authenticationManager == null) {
                    LOGGER.warn(
                            "Skipping refresh: AuthenticationManager not provided; logging out");
                    logout();
                    return;
                }

                if (credentials == null || credentials.getToken().getRefreshToken() == null) {
                    LOGGER.warn(
                            "Skipping refresh: OAuth object doesn't contain refresh token; logging out");
                    logout();
                    return;
                }

                String refreshToken = credentials.getToken().getRefreshToken();

                // A new session cannot be created without consent, so a missing one ends the
                // session instead.
                Consent consent = loadConsent(credentials);
                if (consent == null) {
                    LOGGER.warn("Consent for the current session is not stored in the "
                            + "persistence handler; logging out");
                    logout();
                    return;
                }

                String linkIdentifier = getLinkIdentifier(credentials);

                CreateSessionHelper createAuthSession =
                        new CreateSessionHelper(credentials, linkIdentifier, consent, deviceInfo);

                // Each refresh token is used for at most one refresh per entry in refreshedTokens:
                // the first renewal holding token r1 records it and refreshes; a later renewal
                // still holding r1 only re-creates the session with the existing access token.
                // create() still refreshes after an authorization error without consulting this
                // set.
                if (!refreshedTokens.contains(refreshToken)) {
                    refreshedTokens.add(refreshToken);
                    createAuthSession.refreshTokenAndCreate();
                } else {
                    LOGGER.info("Not renewing session, refresh token is already used. So let's re-create the session");
                    createAuthSession.create();
                }
            }
        };
        this.executor.submitInFront(command);
    }

    /**
     * Reads the OAuth JSON stored under the last user id known to the handler; with the
     * shared-preferences handler a null user id means the key is read without a user prefix.
     * Returns null when nothing is stored.
     */
    @Nullable
    public final OAuth loadPendingCredentials() {
        return loadPersistedObject(OAuth.class, persistenceHandler.getLastUserId(),
                PersistenceKey.OAUTH.toString());
    }

    @Nullable
    public Consent loadConsent(OAuth credentials) {
        return loadPersistedObject(Consent.class, credentials.getUserIdentifier(),
                PersistenceKey.CONSENT.toString());
    }

    /**
     * Removes both parts of a pending login for the last user, so a restart no longer takes the
     * agreement path. Called after a session is created and when creation or refresh gives up.
     */
    public void deletePendingCredentials() {

        String userId = persistenceHandler.getLastUserId();
        this.persistenceHandler.persistKeyValuePair(userId, PersistenceKey.OAUTH.toString(), null);
        this.persistenceHandler.persistKeyValuePair(userId, PersistenceKey.SELECTOR.toString(),
                null);

    }

    /**
     * Stored as JSON per user with the same Gson instance that loadConsent uses to read it back.
     */
    public void saveConsent(OAuth credentials, Consent consent) {
        this.persistenceHandler.persistKeyValuePair(
                credentials.getUserIdentifier(),
                PersistenceKey.CONSENT.toString(), NavCloudClient.getGson().toJson(consent));
    }

    public void deleteConsentByOAuth(OAuth credentials) {
        this.persistenceHandler.persistKeyValuePair(
                credentials.getUserIdentifier(),
                PersistenceKey.CONSENT.toString(), null);
    }

    /**
     * NeedCredentials is posted even when no session was active, so every call ends in the
     * logged-out state. Removing the sticky session event keeps later subscribers from receiving
     * the ended session.
     */
    public void logout() {
        AuthenticatedSession session = currentSession;
        if (session == null) {
            LOGGER.warn("Logout method called, but there was no active session");
        } else {
            currentSession = null;
            session.delete(persistenceHandler, PersistenceKey.SESSION.toString());
            this.eventBus.removeStickyEvent(session);
        }

        this.eventBus.postSticky(needCredentials);
    }

    /**
     * The user id comes from the active session, so without one only a warning is logged. User
     * data is erased first, then logout deletes the stored session and posts NeedCredentials.
     */
    public void deletePersonalData() {
        AuthenticatedSession session = currentSession;
        if (session == null) {
            LOGGER.warn("The current session should not be null here");
        } else {
            persistenceHandler.deleteUserData(session.getUserIdentifier());
            logout();
        }
    }

    void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Both values go under the credentials' own user id; with the shared-preferences handler that
     * write also records the user as the last user, which is how loadPendingCredentials and
     * deletePendingCredentials find them again.
     */
    void savePendingCredentials(OAuth credentials, String selector) {
        String encodedCredentials = NavCloudClient.getGson().toJson(credentials);
        String userId = credentials.getUserIdentifier();
        this.persistenceHandler.persistKeyValuePair(userId, PersistenceKey.OAUTH.toString(),
                encodedCredentials);
        this.persistenceHandler.persistKeyValuePair(userId, PersistenceKey.SELECTOR.toString(),
                selector);
    }

    /**
     * Only NavCloudCommunicationException is caught: the error goes out as a plain event, then
     * NeedCredentials sticky, so the login starts over.
     */
    private void runPrivacyAgreementRetrieval(final NavCloudClient client,
            final String selector) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    final PrivacyAgreement privacyAgreement = sessionFactory.getPrivacyAgreement(
                            client, selector);
                    final NeedConsent needConsent = new NeedConsent(privacyAgreement);
                    eventBus.postSticky(needConsent);

                } catch (NavCloudCommunicationException ex) {
                    LOGGER.warn("Failure while attempting to retrieve agreement, posting NeedCredentials");
                    eventBus.post(ex);
                    eventBus.postSticky(needCredentials);
                }
            }
        };
        this.executor.submit(command);
    }

    @Override
    public void close() {
    }

    /**
     * The identifier is generated only when none is stored for the user: with a readable device
     * serial it joins the serial and the application identifier, e.g. serial X1 and application
     * app give X1-app; when the serial is null or Build.UNKNOWN a random UUID is used. Check,
     * generation and write run under the handler's monitor, so two callers of this method cannot
     * store different identifiers.
     */
    private String getLinkIdentifier(OAuth credentials) {
        synchronized (this.persistenceHandler) {
            String userID = credentials.getUserIdentifier();
            String linkIdentifier =
                    this.persistenceHandler.getPersistedKeyValue(userID,
                            PersistenceKey.LINK_IDENTIFIER.toString());
            if (linkIdentifier == null) {
                if (Build.SERIAL == null || Build.UNKNOWN.equals(Build.SERIAL)) {
                    linkIdentifier = UUID.randomUUID().toString();
                } else {
                    linkIdentifier = String.format("%s-%s", Build.SERIAL, this.needCredentials
                            .getClient().getConfig().getApplicationIdentifier());
                }

                this.persistenceHandler.persistKeyValuePair(userID,
                        PersistenceKey.LINK_IDENTIFIER.toString(), linkIdentifier);
            }

            return linkIdentifier;
        }
    }

    /**
     * A corrupt entry is removed before IllegalStateException is thrown, so the next load returns
     * null instead of failing again. The same loader serves credentials and consent.
     */
    @Nullable
    private <T> T loadPersistedObject(final Class<T> classType, final String userIdentifier,
            final String key) {
        final String encodedData = this.persistenceHandler.getPersistedKeyValue(userIdentifier, key);
        T decodedData = null;
        if (encodedData != null) {
            try {
                decodedData = NavCloudClient.getGson().fromJson(encodedData, classType);
            } catch (JsonSyntaxException ex) {
                persistenceHandler.persistKeyValuePair(userIdentifier, key, null);
                throw new IllegalStateException("Corrupted persistence; couldn't load credentials",
                        ex);
            }
        }

        return decodedData;
    }

    /**
     * Holds the inputs of one creation attempt; a new instance is built inside each executor
     * command.
     */
    private class CreateSessionHelper {
        private final OAuth credentials;
        private final String linkIdentifier;
        private final Consent consent;

        @Nullable
        private final DeviceInfo deviceInfo;

        CreateSessionHelper(OAuth credentials, String linkIdentifier, Consent consent,
                @Nullable DeviceInfo deviceInfo) {
            this.credentials = credentials;
            this.linkIdentifier = linkIdentifier;
            this.consent = consent;
            this.deviceInfo = deviceInfo;
        }

        /**
         * This tries to create a session with the given consent and token, and triggers a refresh
         * (if possible) if the token is rejected. If a refresh is not possible, the method posts
         * NeedCredentials and returns.
         */
        void create() {
            try {
                attemptCreateSession(this.credentials);
            } catch (NavCloudCommunicationException ex) {
                // it's possible that the OAuth credentials has expired; let's try to refresh them.
                if (authenticationManager != null
                        && credentials.getToken().getRefreshToken() != null
                        && (ex instanceof NavCloudAuthorizationException)) {
                    LOGGER.info("Session creation failed with an AuthorizationException, "
                            + "will try to refresh");

                    refreshTokenAndCreate();
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(
                                "Skipping refreshing token: \nAuthenticationManager = {} \n"
                                        + "Refresh token present = {} \nError Code = {}",
                                authenticationManager, credentials.getToken()
                                        .getRefreshToken() != null, ex.getErrorCode());
                    } else {
                        LOGGER.info("Refresh failed during session restore, you will need to re-login");
                    }
                    deletePendingCredentials();

                    postEvent(new EventDescriptor(ex, false), new EventDescriptor(needCredentials,
                            true));
                }
            }
        }

        /**
         * The error, when given, is posted before logout posts NeedCredentials, so subscribers see
         * the cause first.
         */
        private void recoverRefreshTokenAndCreateFailure(@Nullable final Exception ex) {
            deletePendingCredentials();
            if (ex != null) {
                postEvent(new EventDescriptor(ex, false));
            }
            logout();
        }

        /**
         * The refreshed credentials are saved as pending, with the consent's selector, before the
         * session is attempted, so a failed creation or a restart does not lose the new token and
         * a restart takes the agreement path.
         */
        void refreshTokenAndCreate() {
            try {
                LOGGER.info("Attempt to refresh the accessToken");

                if (authenticationManager == null) {
                    throw new IllegalStateException(
                            "Authentication Manager is null upon refreshing and creating the session! This should not happen!");
                }

                OAuth refreshedCredentials =
                        authenticationManager.refreshToken(this.credentials);
                LOGGER.info("Token has been refreshed.");
                savePendingCredentials(refreshedCredentials, this.consent.getSelector());
                attemptCreateSession(refreshedCredentials);
            } catch (CredentialException ex) {
                LOGGER.warn("NavCloud: CredentialException occurred during token refresh; "
                        + "\nthis means a previous refresh attempt went wrong and we are forced to post NeedCredentials");
                recoverRefreshTokenAndCreateFailure(null);
            } catch (ConnectException ex) {
                LOGGER.warn("NavCloud: ConnectException occurred during token refresh; posting NavCloudConnectionException, \nIf a refresh operation was triggered in IDP service, the subsequent retry might fail \n (if the current refresh token has been invalidated)");
                // Clearing the set lets the next renewSession try a refresh again instead of only
                // re-creating the session.
                refreshedTokens.clear();
                eventBus.post(NavCloudCommunicationException.withCause(
                        new NavCloudConnectionException("IAM is not reachable"), ex));
            } catch (NavCloudConnectionException ex) {
                LOGGER.warn("NavCloudConnectionException occurred during token refresh; posting NavCloudConnectionException");
                // Connection failures only post the error; pending credentials and the current
                // session stay, so a later renewal can retry.
                eventBus.post(ex);
            } catch (NavCloudCommunicationException ex) {
                LOGGER.warn("NavCloudCommunicationException occurred during token refresh; posting NeedCredentials");
                recoverRefreshTokenAndCreateFailure(ex);

            } catch (IllegalStateException ex) {
                // Also reached from the null-manager check above; handled like a rejected
                // credential.
                LOGGER.warn("IllegalStateException occurred during token refresh; posting NeedCredentials");
                recoverRefreshTokenAndCreateFailure(null);
            }
        }

        /**
         * The session is saved before it becomes current, pending credentials are removed only
         * after that, and the event goes out last. A privacy consent rejection is posted as a
         * plain event; other communication errors propagate to create() or
         * refreshTokenAndCreate().
         */
        private void attemptCreateSession(OAuth credentials) {
            try {
                NavCloudClient client = needCredentials.getClient();
                AuthenticatedSession authenticatedSession =
                        sessionFactory.createSession(client, credentials,
                                Build.DEVICE, this.linkIdentifier, this.consent, deviceInfo);
                authenticatedSession.save(persistenceHandler, PersistenceKey.SESSION.toString());
                currentSession = authenticatedSession;
                deletePendingCredentials();

                postEvent(new EventDescriptor(authenticatedSession, true));

            } catch (NavCloudPrivacyConsentException ex) {
                postEvent(new EventDescriptor(ex, false));
            }
        }

        /**
         * Events go out as one batch in the given order under the sessionPendingReference lock. If
         * the running thread has been interrupted nothing is posted, but the reference is still
         * cleared.
         */
        private void postEvent(EventDescriptor... events) {
            synchronized (sessionPendingReference) {
                if (!Thread.currentThread().isInterrupted()) {
                    for (EventDescriptor event : events) {
                        if (event.isSticky()) {
                            eventBus.postSticky(event.getEvent());
                        } else {
                            eventBus.post(event.getEvent());
                        }
                    }
                }
                sessionPendingReference.setReference(null);
            }
        }

        /**
         * Pairs an event with whether it is posted sticky.
         */
        @ParametersAreNonnullByDefault
        class EventDescriptor {
            private final Object event;
            private final boolean sticky;

            EventDescriptor(Object event, boolean sticky) {
                this.event = event;
                this.sticky = sticky;
            }

            public Object getEvent() {
                return this.event;
            }

            public boolean isSticky() {
                return this.sticky;
            }
        }
    }

    /**
     * Thin delegation to the client, kept separate so setSessionFactory can swap in a subclass
     * such as StubSessionFactory.
     */
    @ParametersAreNonnullByDefault
    static class SessionFactory {

        public AuthenticatedSession createSession(NavCloudClient client, OAuth credentials,
                String sessionDescription, String linkIdentifier,
                Consent consent, @Nullable DeviceInfo deviceInfo) {
            return client.createSession(credentials, sessionDescription, linkIdentifier,
                    consent, deviceInfo);
        }

        public PrivacyAgreement getPrivacyAgreement(NavCloudClient client, String selector) {
            return client.getPrivacyAgreement(selector);
        }
    }
}
