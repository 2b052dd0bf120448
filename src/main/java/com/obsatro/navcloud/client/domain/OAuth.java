package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OAuth implements Serializable {

    /*
     * Stable serialization UID
     */
    private static final long serialVersionUID = 1;

    private final String providerIdentifier;
    private final String principalIdentifier;
    private final String userIdentifier;
    private final ProviderToken token;
    private final String username;

    /**
     * @param providerIdentifier  Auth provider identifier
     * @param principalIdentifier Auth provider side principal identifier
     * @param token               Provider token
     * @param username            Username
     */
    public OAuth(final String providerIdentifier, final String principalIdentifier, final ProviderToken token, @Nullable final String username) {
        this.providerIdentifier = Preconditions.checkNotNull(providerIdentifier);
        this.principalIdentifier = Preconditions.checkNotNull(principalIdentifier);
        this.token = Preconditions.checkNotNull(token);
        // Derived from the two required identifiers, so provider "p" and principal "42" give
        // "p-42". It is not compared in equals, because it follows from fields that are.
        this.userIdentifier = providerIdentifier + "-" + principalIdentifier;
        // Only the username may be null; the other three arguments throw NullPointerException when
        // null.
        this.username = username; //Could be null
    }

    /**
     * Auth provider identifier
     *
     * @return Provider identifier
     */
    public String getProviderIdentifier() {
        return providerIdentifier;
    }

    /**
     * Auth provider side principal identifier
     *
     * @return Principal identifier
     */
    public String getPrincipalIdentifier() {
        return principalIdentifier;
    }

    /**
     * Composite of the provider and principal
     *
     * @return User identifier
     */
    public String getUserIdentifier() {
        return userIdentifier;
    }

    /**
     * Provider token
     *
     * @return Provider token
     */
    public ProviderToken getToken() {
        return token;
    }

    /**
     * Username
     *
     * @return Username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets new Provider's token.
     *
     * @param token New token
     * @return New OAuth instance with updated token.
     */
    public OAuth withProviderToken(final ProviderToken token) {
        return new OAuth(providerIdentifier, principalIdentifier, token, username);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(OAuth.class)
                .add("providerIdentifier", getProviderIdentifier())
                .add("principalIdentifier", getPrincipalIdentifier())
                .add("token", getToken())
                .add("username", getUsername())
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getProviderIdentifier(), getPrincipalIdentifier(), getToken(), getUsername());
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        return (obj instanceof OAuth) && equals((OAuth) obj);

    }

    /**
     * Equality covers provider, principal, token and username, which is the same set hashCode
     * uses.
     */
    protected boolean equals(@Nullable final OAuth obj) {
        return obj != null &&
                Objects.equal(getProviderIdentifier(), obj.getProviderIdentifier())
                && Objects.equal(getPrincipalIdentifier(), obj.getPrincipalIdentifier())
                && Objects.equal(getToken(), obj.getToken())
                && Objects.equal(getUsername(), obj.getUsername());
    }
}
