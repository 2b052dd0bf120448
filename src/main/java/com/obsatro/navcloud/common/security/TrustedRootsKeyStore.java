/*
 * Loads the bundled trust store once, on the first getInstance call, and turns it into a
 * TrustedRootsData. That data holds a map from subject principal to root certificate and a set of
 * the roots' SPKIs. BasePinningTrustManager's constructor passes it to its chain normaliser. All
 * loading runs in the private constructor, so any keystore or I/O failure surfaces as an
 * AssertionError from that first getInstance call.
 */
package com.obsatro.navcloud.common.security;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.security.auth.x500.X500Principal;

/**
 * <p>Contains the trusted root certificates loaded from the trust store bundled as a resource.</p>
 *
 */
@ParametersAreNonnullByDefault
final class TrustedRootsKeyStore {

    private static final String KEYSTOREPASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    // Use double-checked locking for thread-safe lazy initialization
    private static volatile TrustedRootsKeyStore instance;

    /**
     * The lock is private, so outside code cannot synchronize on it and stall initialization.
     */
    private static final Object INSTANCELOCK = new Object();

    /**
     * Set once in the constructor. TrustedRootsData wraps its map and set as unmodifiable, so one
     * instance is shared by every caller.
     */
    private final TrustedRootsData trustedRootsData;

    /**
     * Returns the singleton instance.
     *
     * @return The singleton keystore.
     */
    public static TrustedRootsKeyStore getInstance() {
        // This check runs without the lock, so calls after initialization skip synchronization.
        // The volatile field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (INSTANCELOCK) {
                // Two threads that both saw null above build only one instance, because the second
                // rechecks under the lock.
                if (instance == null) {
                    instance = new TrustedRootsKeyStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the trusted root authority data.
     *
     * @return The trusted root authority data.
     */
    public TrustedRootsData getTrustedRootsData() {
        return trustedRootsData;
    }

    private TrustedRootsKeyStore() {
        // The store must be loaded before its entries can be read, so loadTrustStore runs first.
        trustedRootsData = extractTrustedRootsData(loadTrustStore());
    }

    private TrustedRootsData extractTrustedRootsData(final KeyStore keyStore) {

        try {
            final Enumeration<String> aliases = keyStore.aliases();

            final Map<X500Principal, X509Certificate> trustedRootsMap = new HashMap<>();
            final Set<SubjectPublicKeyInfo> identities = new HashSet<>();

            while (aliases.hasMoreElements()) {
                final X509Certificate cert = (X509Certificate) keyStore.getCertificate(aliases.nextElement());
                // Entries without a certificate and duplicate subjects are skipped
                if ((cert != null) && (!trustedRootsMap.containsKey(cert.getSubjectX500Principal()))) {
                    // If two aliases share a subject, only the first one enumerated is kept, and
                    // only its SPKI enters the identity set.
                    trustedRootsMap.put(cert.getSubjectX500Principal(), cert);
                    identities.add(SubjectPublicKeyInfo.valueOf(cert));
                }
            }
            return new TrustedRootsData(trustedRootsMap, identities);
        } catch (final KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private KeyStore loadTrustStore() {
        try {
            // The default keystore type picks the resource. For example, a BKS default reads the
            // .bks file and any other type reads the .jks file.
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            final InputStream in;

            // Pick the trust store file matching the default keystore type (BKS or JKS)
            if ("BKS".equalsIgnoreCase(keyStore.getType())) {
                in = this.getClass().getResourceAsStream("/trusted_cacerts.bks");
            } else {
                in = this.getClass().getResourceAsStream("/trusted_cacerts.jks");
            }


            final BufferedInputStream bufferedIn = new BufferedInputStream(in);
            try {

                keyStore.load(bufferedIn, KEYSTOREPASSWORD.toCharArray());

            } catch (final IOException e1) {
                throw new AssertionError(e1);
            } finally {
                // Closing in finally releases the stream even when load throws.
                try {
                    bufferedIn.close();
                } catch (final IOException e2) {
                    // Closing failures are ignored
                }
            }

            return keyStore;
        } catch (final KeyStoreException e) {
            throw new AssertionError(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (final CertificateException e) {
            throw new AssertionError(e);
        }
    }

}
