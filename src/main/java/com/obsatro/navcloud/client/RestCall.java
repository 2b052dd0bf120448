package com.obsatro.navcloud.client;

import com.google.common.collect.Maps;
import com.obsatro.navcloud.client.RestClient.HttpMethod;
import com.obsatro.navcloud.client.http.HttpClient;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Describes a rest call to make using the {@link RestClient} it also acts as a builder so you can
 * create a call object with the correct settings and pass it into a call on the
 * {@link RestClient#makeRestCall} calls
 *
 * Instances are created through the {@link #to} static factory functions. Once you have an
 * instance of {@link RestCall} you can call the various methods with*() on it to set the desired
 * options. These methods return the same {@link RestCall} instance to allow them to be chained.
 *
 */
public final class RestCall {
    /**
     * Exactly one of url and resource is set, depending on which to() factory created the call.
     */
    private URL url;

    private RestResource resource;

    private long readTimeout;

    private Map<String, String> headers;

    private HttpMethod method;

    private Object body;

    private String alternativeServerPath;

    private InputStream input;

    private RestCall() {
        // Defaults: the HTTP client's default read timeout, no headers and GET.
        readTimeout = HttpClient.DEFAULT_READ_TIMEOUT_MILLIS;
        headers = Maps.newHashMap();
        method = HttpMethod.GET;
    }

    /**
     * Creates a new {@link RestCall} that will target the resource passed in
     *
     * @param resource
     *            {@link RestResource} to target
     * @return {@link RestCall} instance
     */
    public static RestCall to(final RestResource resource) {
        RestCall call = new RestCall();
        call.resource = resource;
        return call;
    }

    /**
     * Creates a new {@link RestCall} that will target the url passed in
     *
     * @param url
     *            {@link URL} to target
     * @return {@link RestCall} instance
     */
    public static RestCall to(final URL url) {
        RestCall call = new RestCall();
        call.url = url;
        return call;
    }

    /**
     * Sets the read timeout for the rest call
     *
     * @param readTimeout
     *            read timeout in ms
     * @return {@link RestCall} instance
     */
    public RestCall withReadTimeout(final long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Adds all the passed in headers to the current list of headers
     *
     * @param headers
     *            headers to add
     * @return {@link RestCall} instance
     */
    public RestCall withHeaders(final Map<String, String> headers) {
        // Entries are copied into this call's own map; existing keys are overwritten.
        this.headers.putAll(headers);
        return this;
    }

    /**
     * Adds a single header
     *
     * @param key
     *            header name
     * @param value
     *            header value
     * @return {@link RestCall} instance
     */
    public RestCall withHeader(String key, String value) {
        // A repeated key replaces the earlier value, since headers is a plain map.
        this.headers.put(key, value);
        return this;
    }

    /**
     * Sets the Http method to use for the rest call
     *
     * @param method
     *            {@link HttpMethod}
     * @return {@link RestCall} instance
     */
    public RestCall withMethod(final HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Sets the request body for the rest call
     *
     * @param body
     *            the request body
     * @return {@link RestCall} instance
     */
    public RestCall withBody(final Object body) {
        // body and input exclude each other; each setter checks the other. A null body leaves
        // withInputStream still allowed.
        if (input != null) {
            throw new IllegalStateException("Either body or input should be set, not both");
        }
        // withMethod must be called before withBody; on the default GET this throws, so call order
        // matters.
        if (this.method != HttpMethod.PUT && this.method != HttpMethod.POST) {
            throw new IllegalStateException(
                    "You can only set a body if the request method is PUT or POST");
        }
        this.body = body;
        return this;
    }

    /**
     * Sets the request body for the rest call from an InputStream
     *
     * @param input
     *            the request body in form of an InputStream
     * @return {@link RestCall} instance
     */
    public RestCall withInputStream(final InputStream input) {
        if (body != null) {
            throw new IllegalStateException("Either body or input should be set, not both");
        }
        // Same ordering rule as withBody: set PUT or POST first.
        if (this.method != HttpMethod.PUT && this.method != HttpMethod.POST) {
            throw new IllegalStateException(
                    "You can only set an input stream if the request method is PUT or POST");
        }
        this.input = input;

        return this;
    }

    /**
     * Sets an alternative server path for your rest call.
     * <p>
     * The {@link RestCall} will normally use the path part of the server url as the starting
     * point of the path of the {@link RestResource} supplied via {@link #to(RestResource)}. Using
     * this method you can cause the rest call to use a different base path for the resource
     * (while maintaining the server and port)
     *
     * @param alternativeServerPath
     *            path to be used instead of the default
     * @return {@link RestCall} instance
     * @throws IllegalStateException
     *             if you do a rest call using a {@link URL} instead of a {@link RestResource}
     */
    public RestCall withAlternativeServerPath(final String alternativeServerPath) {
        // Only a call built with to(RestResource) can carry an alternative path; one built with
        // to(URL) throws.
        if (resource == null) {
            throw new IllegalStateException(
                    "Alternative server path can only be used in conjunction with a RestResource");
        }
        this.alternativeServerPath = alternativeServerPath;
        return this;
    }

    /**
     * @return url specified when the rest call was created (may be {@code null}) if a
     *         {@link RestResource} was used when creating the {@link RestCall}
     */
    public URL getUrl() {
        return url;
    }

    /**
     * @return resource specified when the rest call was created (may be {@code null}) if a
     *         {@link URL} was used when creating the {@link RestCall}
     */
    public RestResource getResource() {
        return resource;
    }

    /**
     * @return read timeout to use for the rest call
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * @return map of headers to use for the rest call
     */
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it alter this call.
        return headers;
    }

    /**
     * @return the Http method to use for the rest call
     */
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * @return body for the http request
     */
    public Object getBody() {
        return body;
    }

    /**
     * @return optional alternative server path for the request. May be {@code null}
     */
    public String getAlternativeServerPath() {
        return alternativeServerPath;
    }

    /**
     * @return input for the http request
     */
    public InputStream getInput() {
        return input;
    }
}
