package com.obsatro.navcloud.client.iam;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The @CredentialFactory is deprecated in favour of {@link AuthenticationManager}.
 * All usages of the methods will be mapped to {@link AuthenticationManager}. They will be removed in the future.
 */
@Deprecated
public class CredentialFactory extends AuthenticationManager {
    /**
     * Shared by all constructors below, which each log a deprecation warning.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CredentialFactory.class);

    /**
     * Use default providerId
     *
     * @deprecated please use {@link AuthenticationManager} instead.
     */
    @Deprecated
    public CredentialFactory() {
        // All behaviour comes from AuthenticationManager; this class only adds the warning.
        super();
        // The warning is logged once per instance, after super() returns. If the superclass
        // constructor throws, nothing is logged.
        LOGGER.warn("{} is deprecated and will be removed in future versions", CredentialFactory.class);
    }

    /**
     * Use default providerId
     *
     * @param oauthLogonUrl     IdentityProvider logon url
     * @param oauthTokeninfoUrl IdentityProvider tokeninfo url
     * @param oauthClientId     IdentityProvider client id
     * @param oauthClientSecret IdentityProvider client secret
     * @deprecated please use {@link AuthenticationManager} instead.
     */
    @Deprecated
    public CredentialFactory(URL oauthLogonUrl, URL oauthTokeninfoUrl, String oauthClientId, String oauthClientSecret) {
        super(oauthLogonUrl, oauthTokeninfoUrl, oauthClientId, oauthClientSecret);
        LOGGER.warn("{} is deprecated and will be removed in future versions", CredentialFactory.class);
    }

    /**
     * @param oauthLogonUrl     IdentityProvider logon url
     * @param oauthTokeninfoUrl IdentityProvider tokeninfo url
     * @param oauthClientId     IdentityProvider client id
     * @param oauthClientSecret IdentityProvider client secret
     * @param providerName      IdentityProvider name
     * @deprecated please use {@link AuthenticationManager} instead.
     */
    @Deprecated
    public CredentialFactory(URL oauthLogonUrl, URL oauthTokeninfoUrl, String oauthClientId, String oauthClientSecret,
                             String providerName) {
        // Same delegation as above, with the provider name passed through unchanged.
        super(oauthLogonUrl, oauthTokeninfoUrl, oauthClientId, oauthClientSecret, providerName);
        LOGGER.warn("{} is deprecated and will be removed in future versions", CredentialFactory.class);
    }

}
