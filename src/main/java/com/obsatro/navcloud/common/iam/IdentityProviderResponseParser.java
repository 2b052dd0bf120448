package com.obsatro.navcloud.common.iam;

/** Reads the identity provider's JSON replies. */
public interface IdentityProviderResponseParser {
    IamToken getToken(String jsonString);

    String getUserId(String jsonString);
}
