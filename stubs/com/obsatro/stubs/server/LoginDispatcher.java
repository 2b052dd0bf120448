/*
 * Turns posted password or refresh-token grants into JSON tokens from the given Accounts, and
 * tokeninfo lookups into the account's ID, e-mail and remaining seconds, with OAuth2-style error
 * objects otherwise.
 */
package com.obsatro.stubs.server;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the sign-in (IAM OAuth2) server that navcloud.common.iam.IamClient calls:
 * POST .../oauth2/access_token (grant_type=password or refresh_token, client credentials in a Basic
 * Authorization header) and GET .../oauth2/tokeninfo?access_token=. It checks the posted e-mail and
 * password against the accounts created on the services backend stand-in and hands out tokens.
 */
public final class LoginDispatcher extends Dispatcher {
    private final Accounts accounts;

    public LoginDispatcher(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String[] path = Replies.segments(request);
        String last = path[path.length - 1];
        if ("access_token".equals(last) && "POST".equals(request.getMethod())) {
            String auth = request.getHeader("Authorization");
            // Only the Basic prefix is checked; the client ID and secret are never decoded or
            // compared, whereas an OAuth2 server authenticates them.
            if (auth == null || !auth.startsWith("Basic ")) {
                return oauthError(401, "invalid_client", "client credentials missing");
            }
            Map<String, String> form = Replies.form(request.getBody().readUtf8());
            Accounts.Token token;
            if ("password".equals(form.get("grant_type"))) {
                token = accounts.signIn(form.get("username"), form.get("password"));
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                token = accounts.refresh(form.get("refresh_token"));
            } else {
                return oauthError(400, "unsupported_grant_type", String.valueOf(form.get("grant_type")));
            }
            if (token == null) {
                return oauthError(400, "invalid_grant", "unknown e-mail, wrong password or used refresh token");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token.access);
            reply.addProperty("refresh_token", token.refresh);
            reply.addProperty("token_type", "bearer");
            reply.addProperty("expires_in", Accounts.TOKEN_LIFETIME_SECONDS);
            return Replies.json(200, reply);
        }
        if ("tokeninfo".equals(last)) {
            Accounts.Token token = accounts.token(Replies.query(request).get("access_token"));
            if (token == null) {
                return oauthError(400, "invalid_token", "unknown or expired access token");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ID", token.account.id);
            reply.addProperty("email", token.account.email);
            reply.addProperty("expires_in", (token.expiresMillis - System.currentTimeMillis()) / 1000);
            return Replies.json(200, reply);
        }
        return oauthError(404, "not_found", request.getPath());
    }

    private static MockResponse oauthError(int code, String error, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return Replies.json(code, reply);
    }
}
