/*
 * A trust manager that accepts a chain if either the platform's default trust store or a private
 * store built from the given certificates accepts it. The constructor builds both delegates from
 * the default TrustManagerFactory algorithm. If either cannot be made, it throws
 * TrustManagerInitializationException. Each check asks the system delegate first and tries the
 * local one only when the system one throws CertificateException. On rejection, callers therefore
 * see the local delegate's exception.
 */
package com.obsatro.mydrive.connections.connection;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.ArrayUtils;

public class CustomTrustManager implements X509TrustManager {

    private final X509TrustManager mLocalTrustManager;
    private final X509TrustManager mSystemTrustManager;
    private final X509Certificate[] mAcceptedIssuers;

    public CustomTrustManager(Set<Certificate> certificates)
            throws NoSuchAlgorithmException, TrustManagerInitializationException {
        mSystemTrustManager = getSystemTrustManager();
        mLocalTrustManager = getLocalTrustManager(certificates);

        if ((mSystemTrustManager == null) || (mLocalTrustManager == null)) {
            throw new TrustManagerInitializationException("Couldn't initialize TrustManager");
        }
        else {
            // Computed once: the system issuers first, then the local ones.
            mAcceptedIssuers = ArrayUtils.addAll(
                    mSystemTrustManager.getAcceptedIssuers(), mLocalTrustManager.getAcceptedIssuers());
        }
    }

    /**
     * Takes the first X509TrustManager the factory offers, or null if there is none, which the
     * constructor turns into an exception.
     */
    private X509TrustManager get509TrustManager(TrustManagerFactory trustManagerFactory) {
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    private X509TrustManager getSystemTrustManager() throws NoSuchAlgorithmException {
        X509TrustManager systemTrustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the init(KeyStore) overload, and a null store makes the factory use
            // the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            systemTrustManager = get509TrustManager(trustManagerFactory);
        }
        catch (KeyStoreException ignored) {
            /* Will return null */
        }
        return systemTrustManager;
    }

    private X509TrustManager getLocalTrustManager(Set<Certificate> certificates) {
        X509TrustManager localTrustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = getLocalKeyStore(certificates);
            trustManagerFactory.init(keyStore);
            localTrustManager = get509TrustManager(trustManagerFactory);
        }
        catch (NoSuchAlgorithmException | KeyStoreException ignored) {}
        return localTrustManager;
    }

    private KeyStore getLocalKeyStore(Set<Certificate> certificates) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, which must be done before entries can be
            // added.
            keyStore.load(null, null);
            for (Certificate certificate : certificates) {
                // The alias only needs to differ between entries of this store, so it is derived
                // from each certificate's hash code.
                keyStore.setCertificateEntry("ca" + certificate.hashCode(), certificate);
            }
        }
        catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            keyStore = null;
        }
        return keyStore;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            mSystemTrustManager.checkClientTrusted(chain, authType);
        }
        catch (CertificateException ignored) {
            mLocalTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // A system rejection is not final; the chain still passes if the local store built
            // from the given certificates accepts it.
            mSystemTrustManager.checkServerTrusted(chain, authType);
        }
        catch (CertificateException ignored) {
            mLocalTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mAcceptedIssuers;
    }

    public static class TrustManagerInitializationException extends Exception {
        private static final long serialVersionUID = -168656453751440646L;

        public TrustManagerInitializationException(String message) {
            super(message);
        }
    }

}
