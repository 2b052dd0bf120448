package com.obsatro.navcloud.common.iam;

/** The identity provider's token reply (access_token, refresh_token). */
public class IamToken {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
