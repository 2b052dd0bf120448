package com.obsatro.mydrive.authentication.model;

import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.authentication.businessLogic.TTServicesServerAuthenticator;
import com.obsatro.navcloud.client.domain.OAuth;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * An object which holds all necessary authentication credentials for
 * TTServices (authentication) Cookies and NavCloud OAuth tokens.
 * The credentials the user has typed in as well as the serialized token
 * are also stored.
 */
public class AuthenticationCredentials
{
    private final String mUserName;
    private final String mPassword;

    /**
     * This can be a serialized NavCloud OAuth 2.0  or a list of a TTServices Cookies
     *
     */
    private final String mSerializedToken;

    /**
     * Arguments are stored as given, without checks.
     */
    public AuthenticationCredentials(final String userName, final String password, final String serializedToken) {
        mUserName = userName;
        mPassword = password;
        mSerializedToken = serializedToken;
    }

    /**
     * The NavCloud OAuth 2.0 access token deserialized from the stored token.
     *
     * @return the NavCloud OAuth 2.0 access token.
     * @throws IOException              when deserializing fails.
     * @throws ClassNotFoundException   when deserializing fails.
     */
    public OAuth getNavCloudOauthToken() throws IOException, ClassNotFoundException {
        // The token must hold a serialized OAuth object. Nothing here checks whether it holds a
        // cookie list instead.
        return (OAuth) StringSerializer.fromString(mSerializedToken);
    }

    /**
     * The TTServices (authentication) Cookies deserialized from the stored token.
     *
     * @return the list of TTServices Cookies, or null when deserializing fails.
     */
    public List<HttpCookie> getTomTomServicesAuthToken() throws IOException, ClassNotFoundException {
        // Any exception while deserializing, including a token of the other kind, returns null
        // rather than propagating. Callers must check for null.
        final ArrayList<String> serializedAuthService;
        try {
            serializedAuthService = (ArrayList<String>) StringSerializer.fromString(mSerializedToken);
        }
        catch (Exception e) {
            return null;
        }
        return TTServicesServerAuthenticator.getHttpCookiesFromStrings(serializedAuthService);
    }

    /**
     * Can be used to serialize this class.
     *
     * @return the serialized OAuth token if NavCloud credentials are in place,
     *          otherwise the serialized list of TTServices Cookies.
     */
    public String getSerializedToken() {
        // Returns the same string as toString, whichever token kind this holds.
        return mSerializedToken;
    }

    /**
     * @return the serialized OAuth token if NavCloud credentials are in place,
     *          otherwise the serialized list of TTServices Cookies.
     */
    @Override
    public String toString() {
        return mSerializedToken;
    }

    public String getUserName() { return mUserName; }

    public String getPassword() { return mPassword; }
}
