package com.obsatro.navcloud.client.security;

import com.google.gson.Gson;
import com.obsatro.navcloud.client.JsonResponseHandler;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.http.HttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;

/**
 * Abstraction for managing request signing and input/output stream conversion. This allows for bringing in plain
 * or secure request management transparently.
 *
 */
public abstract class AuthenticationHandler {

    private final boolean secure;
    private final @Nullable String sessionId;

    /**
     * The constructor is package-private, so only classes in this package can extend this type.
     * Other code obtains instances through the static factories below.
     */
    AuthenticationHandler(boolean secure, @Nullable String sessionId) {
        this.secure = secure;
        this.sessionId = sessionId;
    }

    /**
     * @return the sessionId, or null if no sessionId exists yet
     */
    public @Nullable String getSessionId() {
        return this.sessionId;
    }

    /**
     * @return true if this handler wants communication with secure protocol
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Returns the variant that reports isSecure() as true. It holds the session id, both keys and
     * the session's creation time.
     */
    public static AuthenticationHandler secure(String sessionId, SecretKey macKey, SecretKey encryptionKey, Date sessionCreationTime) {
        return new SecureAuthenticationHandler(sessionId, macKey, encryptionKey, sessionCreationTime);
    }

    /**
     * Takes keys but no session id.
     */
    public static AuthenticationHandler semi(SecretKey macKey, SecretKey encryptionKey) {
        return new SemiAuthenticationHandler(macKey, encryptionKey);
    }

    /**
     * Carries only a session id and no keys.
     */
    public static AuthenticationHandler plain(String sessionId) {
        return new PlainAuthenticationHandler(sessionId);
    }

    public abstract OutputStream convertOutputStream(OutputStream out);

    /**
     * input and contentType may be null.
     */
    public abstract HttpClient.ClientParameters processRequest(@Nullable byte[] input, String method, URI url, @Nullable String contentType) throws IOException;

    public abstract List<String> getExtraAcceptHeaderValues();

    public abstract JsonResponseHandler getResponseHandler(Gson gson);

    public abstract StreamResponseHandler getResponseHandler(Gson gson, StreamResponseHandler.StreamCallback callback);

    public abstract Map<String, String> processRequest(String method, URI uri, String contentType);

}
