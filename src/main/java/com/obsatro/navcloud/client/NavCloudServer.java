package com.obsatro.navcloud.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.client.security.NavCloudServerData;
import com.obsatro.navcloud.client.security.PinningTrustManager;
import com.obsatro.navcloud.common.HttpsURLConnectionFactory;
import com.obsatro.navcloud.common.security.SubjectPublicKeyInfo;

import java.io.Serializable;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides information of the <code>NavCloud</code> service instance, e.g. url and certificates.
 * <p>
 *
 * For optimum security it is recommended to use a secure (HTTPS) server
 * config and specify one or more pinned authorities when creating the NavCloud
 * client instance. For details on how to create a client see
 * {@link #createClient(ClientConfig)}.
 * <p>
 *
 * Instances of this class are immutable.
 *
 * @see #createClient(ClientConfig)
 */
@ParametersAreNonnullByDefault
public final class NavCloudServer implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(NavCloudServer.class);

    // Marked transient to prevent Java serialization.
    private transient SSLContext SSLCONTEXT;
    private transient SSLSocketFactory SSLSOCKETFACTORY;

    private final URL serverUrl;
    private final URL streamingUrl;
    private final ImmutableSet<SubjectPublicKeyInfo> pinnedAuthorities;

    public static NavCloudServer createNavCloudServer() {
        // The defaults all come from NavCloudServerData.
        final ImmutableSet<X509EncodedKeySpec> pins = NavCloudServerData.DEFAULT_NAVCLOUD_PINS;
        return new NavCloudServer(
                NavCloudServerData.DEFAULT_NAVCLOUD_SERVER_URL,
                NavCloudServerData.DEFAULT_NAVCLOUD_STREAMING_URL,
                pins.toArray(new X509EncodedKeySpec[pins.size()]));
    }

    public static NavCloudServer createNavCloudServer(URL serverUrl, URL streamingUrl, X509EncodedKeySpec... pinnedAuthorities) {
        return new NavCloudServer(serverUrl, streamingUrl, pinnedAuthorities);
    }

    /**
     * Default constructor.
     */
    protected NavCloudServer(URL serverUrl, URL streamingUrl, X509EncodedKeySpec... pinnedAuthorities) {
        this.serverUrl = Preconditions.checkNotNull(serverUrl);
        this.streamingUrl = Preconditions.checkNotNull(streamingUrl);
        // An HTTPS server needs at least one pinned key; a plain HTTP server may have none.
        Preconditions.checkArgument(!HttpsURLConnectionFactory.isSecure(serverUrl) || pinnedAuthorities.length > 0,
                "At least one pinned authority must be supplied when using HTTPS");
        // Duplicate keys collapse to one entry in the set.
        this.pinnedAuthorities = setOfEncodedKeys(Preconditions.checkNotNull(pinnedAuthorities));
    }

    URL getStreamingUrl() {
        return streamingUrl;
    }

    /**
     * Return the URL that points to the server.
     */
    public URL getServerUrl() {
        return serverUrl;
    }

    /**
     * Create a plain client instance that represents this server and is able to communicate with it.
     * @param applicationIdentifier NavCloud application identifier for the client
     * 				that helps in identifying the application from which the requests came
     * 				from.
     * @param certificate ignored
     * @param useApacheClient if <code>true</code> ApacheUrlConnection will be used
     * @return a client that can make REST requests to the <code>NavCloud</code> instance
     * @deprecated use {@link NavCloudServer#createClient(ClientConfig)} with ClientConfig params
     */
    @Deprecated
    public NavCloudClient createClient(String applicationIdentifier, Certificate certificate, boolean useApacheClient) {
        LOGGER.warn("createClient method with separate parameters is deprecated, please use ClientConfig based method. " +
                "Falling back to plain client");
        ClientConfig clientConfig = ClientConfig.plain(applicationIdentifier, useApacheClient);
        return createClient(clientConfig);
    }


    /**
     * Create a client instance that represents this server and is able to
     * communicate with it.
     *
     * @param config the client config
     * @return a client that can make REST requests to the
     *         <code>NavCloud</code> instance
     */
    public NavCloudClient createClient(ClientConfig config) {
        //Decide which type of client to create
        if (config.isSecure()) {
            // The cast relies on isSecure() returning true only for a SecureConfig.
            return new SecureNavCloudClient(this, (ClientConfig.SecureConfig) config);
        }
        return new NavCloudClient(this, config);
    }

    /**
     * Get an SSL socket factory that will pin to the authorities
     * represented by this server config. It is cached in this
     * object for later calls.
     */
    public SSLSocketFactory getSSLSocketFactory() throws GeneralSecurityException {
        SSLSocketFactory sslSocketFactory = SSLSOCKETFACTORY;
        if (sslSocketFactory == null) {
            sslSocketFactory = getSSLContext().getSocketFactory();
            SSLSOCKETFACTORY = sslSocketFactory;
        }
        return sslSocketFactory;
    }

    public synchronized SSLContext getSSLContext() throws GeneralSecurityException {
        if (SSLCONTEXT == null) {
            // Fails with IllegalStateException when no keys are pinned, which only an HTTP server
            // can have. Trust decisions then rest solely on the pinned keys.
            Preconditions.checkState(!pinnedAuthorities.isEmpty(), "Cannot request SSL socket factory; no pinned authorities.");

            TrustManager[] pinningTrustManagers = {PinningTrustManager.create(pinnedAuthorities)};

            SSLCONTEXT = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default.
            SSLCONTEXT.init(null, pinningTrustManagers, null);
        }
        return SSLCONTEXT;
    }

    /**
     * Initializes a custom provider for calculation of the client's elapsed time.
     * @param timeProvider time provider to be set
     */
    public void initializeElapsedTimeProvider(ElapsedTimeProvider timeProvider) {
        // The provider goes into a static holder that every client's retrieveServerTimestamp
        // reads, not into this instance.
        ElapsedTimeProviderHolder.initialize(timeProvider);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("serverUrl", serverUrl)
            .add("pinnedAuthorities", pinnedAuthorities.size())
            .toString();
    }

    @Override
    public int hashCode() {
        // streamingUrl is left out of hashing and equality, so two servers that differ only there
        // are equal. java.net.URL equality and hashing may resolve host names.
        return Arrays.hashCode(getFields());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof NavCloudServer) && equals((NavCloudServer)o);
    }

    public boolean equals(@Nullable NavCloudServer other) {
        return (other != null) && Arrays.equals(getFields(), other.getFields());
    }

    private Serializable[] getFields() {
        return new Serializable[] { serverUrl, pinnedAuthorities };
    }

    private static ImmutableSet<SubjectPublicKeyInfo> setOfEncodedKeys(X509EncodedKeySpec[] keys) {
        ImmutableSet.Builder<SubjectPublicKeyInfo> builder = ImmutableSet.builder();
        for (X509EncodedKeySpec key : keys) {
            builder.add(SubjectPublicKeyInfo.valueOf(key));
        }
        return builder.build();
    }
}
