package com.obsatro.navcloud.client.security;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.obsatro.navcloud.client.JsonResponseHandler;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.http.HttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for plain authentication, which is using a session id to work.
 * The main job of the handler is to include the session id in all connections
 * with the server used.
 */

class PlainAuthenticationHandler extends com.obsatro.navcloud.client.security.AuthenticationHandler {

    private static final String AUTHORIZATION_TYPE = "SessionId";

    /**
     * SLF4J Logger for this class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PlainAuthenticationHandler.class);

    /**
     * Constructs the plain authentication handler.  It passes in the session id
     * to the parent abstract class for usage in all calls, that it uses.
     *
     * @param sessionId the session id to associate with this handler
     */
    PlainAuthenticationHandler(@Nullable String sessionId) {
        super(false, sessionId);
        LOGGER.debug("Initializing plain handler for handling the calls");
    }

    public HttpClient.ClientParameters processRequest(@Nullable byte[] data, String method, URI uri,
                                                      @Nullable String contentType) throws IOException {
        Map<String, String> headers = new HashMap<>();

        // Content-Type is set only when a body is present; the body itself is sent unchanged.
        if (data != null) {
             headers.put("Content-Type", getContentType(contentType));
        }
        // The header value is "SessionId <id>".
        headers.put("Authorization", AUTHORIZATION_TYPE + ' ' + getSessionId());

        return new HttpClient.ClientParameters(headers, data);
    }

    public Map<String, String> processRequest(String method, URI uri, String contentType) {
        Map<String, String> headers = new HashMap<>();
        // Unlike the body-carrying overload, this always sets Content-Type.
        headers.put("Content-Type", getContentType(contentType));
        headers.put("Authorization", AUTHORIZATION_TYPE + ' ' + getSessionId());
        return headers;
    }

    public List<String> getExtraAcceptHeaderValues() {
        // A new empty mutable list on each call, so callers may add to it.
        return Lists.newArrayList();
    }

    @Override
    public JsonResponseHandler getResponseHandler(Gson gson) {
        return new JsonResponseHandler(gson);
    }

    @Override
    public StreamResponseHandler getResponseHandler(Gson gson,
                                                    StreamResponseHandler.StreamCallback callback) {
        return new StreamResponseHandler(gson, callback);
    }

    private String getContentType(@Nullable String originalContentType) {
        // A missing content type defaults to HttpClient.JSON.
        return (originalContentType == null) ? HttpClient.JSON : originalContentType;
    }

    public OutputStream convertOutputStream(OutputStream baseStream) {
        // Returned unchanged; plain requests are not framed.
        return baseStream;
    }
}
