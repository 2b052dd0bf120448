package com.obsatro.navcloud.client.iam;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.BaseEncoding;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.obsatro.navcloud.client.CredentialException;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.ProviderToken;
import com.obsatro.navcloud.client.security.Authorities;
import com.obsatro.navcloud.client.security.PinningTrustManager;
import com.obsatro.navcloud.common.PropertiesLoader;
import com.obsatro.navcloud.common.iam.BadCredentialException;
import com.obsatro.navcloud.common.iam.Base64Encoder;
import com.obsatro.navcloud.common.iam.IamClient;
import com.obsatro.navcloud.common.iam.IamException;
import com.obsatro.navcloud.common.iam.IamToken;
import com.obsatro.navcloud.common.iam.IdentityProviderResponseParser;
import com.obsatro.navcloud.common.security.SSLSocketFactoryUtils;
import com.obsatro.navcloud.common.security.SubjectPublicKeyInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLSocketFactory;

/**
 * Factory/Manager that creates and maintains an OAuth object that can be used for authenticating
 * against IAM.
 */
@ParametersAreNonnullByDefault
public class AuthenticationManager {
    /**
     * Resolved once at class load. A malformed configured URL fails class initialization, so no
     * instance can be created.
     */
    private static final URL DEFAULT_ACCESS_TOKEN_URL = getUrl(PropertiesLoader.getProperty("oauth.accesstoken.url"));
    private static final URL DEFAULT_TOKENINFO_URL = getUrl(PropertiesLoader.getProperty("oauth.tokeninfo.url"));
    private static final String DEFAULT_CLIENT_ID = PropertiesLoader.getProperty("oauth.client.id");
    private static final String DEFAULT_CLIENT_SECRET = PropertiesLoader.getProperty("oauth.client.secret");
    private static final String DEFAULT_PROVIDER_ID = PropertiesLoader.getProperty("oauth.provider.id");
    /**
     * The field naming policy maps JSON keys such as access_token onto Java fields such as
     * accessToken when IamToken is parsed.
     */
    private static final Gson GSON = new GsonBuilder().
            disableHtmlEscaping().
            setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).
            create();

    /**
     * Field initializers run before the constructor body, so this set is already filled when the
     * constructor builds the pinning trust manager from it.
     */
    private ImmutableSet<SubjectPublicKeyInfo> pinnedAuthorities = ImmutableSet.of(
            SubjectPublicKeyInfo.valueOf(Authorities.DIGICERT_HIGH_ASSURANCE_ROOT),
            SubjectPublicKeyInfo.valueOf(Authorities.VERISIGN_ROOT));

    private final String providerId;

    private final IamClient oauthClient;

    private final URL oauthTokeninfoUrl;
    private final URL oauthLogonUrl;

    /**
     * Use default providerId
     */
    public AuthenticationManager() {
        this(DEFAULT_ACCESS_TOKEN_URL, DEFAULT_TOKENINFO_URL, DEFAULT_CLIENT_ID, DEFAULT_CLIENT_SECRET, DEFAULT_PROVIDER_ID);
    }

    /**
     * Use default providerId
     *
     * @param oauthLogonUrl     IdentityProvider logon url
     * @param oauthTokeninfoUrl IdentityProvider tokeninfo url
     * @param oauthClientId     IdentityProvider client id
     * @param oauthClientSecret IdentityProvider client secret
     */
    public AuthenticationManager(URL oauthLogonUrl, URL oauthTokeninfoUrl, String oauthClientId, String oauthClientSecret) {
        this(oauthLogonUrl, oauthTokeninfoUrl, oauthClientId, oauthClientSecret, DEFAULT_PROVIDER_ID);
    }

    /**
     * @param oauthLogonUrl     IdentityProvider logon url
     * @param oauthTokeninfoUrl IdentityProvider tokeninfo url
     * @param oauthClientId     IdentityProvider client id
     * @param oauthClientSecret IdentityProvider client secret
     * @param providerName      IdentityProvider name
     */
    public AuthenticationManager(URL oauthLogonUrl, URL oauthTokeninfoUrl, String oauthClientId, String oauthClientSecret, String providerName) {
        // Both URLs must be assigned before createIamClient, which reads these fields.
        this.oauthTokeninfoUrl = Preconditions.checkNotNull(oauthTokeninfoUrl);
        this.oauthLogonUrl = Preconditions.checkNotNull(oauthLogonUrl);
        // All IAM traffic goes through a socket factory that trusts only the pinned roots.
        this.oauthClient = createIamClient(
                oauthClientId, oauthClientSecret,
                SSLSocketFactoryUtils.createSSLSocketFactory(
                        PinningTrustManager.create(pinnedAuthorities)));
        this.providerId = providerName;
    }


    /**
     * Manual initialize OAuth filter with {@link com.obsatro.navcloud.client.domain.OAuth}.
     *
     * @param username username to login with
     * @param password password to login with
     * @return the oauth token
     * @throws CredentialException In case the username and password are not known to IAM
     * @throws ConnectException    In case of connectivity issues, caused by a network problem
     */
    public OAuth logon(String username, String password) throws CredentialException, ConnectException {
        try {
            // Order matters: the user id lookup needs the access token from logon.
            IamToken iamToken = oauthClient.logon(username, password);
            String userId = oauthClient.getUserId(iamToken.getAccessToken());
            ProviderToken providerToken = getProviderToken(iamToken);
            return new OAuth(providerId, userId, providerToken, username);
        } catch (BadCredentialException e) {
            throw new CredentialException("Logon failed", e);
        } catch (IamException e) {
            throw newConnectionException(e, "Authentication provider is not reachable");
        } catch (IOException e) {
            throw newConnectionException(e, "Reading from Authentication provider failed");
        }
    }

    /**
     * Let the OAuth object to reload the current stored access token and refresh token, with this
     * call we will create a new OAuth object with new retrieved access token and refresh token.
     *
     * @param currentOAuth The OAuth object which holds the last known tokens information
     * @return the oauth token
     * @throws CredentialException In case the refresh token is rejected by IAM
     * @throws ConnectException    In case of connectivity issues, caused by a network problem
     */
    public OAuth refreshToken(OAuth currentOAuth) throws CredentialException, ConnectException {
        try {
            // Uses the refresh token stored in currentOAuth. Only the provider token is replaced
            // through withProviderToken.
            ProviderToken providerToken = getProviderToken(oauthClient.refreshAccessToken(currentOAuth.getToken().getRefreshToken()));
            return currentOAuth.withProviderToken(providerToken);
        } catch (BadCredentialException e) {
            throw new CredentialException("Refresh failed", e);
        } catch (IamException e) {
            throw newConnectionException(e, "Authentication provider is not reachable");
        } catch (IOException e) {
            throw newConnectionException(e, "Reading from Authentication provider failed");
        }
    }

    private static URL getUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param e   Exception that caused the new {@link ConnectException} to be thrown.
     * @param msg Message of the new {@link ConnectException}.
     * @return {@link ConnectException} as supplier.
     */
    private ConnectException newConnectionException(Exception e, String msg) {
        // ConnectException has no constructor taking a cause, hence initCause.
        ConnectException exception = new ConnectException(msg);
        exception.initCause(e);
        return exception;
    }

    private ProviderToken getProviderToken(IamToken iamToken) {
        return new ProviderToken(iamToken.getAccessToken(), iamToken.getRefreshToken());
    }

    /**
     * Package-private and called from the constructor. It reads oauthLogonUrl and
     * oauthTokeninfoUrl, so those must already be set.
     */
    IamClient createIamClient(String clientId, String clientSecret, @Nullable SSLSocketFactory sslSocketFactory) {
        return IamClient.create(
                oauthLogonUrl, oauthTokeninfoUrl,
                clientId, clientSecret,
                new Base64Encoder() {
                    @Override
                    public String encode(byte[] bytes) {
                        return BaseEncoding.base64().encode(bytes);
                    }

                },
                new IdentityProviderResponseParser() {
                    @Override
                    public IamToken getToken(String jsonString) {
                        return GSON.fromJson(jsonString, IamToken.class);
                    }

                    @Override
                    public String getUserId(String jsonString) {
                        // The user id comes from the top-level "ID" member. If that member is
                        // missing, get returns null and getAsString throws NullPointerException.
                        return new JsonParser().parse(jsonString).getAsJsonObject().get("ID").getAsString();
                    }

                },
                sslSocketFactory
        );
    }
}
