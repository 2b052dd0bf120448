/*
 * Connects to the NavCloud REST API and creates or restores user sessions. The constructor appends
 * the configured version to the server and streaming URLs. It uses an HTTPS connection factory
 * with the server's SSL context when the API URL is secure, and a plain HTTP factory otherwise. It
 * then joins these with a shared executor into a RestClient. A session is created by POSTing
 * registration data and wrapping the returned access token in a NavCloudSession, or it is rebuilt
 * from JSON kept by a PersistenceHandler. Server time is fetched once and then advanced with a
 * local elapsed-time clock.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;
import com.obsatro.navcloud.client.domain.Route;
import com.obsatro.navcloud.client.security.AuthenticationHandler;
import com.obsatro.navcloud.client.security.SecretKeyTypeAdapter;
import com.obsatro.navcloud.common.HttpURLConnectionFactory;
import com.obsatro.navcloud.common.HttpsURLConnectionFactory;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of the NavCloud Client SDK. An instance of a NavCloudClient can be created using the
 * {@link NavCloudServer#createClient(ClientConfig)}.
 */
@ParametersAreNonnullByDefault
public class NavCloudClient implements Closeable {

    /**
     * Matches every character that is not a letter, digit, underscore or hyphen; sanitizeLinkId
     * deletes each match, so "car #1" becomes "car1".
     */
    private static final String LINK_ID_CLEANUP_PATTERN = "[^a-zA-Z0-9_-]";

    private static final Logger LOGGER = LoggerFactory.getLogger(NavCloudClient.class);

    /**
     * Shared by every client, returned by getGson, and used for both request bodies and persisted
     * session state. The naming strategy writes a field such as fooBar as "foo_bar", and with HTML
     * escaping off a character such as '<' is written unchanged.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setFieldNamingStrategy(new LocaleAgnosticFieldNamingStrategy())
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .registerTypeAdapter(SecretKey.class, new SecretKeyTypeAdapter())
            .registerTypeAdapter(ActiveRoute.class, new ActiveRouteJsonSerializerDeserializer())
            .registerTypeAdapter(Route.class, new RouteDeserializer())
            .registerTypeAdapter(ImmutableList.class, new ImmutableListDeserializer())
            .registerTypeAdapter(Favorites.class, new FavoritesJsonSerializerDeserializer())
            .registerTypeAdapter(Tracks.class, new TracksJsonSerializerDeserializer())
            .registerTypeAdapter(POIs.class, new POIsJsonSerializerDeserializer())
            .create();

    private final ResponseParser responseParser;
    private final ExecutorService executor;
    /**
     * The anonymous class reads restClient when it runs, not when it is created, so it works even
     * though restClient is assigned later in the constructor.
     */
    private final Callable<Boolean> PINGER;
    private final ClientConfig config;
    private final URL serverUrl;//PUBLIC API URL
    private final URL streamingUrl;//STREAMING API URL
    private final RestClientContext context;
    private final RestClient restClient;

    private volatile long referenceServerTimestamp;
    /**
     * Long.MAX_VALUE marks that no server time has been fetched yet. Both fields are volatile
     * because retrieveServerTimestamp reads them outside its lock.
     */
    private volatile long referenceClientElapsedTime = Long.MAX_VALUE;
    private final Object serverTimeLock = new Object();

    /**
     * Default constructor
     * @param server the definition of NavCloud server that should be used.
     * @param config client configuration
     */
    NavCloudClient(NavCloudServer server, ClientConfig config) {
        this.responseParser = new ResponseParser(GSON);
        // The same pool runs pings and is handed to RestClientContext; close shuts it down.
        this.executor = Executors.newCachedThreadPool();

        this.PINGER = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    TextPlainResponse pingResponse = restClient.makeRestCall(RestCall.to(RestResource.PING).withAlternativeServerPath(""), responseParser,
                            TextPlainResponse.class);
                    // Only the exact body "pong" counts as alive. A connection failure gives
                    // false, while any other exception reaches pingServer through the future.
                    return "pong".equals(pingResponse.text_plain_result);
                } catch (NavCloudConnectionException e) {
                    return false;
                }
            }
        };

        Preconditions.checkNotNull(server);

        this.config = config;
        //Initialize API and Streaming URL's
        try {
            this.serverUrl = new URL(server.getServerUrl().toString() + config.getVersion());
            this.streamingUrl = new URL(server.getStreamingUrl().toString() + config.getVersion());
        } catch (MalformedURLException e) {
            throw NavCloudCommunicationException.withCause(
                    new NavCloudCommunicationException("Cannot initialize server url's"), e);
        }

        HttpURLConnectionFactory basicConnectionFactory;
        SSLContext sslContext;
        // Only the scheme of serverUrl decides whether TLS is used; the streaming URL is not
        // checked.
        if (HttpsURLConnectionFactory.isSecure(serverUrl)) {
            try {
                SSLSocketFactory sslSocketFactory = server.getSSLSocketFactory();
                basicConnectionFactory = new HttpsURLConnectionFactory(sslSocketFactory);
                sslContext = server.getSSLContext();
            } catch (GeneralSecurityException e) {
                throw NavCloudCommunicationException.withCause(new NavCloudCommunicationException("Cannot initialize TLS/SSL system."), e);
            }
        } else {
            basicConnectionFactory = HttpURLConnectionFactory.INSTANCE;
            LOGGER.warn("NavCloud client configured to use insecure server: {}", serverUrl);
            // A null context tells RestClientContext that no TLS is in use.
            sslContext = null;
        }
        this.context = new RestClientContext(GSON, basicConnectionFactory, sslContext, executor);
        // Must come last, because createRestClient reads context, serverUrl and config.
        this.restClient = createRestClient();
    }

    URL getServerUrl() {
        return serverUrl;
    }

    /**
     * Gets Gson with serializers and deserializers registered for all NavCloud Server components
     * @return Gson with serializers and deserializers registered for all NavCloud Server components
     */
    public static Gson getGson() {
        return GSON;
    }

    RestClientContext getContext() {
        return context;
    }

    public ClientConfig getConfig() {
        return config;
    }

    protected ResponseParser getResponseParser() {
        return responseParser;
    }

    private URL getAgreementUrl(String selector) {
        URL url = RestResource.PRIVACY_AGREEMENT.getResourceUrl(serverUrl);
        String path = url.getPath();
        try {
            // The new path is resolved against the agreement URL, which keeps its scheme and host.
            // For example, path "/v1/privacy" with selector "en" gives "/v1/privacy/en". A
            // selector that makes a malformed URL is reported as an IllegalArgumentException.
            return new URL(url, path + "/" + selector);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(String.format("Invalid selector: %s", selector), e);
        }
    }

    /**
     * Request the privacy agreement text as a PrivacyAgreement object.
     * @param selector the privacy agreement selector to fetch
     * @throws NavCloudConnectionException thrown on connection related error
     * @throws NullPointerException if <code>selector</code> is <code>null</code>
     * @return resolved privacy agreement
     */
    public PrivacyAgreement getPrivacyAgreement(String selector) {
        Preconditions.checkNotNull(selector);

        return restClient.makeRestCall(RestCall.to(getAgreementUrl(selector)),
                        responseParser,
                        PrivacyAgreement.class);
    }

    /**
     * Calls {@link #createSession(OAuth, String, String, Consent, DeviceInfo)} with a null
     * device info
     * @param auth the user's OAuth
     * @param sessionDescription a human readable description of the session
     * @param linkId unique identifier for the Link
     * @param consent the user's privacy consent preferences
     * @return a session object
     * @throws NavCloudConnectionException on any connection related error
     */
    public NavCloudSession createSession(
            OAuth auth,
            String sessionDescription,
            String linkId,
            Consent consent) {
        return createSession(auth, sessionDescription, linkId, consent, null);
    }

    /**
     * Creates a new session.
     * @param auth the user's OAuth
     * @param sessionDescription a human readable description of the session
     * @param linkId unique identifier for the Link
     * @param consent the user's privacy consent preferences
     * @param info the specification of the device of the user
     * @throws NavCloudConnectionException on any connection related error
     * @return a session object
     */
    public NavCloudSession createSession(
            OAuth auth,
            String sessionDescription,
            String linkId,
            Consent consent,
            @Nullable DeviceInfo info) {
        Preconditions.checkNotNull(auth);
        Preconditions.checkNotNull(sessionDescription);
        Preconditions.checkNotNull(linkId);
        Preconditions.checkNotNull(consent);

        // The stripped id goes into both the registration body and the session state, so the
        // server and the persisted session hold the same value.
        String sanitizedLinkId = sanitizeLinkId(linkId);
        JsonObject registrationData = buildRegistrationData(auth, sessionDescription, sanitizedLinkId, consent, info);

        RestCall call = RestCall.to(RestResource.SESSIONS).withMethod(RestClient.HttpMethod.POST)
                .withBody(registrationData);
        SessionCreationResponse response =
                restClient.makeRestCall(call, responseParser, SessionCreationResponse.class);

        URL sessionStreamingUrl = getStreamingUrl(response);

        // The access token from the response fills the state's token slot, and the last two
        // arguments start out null.
        final NavCloudSession.SessionState state = new NavCloudSession.SessionState(auth, sanitizedLinkId, sessionStreamingUrl, response.access_token, info, null, null);

        // The access token becomes a plain credential. loadSession rebuilds the same kind of
        // handler from state.getSessionId().
        AuthenticationHandler authenticationHandler = AuthenticationHandler.plain(response.access_token);
        return new NavCloudSession(this, state, authenticationHandler);
    }

    protected JsonObject buildRegistrationData(
            OAuth auth,
            String sessionDescription,
            String linkId,
            Consent consent,
            @Nullable DeviceInfo info) {
        JsonObject registrationData = new JsonObject();
        registrationData.addProperty("application_identifier", config.getApplicationIdentifier());
        registrationData.addProperty("session_description", sessionDescription);
        registrationData.addProperty("link_identifier", linkId);
        // The OAuth object is converted to a separate JSON tree, so removing refresh_token below
        // changes only the body sent and leaves auth itself untouched.
        JsonElement oAuthTree = GSON.toJsonTree(auth);
        try {
            // If the OAuth tree or its "token" member is missing or not a JSON object, the lookup
            // throws an unchecked exception. That is logged and registration goes on with the tree
            // unchanged.
            oAuthTree.getAsJsonObject().getAsJsonObject("token").remove("refresh_token");
        } catch (IllegalStateException | NullPointerException | ClassCastException e) {
            LOGGER.warn("OAuth does not have a refresh token");
        }
        registrationData.add("oauth", oAuthTree);
        registrationData.add("consent", GSON.toJsonTree(consent));
        // With no device info the "device_info" member is left out entirely rather than sent as
        // null.
        if (info != null) {
            registrationData.add("device_info", GSON.toJsonTree(info));
        }
        return registrationData;
    }

    void saveSession(NavCloudSession session, PersistenceHandler persistenceHandler, String credentialIdentifier) {
        NavCloudSession.SessionState sessionState = session.getSessionState();
        // The whole state is written with the shared Gson, so loadSession can read it back with
        // the same adapters and naming strategy.
        String serialize = GSON.toJson(sessionState);
        persistenceHandler.persistKeyValuePair(session.getUserIdentifier(), credentialIdentifier, serialize);
    }

    void deleteSession(String userIdentifier, PersistenceHandler persistenceHandler, String credentialIdentifier) {
        // Stores null under the user and credential key; loadSession treats a null stored value as
        // no session.
        persistenceHandler.persistKeyValuePair(userIdentifier, credentialIdentifier, null);
    }

    static String sanitizeLinkId(String linkId) {
        String sanitizedLinkId = linkId.replaceAll(LINK_ID_CLEANUP_PATTERN, "");
        if (!sanitizedLinkId.equals(linkId)) {
            LOGGER.warn("linkId contains invalid characters that have been automatically stripped. It can only contain [a-zA-Z0-9_-]");
        }
        return sanitizedLinkId;
    }

    /**
     * Load a session and return the NavCloudSession object or null if none
     * was found.
     * @return a session object or null
     */
    @Nullable
    public NavCloudSession loadSession(
            PersistenceHandler persistenceHandler,
            String credentialIdentifier) {
        // The lookup uses the handler's last user id, so only the most recent user's session can
        // be loaded.
        String serialized = persistenceHandler.getPersistedKeyValue(persistenceHandler.getLastUserId(), credentialIdentifier);
        NavCloudSession.SessionState state = null;
        if (serialized != null) {
            try {
                // Malformed JSON is logged at debug level and handled the same as no stored
                // session, so null is returned.
                state = GSON.fromJson(serialized, NavCloudSession.SessionState.class);
            } catch (JsonSyntaxException e) {
                LOGGER.debug("Ignoring invalid serialized session state", e);
            }
        }
        NavCloudSession session = null;
        if (state != null) {
            AuthenticationHandler authenticationHandler = AuthenticationHandler.plain(state.getSessionId());
            session = new NavCloudSession(this, state, authenticationHandler);
        }
        return session;
    }

    /**
     * Attempts to establish a connection to the service (using a simple ping) within a timeout.
     * Returns false if the timeout expires.
     */
    public boolean pingServer(long timeout, TimeUnit unit) throws InterruptedException {
        boolean serverIsAlive;
        // The ping runs on the executor so the caller's timeout can be enforced. If submit is
        // called after close, it throws outside the try block below.
        Future<Boolean> future = executor.submit(PINGER);
        try {
            serverIsAlive = future.get(timeout, unit);
        } catch (InterruptedException e) {
            // Rethrown so the caller's interrupt is not turned into a false result.
            throw e;
        } catch (Exception e) {
            LOGGER.debug("Exception happened during ping: {}", e);
            // A timeout or a failure inside the ping ends up here; cancelling with interruption
            // stops a call that is still waiting on the network.
            future.cancel(true);
            serverIsAlive = false;
        }
        return serverIsAlive;
    }

    /**
     * Retrieve current NavCloud server time.
     */
    public long retrieveServerTimestamp() {
        ElapsedTimeProvider elapsedTimeProvider = ElapsedTimeProviderHolder.getProvider();

        // Double-checked locking fetches the reference time once, and later calls skip the lock.
        // For example, if the server returns 1000 when the elapsed clock reads 50, a later reading
        // of 80 gives 1000 + 80 - 50 = 1030. If the call or the parse throws, the sentinel stays
        // in place and the next call tries again.
        if (referenceClientElapsedTime == Long.MAX_VALUE) {
            synchronized (serverTimeLock) {
                if (referenceClientElapsedTime == Long.MAX_VALUE) {
                    RestCall call = RestCall.to(RestResource.TIMESTAMP).withAlternativeServerPath("");
                    TextPlainResponse textPlain = restClient.makeRestCall(call, responseParser, TextPlainResponse.class);
                    referenceServerTimestamp = Long.parseLong(textPlain.text_plain_result);
                    // Written after the timestamp because this field is the flag checked without
                    // the lock. Volatile ordering ensures that a reader who sees it set also sees
                    // the timestamp.
                    referenceClientElapsedTime = elapsedTimeProvider.getElapsedTime();
                }
            }
        }
        return referenceServerTimestamp + elapsedTimeProvider.getElapsedTime() - referenceClientElapsedTime;
    }

    protected URL getStreamingUrl(SessionCreationResponse response) {
        URL streamingUrl;
        // A null streaming_url falls back to the client's versioned default. A malformed one
        // becomes a NavCloudCommunicationException that carries only the message.
        if (response.streaming_url == null) {
            streamingUrl = this.streamingUrl;
        } else {
            try {
                streamingUrl = new URL(response.streaming_url);
            } catch (MalformedURLException e) {
                throw new NavCloudCommunicationException(e.getMessage());
            }
        }
        return streamingUrl;
    }

    @Override
    public void close() {
        // Tasks already running may finish, but new pings are refused.
        executor.shutdown();
    }

    RestClient createRestClient() {
        // The Apache-client flag comes from the config, and the last argument is passed as null.
        return new RestClient(context, serverUrl, config.getUseApacheClient(), null);
    }

    /**
     * Whether a client contains certificate for pinning authentication or not
     */
    public boolean isSecure() {
        // This class always reports false.
        return false;
    }

    /**
     * The field name has no capital letters, so the naming strategy maps it to the same JSON key.
     */
    class TextPlainResponse {
        public String text_plain_result;
    }

    /**
     * Fields are read from the JSON keys access_token, creation_time and streaming_url unchanged,
     * since the names are already lower case.
     */
    static class SessionCreationResponse {
        public String access_token;
        public String creation_time;
        public String streaming_url;
    }

    private static class LocaleAgnosticFieldNamingStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field field) {
            // For example, "accessToken" becomes "access_Token" and then "access_token".
            // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
            return separateCamelCase(field.getName(), "_").toLowerCase(Locale.ROOT);
        }

        private static String separateCamelCase(final String name, final String separator) {
            final StringBuilder translation = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                final char character = name.charAt(i);
                // No separator is added before the first character, and each capital gets its own,
                // so "URLValue" becomes "U_R_L_Value" and then "u_r_l_value".
                if (Character.isUpperCase(character) && translation.length() != 0) {
                    translation.append(separator);
                }
                translation.append(character);
            }
            return translation.toString();
        }

    }
}
