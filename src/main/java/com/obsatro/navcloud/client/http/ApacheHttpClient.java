/*
 * Executes REST calls through Apache HttpClient with a pooled connection manager that asks for
 * gzip and unwraps gzip-encoded responses. makeRestCall maps the method to a request and adds
 * Accept headers, an optional per-call socket timeout and the caller's headers. It then sends
 * either a Gson-marshalled JSON body or a chunked stream body, signed through the authentication
 * handler when that handler holds a session id. The response and its content go to the response
 * handler chosen by the base class, while a Closer owns the response and is closed once the
 * returned future completes, or at once if sending fails. I/O and URI errors are rethrown as
 * NavCloudCommunicationException, and socket timeouts are marked as connection timeouts.
 */
package com.obsatro.navcloud.client.http;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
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
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheHttpClient extends HttpClient.BaseHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApacheHttpClient.class);

    private final org.apache.http.impl.client.CloseableHttpClient client;

    public ApacheHttpClient(RestClientContext context, @Nullable AuthenticationHandler authenticationHandler) {
        super(context, authenticationHandler);

        final PoolingHttpClientConnectionManager clientManager;
        // With an SSL context, both schemes are registered explicitly so that https connections
        // use that context; without one, the pool uses its default scheme registry.
        if (context.getSSLContext() != null) {
            clientManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new SSLConnectionSocketFactory(context.getSSLContext()))
                    .build());
        } else {
            clientManager = new PoolingHttpClientConnectionManager();
        }

        // Pool limits: at most 400 open connections overall and 200 to any single route, so one
        // host can take at most half the pool.
        clientManager.setMaxTotal(400);
        clientManager.setDefaultMaxPerRoute(200);
        clientManager.setDefaultSocketConfig(SocketConfig.custom().setTcpNoDelay(false).build());

        final ConnectionConfig connectionConfig =
                ConnectionConfig.custom()
                        .setCharset(Charsets.UTF_8)
                        .build();

        // Create an HttpClient with the PoolingHttpClientConnectionManager,
        // requesting and transparently decompressing gzip responses.
        client = HttpClients.custom()
                .setConnectionManager(clientManager)
                .addInterceptorFirst(new HttpRequestInterceptor() {
                    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                        // This runs at execute time, after prepareRequest, so an Accept-Encoding
                        // the caller passed in headers is kept and gzip is only the default.
                        if (!request.containsHeader("Accept-Encoding")) {
                            request.addHeader("Accept-Encoding", "gzip");
                        }
                    }
                })
                .addInterceptorFirst(new HttpResponseInterceptor() {
                    public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            Header contentEncodingHeader = entity.getContentEncoding();
                            if (contentEncodingHeader != null) {
                                HeaderElement[] codecs = contentEncodingHeader.getElements();
                                for (int i = 0; i < codecs.length; i++) {
                                    // Stops at the first gzip element, so the entity is wrapped
                                    // once; for "deflate, gzip" the match is at index 1, and
                                    // entities with other encodings are left as they are.
                                    if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                        response.setEntity(
                                                new GzipDecompressingEntity(response.getEntity()));
                                        return;
                                    }
                                }
                            }
                        }
                    }

                })
                .setDefaultConnectionConfig(connectionConfig)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS)
                        .setConnectionRequestTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS)
                        .setSocketTimeout(DEFAULT_READ_TIMEOUT_MILLIS)
                        .build())
                .build();
    }

    @Override
    public <T> ListenableFuture<T> makeRestCall(StreamResponseHandler.StreamCallback callback, final URL url, final RestClient.HttpMethod method, final long readTimeoutMillis, @Nullable final Object requestBody, @Nullable final InputStream bodyStream, @Nullable final Map<String, String> headers) {
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(method);

        // The handler is chosen before anything is sent: with a callback and an authentication
        // handler it is the streaming variant.
        final ResponseHandler resultHandler = getResponseHandler(callback);
        // The Closer takes ownership of the response; on success that ownership passes to the
        // future listener below, and on failure the catch blocks close it.
        final Closer closer = Closer.create();
        try {
            final HttpUriRequest request;
            switch (method) {
                case GET:
                    request = new HttpGet(url.toURI());
                    break;
                case POST:
                    request = new HttpPost(url.toURI());
                    break;
                case PUT:
                    request = new HttpPut(url.toURI());
                    break;
                case DELETE:
                    request = new HttpDelete(url.toURI());
                    break;
                default:
                    // This IllegalStateException is not caught by the outer catches, so it reaches
                    // the caller unwrapped.
                    throw new IllegalStateException("Unsupported method: " + method);
            }

            try {
                prepareRequest(request, headers, readTimeoutMillis);

                final CloseableHttpResponse response;
                // A body stream takes precedence: when bodyStream is non-null, requestBody is
                // ignored.
                if (bodyStream != null) {
                    // Requests are signed only when a handler exists and already holds a session
                    // id; otherwise they are sent unsigned.
                    response = closer.register(authenticationHandler != null && authenticationHandler.getSessionId() != null
                            ? issueAuthenticatedRequest(request, bodyStream)
                            : issueRequest(request, bodyStream));
                } else {
                    // marshalRequestBody also sets Content-Type, which issueAuthenticatedRequest
                    // reads, so marshalling must happen before that call.
                    final byte[] requestBodyBytes = requestBody != null
                            ? marshalRequestBody(request, requestBody)
                            : null;
                    response = closer.register(authenticationHandler != null && authenticationHandler.getSessionId() != null
                            ? issueAuthenticatedRequest(request, requestBodyBytes)
                            : issueRequest(request, requestBodyBytes));
                }

                // A response without an entity passes a null stream to the handler.
                final ListenableFuture<T> result = resultHandler.processResponse(response, response.getEntity() != null ? response.getEntity().getContent() : null);
                // Closing is deferred until the future is done because the handler may still be
                // reading the response stream; closing earlier would cut off that read.
                result.addListener(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Closeables.close(closer, true);
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }, context.getExecutorService());

                return result;
            } catch (IOException e) {
                // The response is closed quietly and the error rethrown, so the outer catches can
                // wrap it.
                Closeables.close(closer, true);
                throw e;
            } catch (RuntimeException e) {
                // Runtime failures, such as a body on a GET, also release the response before
                // propagating unwrapped.
                Closeables.close(closer, true);
                throw e;
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch has to stay above the
            // general IOException one.
            throw NavCloudCommunicationException.withCause(new NavCloudConnectionTimeoutException(url), e);
        } catch (IOException e) {
            throw NavCloudCommunicationException.withCause(new NavCloudConnectionException("Error making REST call: " + url), e);
        } catch (URISyntaxException e) {
            throw NavCloudCommunicationException.withCause(new NavCloudConnectionException("Error making REST call: " + url), e);
        }
    }

    private void prepareRequest(final HttpUriRequest request, final Map<String, String> headers, final long readTimeoutMillis) {
        // The timeout is later cast to int, so values above Integer.MAX_VALUE or below zero are
        // rejected here with IllegalArgumentException.
        Preconditions.checkArgument(0 <= readTimeoutMillis && readTimeoutMillis <= Integer.MAX_VALUE,
                "Timeout must be between 0 and %s (inclusive).", Integer.MAX_VALUE);

        // Accept values are added before the caller's headers, and addHeader appends, so caller
        // Accept headers add to these values instead of replacing them.
        addAcceptHeaderValue(request);

        // Only a non-default timeout gets a per-request config. For example, 120000 gives a 120000
        // ms socket timeout while the connect and pool-lease timeouts stay at 60000. The cast
        // holds for the four request types makeRestCall creates.
        if (readTimeoutMillis != DEFAULT_READ_TIMEOUT_MILLIS) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS)
                    .setConnectionRequestTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS)
                    .setSocketTimeout((int) readTimeoutMillis)
                    .build());
        }

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private byte[] marshalRequestBody(final HttpRequest request, final Object requestBody) {

        final String requestBodyJson = context.getGson().toJson(requestBody);
        LOGGER.debug("Sending request body:\n{}", requestBodyJson);
        // setHeader replaces any Content-Type the caller supplied, so marshalled bodies are always
        // labelled as UTF-8 JSON.
        request.setHeader("Content-Type", JSON);
        return requestBodyJson.getBytes(Charsets.UTF_8);
    }

    public CloseableHttpResponse issueRequest(final HttpUriRequest request, @Nullable final byte[] entityData) throws IOException {

        // A null body is allowed for any method, but a body on GET or DELETE, which do not enclose
        // entities, fails with IllegalStateException.
        if (entityData != null && request instanceof HttpEntityEnclosingRequest) {
            final HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
            enclosingRequest.setEntity(new ByteArrayEntity(entityData));
        } else if (entityData != null) {
            throw new IllegalStateException("Method " + request.getMethod() + " not supporting a request body");
        }
        return client.execute(request);
    }

    protected CloseableHttpResponse issueRequest(final HttpUriRequest request, final InputStream contentStream) throws IOException {

        if (!(request instanceof HttpEntityEnclosingRequest)) {
            throw new IllegalStateException("Method " + request.getMethod() + " not supporting a request body");
        }

        // Length -1 marks the size as unknown, so the stream is sent with chunked transfer
        // encoding and read only while the request is written.
        final InputStreamEntity entity = new InputStreamEntity(contentStream, -1);
        entity.setChunked(true);

        final HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
        enclosingRequest.setEntity(entity);

        return client.execute(request);
    }

    protected void addAcceptHeaderValue(final HttpUriRequest request) {
        // Accept values, in order: JSON, plain text, then any extra values the authentication
        // handler requests.
        request.addHeader("Accept", JSON);
        request.addHeader("Accept", TEXT);

        if (authenticationHandler != null) {
            for (String extraValue: authenticationHandler.getExtraAcceptHeaderValues()) {
                request.addHeader("Accept", extraValue);
            }
        }
    }

    private CloseableHttpResponse issueAuthenticatedRequest(final HttpUriRequest request, @Nullable final byte[] requestBody) throws IOException {

        // Content-Type is read only when there is a body, and marshalRequestBody has set it in
        // that case; without a body the handler gets a null content type.
        final String contentType = requestBody != null
                ? request.getFirstHeader("Content-Type").getValue()
                : null;
        // The handler returns the headers to set and the body to send, and that returned body, not
        // the original bytes, is what goes out.
        final ClientParameters clientParameters = authenticationHandler.processRequest(requestBody, request.getMethod(), request.getURI(), contentType);

        for (Map.Entry<String, String> entry: clientParameters.getHeaders().entrySet()) {
            // setHeader replaces any existing header of the same name, so authentication headers
            // override caller headers.
            request.setHeader(entry.getKey(), entry.getValue());
        }

        return issueRequest(request, clientParameters.getBody());
    }

    private CloseableHttpResponse issueAuthenticatedRequest(final HttpUriRequest request, final InputStream contentStream) throws IOException {

        // No marshalling step sets Content-Type on the stream path, so the caller's headers are
        // expected to supply it.
        String contentType = request.getFirstHeader("Content-Type").getValue();

        // For streams only headers come back, because the body is not yet read; the handler
        // instead wraps the output stream in writeTo.
        Map<String, String> headers = authenticationHandler.processRequest(request.getMethod(), request.getURI(), contentType);
        for (Map.Entry<String, String> entry: headers.entrySet()) {
            request.setHeader(entry.getKey(), entry.getValue());
        }

        if (!(request instanceof HttpEntityEnclosingRequest)) {
            throw new IllegalStateException("Method " + request.getMethod() + " not supporting a request body");
        }

        final Closer closer = Closer.create();
        try {
            final InputStreamEntity entity = new InputStreamEntity(contentStream, -1) {
                @Override
                public void writeTo(OutputStream outstream) throws IOException {
                    // Let the authentication handler wrap the output stream before writing the body
                    outstream = authenticationHandler.convertOutputStream(outstream);
                    super.writeTo(outstream);
                    // Flushing pushes out any bytes the wrapping stream buffered before the entity
                    // write returns.
                    outstream.flush();
                }
            };
            entity.setChunked(true);

            final HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
            enclosingRequest.setEntity(entity);

            // The response goes back to makeRestCall, which registers it with its own Closer.
            return client.execute(request);
        } finally {
            closer.close();
        }
    }
}
