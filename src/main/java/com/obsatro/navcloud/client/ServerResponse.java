/*
 * Immutable holder for a decoded NavCloud reply: the HTTP status, the headers as an immutable map,
 * and the parsed JSON body, which stays null when the reply carried none.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A decoded NavCloud HTTP response: status, headers and the JSON body (null when there was none).
 */
public class ServerResponse {

    private final int responseCode;
    /**
     * Each header name maps to a list, because HTTP allows a header to repeat.
     */
    private final ImmutableMap<String, List<String>> headers;
    @Nullable
    private final JsonElement jsonResponse;

    public ServerResponse(int responseCode, ImmutableMap<String, List<String>> headers,
            @Nullable JsonElement jsonResponse) {
        this.responseCode = responseCode;
        this.headers = headers;
        this.jsonResponse = jsonResponse;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public ImmutableMap<String, List<String>> getHeaders() {
        return headers;
    }

    @Nullable
    public JsonElement getJsonResponse() {
        return jsonResponse;
    }
}
