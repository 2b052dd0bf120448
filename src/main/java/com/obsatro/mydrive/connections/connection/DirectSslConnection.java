/*
 * A direct connection that, for https URLs, installs an SSLContext trusting both the system store
 * and one given certificate through CustomTrustManager. Each https connection gets a freshly built
 * context. If building it fails, the connection keeps its default socket factory. Plain http
 * connections pass through unchanged. The static initializeSslContext builds the same kind of
 * context for other callers but lets its exceptions propagate.
 */
package com.obsatro.mydrive.connections.connection;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.util.Log;
import com.obsatro.mydrive.connections.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@Log(tag = "BackEndConnection")
public class DirectSslConnection extends DirectConnection {

    private static final boolean DISABLE_SSL_FOR_TESTING = false;

    /**
     * The single extra certificate trusted on every https connection this instance opens.
     */
    private final Certificate mCertificate;

    private static final HostnameVerifier DO_NOT_VERIFY = (hostname, session) -> true;

    private static void trustAllHosts() {

        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {

                return new X509Certificate[0];
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }
        }};

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {
            Logger.e(e, "Error initializing trust manager");
        }
    }

    public DirectSslConnection(Certificate certificate) {
        mCertificate = certificate;
    }

    @Override
    protected Optional<HttpURLConnection> openConnection(URL urlArg) {
        Optional<HttpURLConnection> connection = super.openConnection(urlArg);
        if (canApplySsl(connection)) {
            applySslOnConnection(connection);
        }
        return connection;
    }

    /**
     * SSL is applied only to a present connection that is an HttpsURLConnection.
     */
    private boolean canApplySsl(Optional<HttpURLConnection> connection) {
        return (connection.isPresent() && isSslConnection(connection));
    }

    /**
     * An absent context leaves the connection as opened, with no error reported.
     */
    private void applySslOnConnection(Optional<HttpURLConnection> connection) {
        Optional<SSLContext> sslContext = initializeSslContext();
        if (sslContext.isPresent()) {
            initConnectionWithSslContext(sslContext.get(), connection.get());
        }
    }

    private boolean isSslConnection(Optional<HttpURLConnection> connection) {
        return connection.get() instanceof HttpsURLConnection;
    }

    private void initConnectionWithSslContext(SSLContext sslContext, HttpURLConnection connection) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Every exception is swallowed here and turned into absent, so failures show up only as a
     * connection without the custom trust.
     */
    private Optional<SSLContext> initializeSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The set holds just this one certificate, which the local trust store is built from.
            Set<Certificate> certificateSet = new HashSet<>(Collections.singletonList(mCertificate));
            sslContext.init(null, new X509TrustManager[]{new CustomTrustManager(certificateSet)}, null);
            return Optional.of(sslContext);
        }
        catch (CustomTrustManager.TrustManagerInitializationException ignored) {}
        catch (NoSuchAlgorithmException ignored) {}
        catch (KeyManagementException ignored) {}
        catch (Exception ignored) {}

        return Optional.absent();
    }

    /**
     * Same construction as the instance method, but errors reach the caller instead of becoming
     * absent.
     */
    public static SSLContext initializeSslContext(Certificate certificate) throws NoSuchAlgorithmException, CustomTrustManager.TrustManagerInitializationException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        Set<Certificate> certificateSet = new HashSet<>(Collections.singletonList(certificate));
        sslContext.init(null, new X509TrustManager[]{new CustomTrustManager(certificateSet)}, null);
        return sslContext;
    }

}
