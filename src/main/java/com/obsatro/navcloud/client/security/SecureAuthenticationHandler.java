/*
 * Prepares requests and responses for sessions where bodies are encrypted into frames and every
 * request carries a MAC Authorization header. Both keys go into a FrameCryptoSupport.Factory, and
 * the MAC key also into a MacCalculator built with the session's creation time. A request body is
 * framed first and the frame bytes are then hashed and signed, so the header covers what is
 * actually sent. Response handlers and wrapped output streams get their coders from the same
 * factory.
 */
package com.obsatro.navcloud.client.security;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.obsatro.navcloud.client.FrameResponseHandler;
import com.obsatro.navcloud.client.JsonResponseHandler;
import com.obsatro.navcloud.client.SecureStreamResponseHandler;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.http.HttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for secure authentication, which is using signing and encrypting to keep the
 * call with the server a secure one.  The main purpose of the handler is to use the
 * signing and encryption in the query with the server.
 */

class SecureAuthenticationHandler extends com.obsatro.navcloud.client.security.AuthenticationHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SecureAuthenticationHandler.class);

    private FrameCryptoSupport.Factory frameCryptoFactory;

    private MacCalculator macCalculator;

    /**
     * Constructs the secure authentication handler.  It passes in the session id
     * to the parent abstract class for usage in all calls, that it uses.
     *
     * @param sessionId the session id to associate with this handler
     */
    SecureAuthenticationHandler(String sessionId, SecretKey macSecretKey, SecretKey encryptionSecretKey,
                                Date creationTime) {
        super(true, sessionId);
        // The encryption key is given first and the MAC key second; the same MAC key also signs
        // headers below.
        frameCryptoFactory = new FrameCryptoSupport.Factory(encryptionSecretKey, macSecretKey);
        macCalculator = new MacCalculator(macSecretKey, creationTime);
        LOGGER.debug("Initializing secure handler for handling the calls");
    }

    public HttpClient.ClientParameters processRequest(@Nullable byte[] data, String method, URI uri,
                                                      @Nullable String contentType) throws IOException {
        Map<String, String> headers = new HashMap<>();
        byte[] newData = data;

        // Encrypt the data if needed
        if (data != null) {
            try {
                FrameEncoder encoder = frameCryptoFactory.createEncoder(false);
                newData = encoder.encode(data);
                headers.put("Content-Type", getContentType(contentType));
            } catch (GeneralSecurityException e) {
                // The security failure is wrapped twice so callers see an IOException whose cause
                // is a NavCloudFrameEncodingException.
                throw new IOException("A problem occurred while encoding the request", new NavCloudFrameEncodingException(e));
            }
        }
        // newData is the encoded frame, so the body hash and MAC cover the encrypted bytes; with
        // null data no bodyhash is added.
        String macHeader = macCalculator.calculateMacHeader(getSessionId(), method, uri, newData);
        headers.put("Authorization", macHeader);

        return new HttpClient.ClientParameters(headers, newData);
    }

    /**
     * Requests without a body are signed with null content, so the header carries no bodyhash, yet
     * the frame Content-Type is still set.
     */
    public Map<String, String> processRequest(String method, URI uri, String contentType) {
        Map<String, String> headers = new HashMap<>();
        String macHeader = macCalculator.calculateMacHeader(getSessionId(), method, uri, null);
        headers.put("Authorization", macHeader);
        headers.put("Content-Type", getContentType(contentType));
        return headers;
    }

    public List<String> getExtraAcceptHeaderValues() {
        // Adds the frame media type to Accept so framed responses can be requested;
        // getResponseHandler installs FrameResponseHandler to decode them.
        return Lists.newArrayList(FrameResponseHandler.FRAME.toString());
    }

    @Override
    public JsonResponseHandler getResponseHandler(Gson gson) {
        return new FrameResponseHandler(frameCryptoFactory, gson);
    }

    @Override
    public StreamResponseHandler getResponseHandler(Gson gson,
                                                    StreamResponseHandler.StreamCallback callback) {
        return new SecureStreamResponseHandler(frameCryptoFactory, gson, callback);
    }

    public OutputStream convertOutputStream(OutputStream baseStream) {
        FrameEncoder encoder = frameCryptoFactory.createEncoder(true);
        // Bytes written to the returned stream pass through the frame encoder before reaching
        // baseStream.
        return new EncoderOutputStream(baseStream, encoder);
    }

    /**
     * The original type is kept as a parameter: "application/json" yields the frame type followed
     * by ;original="application/json", while null yields the frame type alone.
     */
    private String getContentType(@Nullable String originalContentType) {
        String specification = "";
        if (originalContentType != null) {
            specification = ";original=\"" + originalContentType + '"';
        }
        return FrameResponseHandler.FRAME.toString() + specification;
    }

}
