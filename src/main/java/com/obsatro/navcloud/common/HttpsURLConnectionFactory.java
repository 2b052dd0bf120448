package com.obsatro.navcloud.common;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Specialized HttpURLConnectionFactory that create HttpsURLConnections
 * (encrypted/secured connection).
 */
@ParametersAreNonnullByDefault
public class HttpsURLConnectionFactory extends HttpURLConnectionFactory {
    private final SSLSocketFactory socketFactory;

    /**
     * Creates a new HTTPS URL connection factory.
     * @param socketFactory The SSL socket factory to use to connect to the secured connections.
     */
    public HttpsURLConnectionFactory(SSLSocketFactory socketFactory) {
        Objects.requireNonNull(socketFactory, "SocketFactory cannot be null");
        this.socketFactory = socketFactory;
    }

    /**
     * Checks if a HTTPS connection would be created if {@link #createConnection(URL)} is called with the given URL.
     * @param url The URL, must not be {@code null}.
     * @return Flag indicating if the URL refers to a secure connection, {@code true} means secured HTTPS connection.
     */
    public static boolean isSecure(URL url) {
        String protocol = url.getProtocol();
        // Compared in Locale.ROOT, so "HTTPS" matches and the result does not depend on the
        // default locale.
        return protocol != null && "https".equals(protocol.toLowerCase(Locale.ROOT));
    }

    @Override
    public HttpsURLConnection createConnection(URL url) throws IOException {
        // Checked before the cast below, so a non-https URL fails with IllegalArgumentException
        // instead of ClassCastException.
        if (!isSecure(url)) {
            throw new IllegalArgumentException("URL must be secure");
        }
        HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
        // Set on each connection, so this factory's socket factory replaces the JVM default for
        // that connection only.
        connection.setSSLSocketFactory(socketFactory);
        return connection;
    }
}
