package com.obsatro.navcloud.client.http;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.util.concurrent.ListenableFuture;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudConnectionException;
import com.obsatro.navcloud.client.NavCloudConnectionTimeoutException;
import com.obsatro.navcloud.client.ResponseHandler;
import com.obsatro.navcloud.client.RestClient;
import com.obsatro.navcloud.client.RestClientContext;
import com.obsatro.navcloud.client.StreamResponseHandler;
import com.obsatro.navcloud.client.security.AuthenticationHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes and processes REST calls by using the {@link HttpURLConnection} api. {@link
 * #makeRestCall} ensures that the connection is properly disconnected after the call is done.
 * Additional request headers may be passed to make a REST call.
 */
public class HttpURLConnectionClient
        extends HttpClient.BaseHttpClient {
    private static final Logger logger = LoggerFactory.getLogger(HttpURLConnectionClient.class);

    /**
     * authenticationHandler may be null; requests are then always sent unauthenticated.
     */
    public HttpURLConnectionClient(RestClientContext context, @Nullable AuthenticationHandler authenticationHandler) {
        super(context, authenticationHandler);
    }

    /**
     * Makes a REST call using a connection created by the {@link RestClientContext} and the Gson
     * marshaller supplied by it. Additional request headers could be specified by providing
     * {@link Map} of header-values. If the {@link com.google.common.util.concurrent.ListenableFuture}
     * cannot be created by the {@link ResponseHandler} the {@link HttpURLConnection} is disconnected
     * properly.
     *
     * @param callback        The stream callback used to select the response handler.
     * @param url             The target URL which is connected to.
     * @param method          The method to be used in the request.
     * @param timeoutMillis   A timeout to apply at the request.
     * @param requestBody     The body to be transferred to the server.
     * @param bodyInputStream A stream to be transferred to the server instead of the body.
     * @param headers         Additional headers set for the request.
     */
    @Override
    public <T> ListenableFuture<T> makeRestCall(StreamResponseHandler.StreamCallback callback, URL url, RestClient.HttpMethod method, long timeoutMillis, @Nullable Object requestBody, @Nullable InputStream bodyInputStream, @Nullable Map<String,String> headers) {
        // Both checks run before a connection is created, so a null url or method opens nothing.
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(method);

        ResponseHandler responseHandler = getResponseHandler(callback);
        try {
            // Every failure after this point must disconnect the connection: either right away in
            // the catch blocks below, or later from the future's listener.
            final HttpURLConnection connection = context.getUrlConnectionFactory().createConnection(url);
            // Set before prepareUrlConnection, so a caller-supplied Accept-Encoding header
            // replaces this value.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            try {
                prepareUrlConnection(connection, method, headers, timeoutMillis);
                // A non-null stream takes precedence and requestBody is then ignored. The stream
                // path never sets Content-Type itself; it comes only from caller headers.
                if(bodyInputStream != null) {
                    // Signing needs both a handler and an active session id; otherwise the request
                    // goes out unsigned.
                    if(authenticationHandler != null && authenticationHandler.getSessionId() != null) {
                        issueAuthenticatedRequest(connection, bodyInputStream);
                    } else {
                        issueRequest(connection, bodyInputStream);
                    }
                } else {
                    byte[] bytes = null;
                    if (requestBody != null) {
                        // marshalRequestBody sets Content-Type. It must run before
                        // issueAuthenticatedRequest, which reads that header to sign the request.
                        bytes = marshalRequestBody(connection, requestBody);
                    }
                    if(authenticationHandler != null && authenticationHandler.getSessionId() != null) {
                        issueAuthenticatedRequest(connection, bytes);
                    } else {
                        issueRequest(connection, bytes);
                    }
                }

                // From here the future owns the connection; the listener disconnects it once the
                // result completes, on the context executor.
                ListenableFuture<T> result = responseHandler.processResponse(connection);

                result.addListener(
                        new Runnable() {
                            @Override
                            public void run() {
                                connection.disconnect();
                            }
                        },
                        context.getExecutorService());
                return result;
            } catch (IOException e) {
                // Disconnect before rethrowing so a failed prepare or send does not leak the
                // connection. The outer catch then wraps IOExceptions; RuntimeExceptions propagate
                // unwrapped.
                connection.disconnect();
                throw e;
            } catch (RuntimeException e) {
                connection.disconnect();
                throw e;
            }
        } catch (SocketTimeoutException e) {
            throw NavCloudCommunicationException.withCause(new NavCloudConnectionTimeoutException(url), e);
        } catch (IOException e) {
            throw NavCloudCommunicationException.withCause(new NavCloudConnectionException("Error making REST call: " + url), e);
        }
    }

    /**
     * Prepare the {@link HttpURLConnection} with the parameters of the REST call.
     *
     * @param connection    {@link HttpURLConnection} to prepare.
     * @param method        HTTP method to use for doing the call (i.e POST, GET, etc).
     * @param headers       Additional headers set for the request.
     * @param timeoutMillis A timeout to apply at the request.
     */
    private void prepareUrlConnection(HttpURLConnection connection, RestClient.HttpMethod method,
                                      Map<String, String> headers, long timeoutMillis) {
        // The value is later cast to int for setReadTimeout, so the range is checked here rather
        // than letting e.g. 3000000000L wrap to a negative. Zero is allowed and means no read
        // timeout in HttpURLConnection.
        Preconditions.checkArgument(0 <= timeoutMillis && timeoutMillis <= Integer.MAX_VALUE,
                "Timeout must be between 0 and " + Integer.MAX_VALUE + " (inclusive).");
        try {
            connection.setRequestMethod(method.name());
        } catch (ProtocolException e) {
            throw new IllegalArgumentException("Cannot use " + method + " on URL request.", e);
        }
        boolean doOutput;
        // Only PUT and POST may write a body. With doOutput false, getOutputStream throws, so a
        // body sent with another method fails as an IOException.
        switch (method) {
            case PUT:
            case POST:
                doOutput = true;
                break;
            default:
                doOutput = false;
        }
        connection.setDoOutput(doOutput);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);
        // The connect timeout is fixed; the caller's timeout applies only to reads.
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout((int) timeoutMillis);

        addAcceptHeaderValue(connection);

        // Caller headers go last and use setRequestProperty, so any of them replaces every earlier
        // value for that name, including all Accept values.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Marshal the request body with the configured Gson implementation in the
     * {@link RestClientContext}.
     *
     * @param connection {@link HttpURLConnection} to prepare.
     * @param body       Request body to send.
     * @return UTF-8 encoded byte array of the marshalled request body.
     */
    private byte[] marshalRequestBody(HttpURLConnection connection, Object body) {
        // Marshals with the context's Gson. The logged body is the exact JSON that gets sent.
        final String marshalledBody = context.getGson().toJson(body);
        logger.debug("Sending request body:\n{}", marshalledBody);

        connection.setRequestProperty("Content-Type", JSON);
        return marshalledBody.getBytes(Charsets.UTF_8);
    }

    /**
     * A null body writes nothing and never opens the output stream. ByteSink.write closes the
     * stream after writing.
     */
    public void issueRequest(final HttpURLConnection connection, @Nullable byte[] bytes) throws IOException {
        // Write marshalled representation to the connection.

        if (bytes != null) {
            new ByteSink() {
                @Override
                public OutputStream openStream() throws IOException {
                    return connection.getOutputStream();
                }
            }.write(bytes);
        }

    }

    /**
     * Chunked mode must be set before getOutputStream; -1 selects the default chunk length, so the
     * body is never buffered whole.
     */
    public void issueRequest(HttpURLConnection connection, InputStream bodyInputStream) throws IOException {
        // Stream the body to the connection.
        connection.setChunkedStreamingMode(-1);

        // Only the output stream is registered, so it is closed even when the copy fails. The
        // caller keeps ownership of bodyInputStream.
        Closer closer = Closer.create();
        try {
            OutputStream out = closer.register(connection.getOutputStream());
            ByteStreams.copy(bodyInputStream, out);
        } finally {
            closer.close();
        }
    }

    /**
     * @param connection to add Accept header parameters to.
     */
    protected void addAcceptHeaderValue(HttpURLConnection connection) {
        // addRequestProperty appends, so the connection sends JSON, TEXT and any handler values as
        // several Accept values.
        connection.addRequestProperty("Accept", JSON);
        connection.addRequestProperty("Accept", TEXT);
        if (authenticationHandler != null) {
            for (String value : authenticationHandler.getExtraAcceptHeaderValues()) {
                connection.addRequestProperty("Accept", value);
            }
        }
    }

    /**
     * Requires a non-null authenticationHandler; makeRestCall checks this before calling.
     */
    public void issueAuthenticatedRequest(HttpURLConnection connection, @Nullable byte[] bytes) throws IOException {
        URL url = connection.getURL();
        URI uri;
        try {
            // A URL that cannot become a URI is reported as IllegalArgumentException, which
            // makeRestCall rethrows unwrapped after disconnecting.
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("URL for connection is not valid: " + url, e);
        }

        // The handler sees the exact bytes, method, URI and Content-Type. The body it returns, not
        // the original bytes, is what gets written.
        HttpClient.ClientParameters clientParameters = authenticationHandler.processRequest(bytes, connection.getRequestMethod(), uri, connection.getRequestProperty("Content-Type"));
        for (Map.Entry<String, String> header : clientParameters.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        issueRequest(connection, clientParameters.getBody());
    }


    public void issueAuthenticatedRequest(HttpURLConnection connection, InputStream bodyInputStream) throws IOException {
        URL url = connection.getURL();
        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("URL for connection is not valid: " + url, e);
        }

        // Unlike the byte variant, the handler signs without seeing the body. The stream is routed
        // through convertOutputStream instead.
        Map<String, String> headers = authenticationHandler.processRequest(connection.getRequestMethod(), uri, connection.getRequestProperty("Content-Type"));
        connection.setChunkedStreamingMode(-1);
        // This fixed 60 s read timeout replaces the caller's timeoutMillis set in
        // prepareUrlConnection.
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        Closer closer = Closer.create();
        try {
            OutputStream out = closer.register(authenticationHandler.convertOutputStream(connection.getOutputStream()));
            ByteStreams.copy(bodyInputStream, out);
        } finally {
            closer.close();
        }
    }

}
