package com.obsatro.navcloud.common.security;

import java.security.GeneralSecurityException;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * <p>Contains utility methods for working with SSL socket factories.</p>
 *
 */
public class SSLSocketFactoryUtils {

    /**
     * Creates an SSL socket factory that is based directly on a trust manager. This methods creates an {@link
     * SSLContext} using the TLS algorithm, and a {@link TrustManager} that is represented by the specified base trust
     * manager.
     *
     * @param trustManager
     *            The trustManager used to validate server certificates.
     * @return The SSL socket factory.
     * @throws NullPointerException
     *             If <code>trustManager</code> is <code>null</code>.
     */
    public static SSLSocketFactory createSSLSocketFactory(final BasePinningTrustManager trustManager) {
        Objects.requireNonNull(trustManager, "TrustManager must not be null");
        // This is the context's only trust manager, so every server chain is checked by it.
        final TrustManager[] trustManagers = { trustManager };
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom selects
            // the default source.
            sslContext.init(null, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            // The checked exception is turned into an unchecked one, so callers need no handling.
            throw new IllegalStateException(e);
        }

    }
}
