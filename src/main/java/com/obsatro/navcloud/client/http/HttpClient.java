/*
 * Defines the REST call contract and shared pieces: 60-second default timeouts, JSON and
 * plain-text media type strings, a base class holding the context and an optional authentication
 * handler, and a holder for signed request data. BaseHttpClient routes the callback-free overload
 * to the full one with a null callback. It also picks the response handler: the authentication
 * handler's streaming or plain handler when an authentication handler exists, otherwise a
 * JsonResponseHandler on the context's Gson. ClientParameters carries the headers and body an
 * authentication handler returns, copying the body array on the way in and on the way out.
 */
package com.obsatro.navcloud.client.http;

import com.google.common.net.MediaType;
import com.google.common.util.concurrent.ListenableFuture;
import com.obsatro.navcloud.client.JsonResponseHandler;
import com.obsatro.navcloud.client.ResponseHandler;
import com.obsatro.navcloud.client.RestClient;
import com.obsatro.navcloud.client.RestClientContext;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.security.AuthenticationHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public interface HttpClient {

    /**
     * TimeUnit converts 60 seconds to 60000 milliseconds, which fits in an int, so the cast loses
     * nothing.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(60);

    /**
     * Guava renders these with a charset parameter, for example "application/json; charset=utf-8".
     */
    public static final String TEXT = MediaType.PLAIN_TEXT_UTF_8.toString();
    public static final String JSON = MediaType.JSON_UTF_8.toString();

    /**
     * Makes the actual REST API call, uses response handler to convert the result to an object.
     */
    public <T> ListenableFuture<T> makeRestCall(final StreamResponseHandler.StreamCallback callback, final URL url, final RestClient.HttpMethod method, final long readTimeoutMillis, @Nullable final Object requestBody, @Nullable final InputStream bodyStream, @Nullable final Map<String, String> headers);

    /**
     * Makes the actual REST API call, uses response handler to convert the result to an object.
     */
    public <T> ListenableFuture<T> makeRestCall(final URL url, final RestClient.HttpMethod method, final long readTimeoutMillis, @Nullable final Object requestBody, @Nullable final InputStream bodyStream, @Nullable final Map<String, String> headers);

    abstract class BaseHttpClient implements HttpClient {

        final RestClientContext context;
        @Nullable final AuthenticationHandler authenticationHandler;

        BaseHttpClient(final RestClientContext context, @Nullable final AuthenticationHandler authenticationHandler) {
            this.context = context;
            this.authenticationHandler = authenticationHandler;
        }

        /**
         * Makes the actual REST API call, uses response handler to convert the result to an object.
         */
        @Override
        public <T> ListenableFuture<T> makeRestCall(final URL url, final RestClient.HttpMethod method, final long readTimeoutMillis, @Nullable final Object requestBody, @Nullable final InputStream bodyStream, @Nullable final Map<String, String> headers) {
            // Passing a null callback makes getResponseHandler pick a non-streaming handler.
            return makeRestCall(null, url, method, readTimeoutMillis, requestBody, bodyStream, headers);
        }

        ResponseHandler getResponseHandler(@Nullable final StreamResponseHandler.StreamCallback callback) {

            // Without an authentication handler the callback is ignored and a plain
            // JsonResponseHandler is used.
            return authenticationHandler != null && callback != null
                    ? authenticationHandler.getResponseHandler(context.getGson(), callback)
                    : authenticationHandler != null
                    ? authenticationHandler.getResponseHandler(context.getGson())
                    : new JsonResponseHandler(context.getGson());
        }
    }

    class ClientParameters {

        private final Map<String, String> headers;
        @Nullable private final byte[] body;

        public ClientParameters(final Map<String, String> headers, @Nullable final byte[] body) {
            this.headers = headers;
            // The array is cloned here and again in getBody, so changing the caller's array or the
            // returned array never changes the stored body; the headers map is kept as given.
            this.body = body != null ? body.clone() : null;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        @Nullable
        public byte[] getBody() {
            return body != null ? body.clone() : null;
        }
    }
}
