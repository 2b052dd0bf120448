/*
 * Carries a provider token identifier with an optional refresh token, redirect URI and expiry.
 * Every constructor funnels into the five-argument one, which requires the identifier, stores the
 * strings as given and keeps its own copy of the expiry date. The issued date is not stored;
 * passing it only triggers a warning. Equality, hashing and toString use only the identifier,
 * redirect URI and refresh token, so tokens that differ only in expiry are equal.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access token.
 */
@ParametersAreNonnullByDefault
public class ProviderToken implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ProviderToken.class);
    private final String identifier;
    @Nullable
    private final String refreshToken;
    @Nullable
    private final String redirectUri;
    @Nullable
    private final Date expiry;

    public ProviderToken(final String identifier) {
        this(identifier, null, null, null, null);
    }

    public ProviderToken(final String identifier, @Nullable final String refreshToken) {
        this(identifier, refreshToken, null, null, null);
    }

    /**
     * The redirect URI goes in the last position, with null issued and expiry, so no warning is
     * logged.
     */
    public ProviderToken(final String identifier, @Nullable final String refreshToken, @Nullable String redirectUri) {
        this(identifier, refreshToken, null, null, redirectUri);
    }

    @Deprecated
    public ProviderToken(final String identifier, Date issued, Date expiry) {
        this(identifier, null, issued, expiry, null);
    }

    @Deprecated
    public ProviderToken(String identifier, String refreshToken, Date issued, Date expiry) {
        this(identifier, refreshToken, issued, expiry, null);
    }

    @Deprecated
    public ProviderToken(final String identifier, Date issued, Date expiry, final String redirectUri) {
        this(identifier, null, issued, expiry, redirectUri);
    }

    @Deprecated
    public ProviderToken(final String identifier, @Nullable final String refreshToken, @Nullable Date issued,
                         @Nullable final Date expiry, @Nullable String redirectUri) {
        Preconditions.checkNotNull(identifier);
        this.identifier = identifier;
        this.refreshToken = refreshToken;
        this.redirectUri = redirectUri;
        // Either deprecated date being non-null logs one warning per construction.
        if ((issued != null) || (expiry != null)) {
            LOGGER.warn("Avoid passing deprecated parameters 'issued' and 'expiry'");
        }
        // Date is mutable, so the copy keeps later changes to the caller's Date out of this token.
        this.expiry = (expiry != null) ? (Date) expiry.clone() : null;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * @return Not-null all the time
     */
    @Deprecated
    public Date getIssued() {
        // Returns the current time on every call, because the issued date is never kept.
        return new Date();
    }

    /**
     * @return Not-null all the time
     */
    @Deprecated
    public Date getExpiry() {
        // Returns a copy so callers cannot alter the stored expiry. With no expiry stored it
        // returns the current time, which keeps the result non-null.
        return (expiry == null) ? (new Date()) : ((Date) expiry.clone());
    }

    @Nullable
    public String getRedirectUri() {
        return redirectUri;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ProviderToken.class)
                .add("identifier", getIdentifier())
                .add("refreshToken", getRefreshToken())
                .add("redirectUri", getRedirectUri())
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getIdentifier(), getRedirectUri(), getRefreshToken());
    }

    @Override
    public boolean equals(@Nullable Object object) {
        // The instanceof test makes a null argument return false before the typed overload runs.
        return (object instanceof ProviderToken) && equals((ProviderToken) object);
    }

    protected boolean equals(@Nullable ProviderToken object) {
        return (object != null)
                && Objects.equal(getIdentifier(), object.getIdentifier())
                && Objects.equal(getRedirectUri(), object.getRedirectUri())
                && Objects.equal(getRefreshToken(), object.getRefreshToken());
    }
}
