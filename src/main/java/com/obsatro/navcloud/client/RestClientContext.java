package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.obsatro.navcloud.common.HttpURLConnectionFactory;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.net.ssl.SSLContext;

/**
 * Immutable holder for dependencies shared by the REST clients; only sslContext may be null.
 */
@ParametersAreNonnullByDefault
public class RestClientContext
{

    private final Gson gson;
    private final HttpURLConnectionFactory urlConnectionFactory;
    private final ExecutorService executorService;
    private final SSLContext sslContext;

    /**
     * Creates a new immutable client context.
     *
     * @param gson
     *            shared gson object used for parsing responses
     * @param urlConnectionFactory
     *            factory for creating HTTP client objects from URLs
     * @param sslContext
     *            used during SSL handshake (optional, may be null)
     * @param executorService
     *            executor service to be used by the HTTP client
     */
    public RestClientContext( final Gson gson, final HttpURLConnectionFactory urlConnectionFactory,
            @Nullable final SSLContext sslContext, final ExecutorService executorService )
    {
        // Fails fast with NullPointerException at construction rather than at first use.
        this.gson = Preconditions.checkNotNull(gson);
        this.urlConnectionFactory = Preconditions.checkNotNull(urlConnectionFactory);
        this.sslContext = sslContext;
        this.executorService = Preconditions.checkNotNull(executorService);
    }

    /**
     * shared gson object used for parsing responses
     *
     * @return gson
     */
    public Gson getGson()
    {
        return gson;
    }

    /**
     * factory for creating HTTP client objects from URLs
     *
     * @return HttpURLConnection factory
     */
    public HttpURLConnectionFactory getUrlConnectionFactory()
    {
        return urlConnectionFactory;
    }

    /**
     * executor service used by the HTTP client
     *
     * @return executorService
     */
    public ExecutorService getExecutorService()
    {
        return executorService;
    }

    /**
     * used during SSL handshake
     *
     * @return sslContext
     */
    public SSLContext getSSLContext()
    {
        // May return null when no SSLContext was supplied.
        return sslContext;
    }

}
