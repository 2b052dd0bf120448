/*
 * Immutable connection settings made only through the static secure and plain factories. Each
 * result records whether the connection is secure, the application identifier, and whether to use
 * the Apache HTTP client. The secure flag selects the API version path. Only the secure subclass
 * holds the certificate passed to secure.
 */
package com.obsatro.navcloud.client;

import java.security.cert.Certificate;

public abstract class ClientConfig {

    /**
     * The two-argument factories default useApacheClient to false.
     */
    public static ClientConfig secure(final String applicationIdentifier, final Certificate certificate) {
        return new SecureConfig(applicationIdentifier, certificate, false);
    }

    public static ClientConfig secure(final String applicationIdentifier, final Certificate certificate, 
            final boolean useApacheClient) {
        return new SecureConfig(applicationIdentifier, certificate, useApacheClient);
    }

    public static ClientConfig plain(final String applicationIdentifier) {
        return new PlainConfig(applicationIdentifier, false);
    }

    public static ClientConfig plain(final String applicationIdentifier, 
            final boolean useApacheClient) {
        return new PlainConfig(applicationIdentifier, useApacheClient);
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Returns "/v1/s" for secure configs and "/v1" for plain ones.
     */
    public String getVersion() {
        return secure ? SECURE : VERSION;
    }

    public boolean getUseApacheClient() {
        return useApacheClient;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    /**
     * Package-private, so SecureConfig and PlainConfig are the only subclasses available outside
     * the package.
     */
    ClientConfig(final boolean secure, final String applicationIdentifier, final boolean useApacheClient) {
        this.secure = secure;
        this.applicationIdentifier = applicationIdentifier;
        this.useApacheClient = useApacheClient;
    }

    private final boolean useApacheClient;
    
    private final boolean secure;

    private final String applicationIdentifier;

    private static final String VERSION = "/v1";

    private static final String SECURE = "/v1/s";

    /**
     * The certificate can be read only here, so callers must downcast after checking isSecure.
     */
    static class SecureConfig extends ClientConfig {

        SecureConfig(final String applicationIdentifier, final Certificate certificate, final boolean useApacheClient) {
            super(true, applicationIdentifier, useApacheClient);
            this.certificate = certificate;
        }

        public Certificate getCertificate() {
            return certificate;
        }

        private final Certificate certificate;
    }

    static class PlainConfig extends ClientConfig {
        PlainConfig(final String applicationIdentifier, final boolean useApacheClient) {
            super(false, applicationIdentifier, useApacheClient);
        }
    }
}
