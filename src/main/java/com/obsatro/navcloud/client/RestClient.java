package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.obsatro.navcloud.client.http.ApacheHttpClient;
import com.obsatro.navcloud.client.http.HttpClient;
import com.obsatro.navcloud.client.http.HttpURLConnectionClient;
import com.obsatro.navcloud.client.security.AuthenticationHandler;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Superclass for all REST clients.
 */
@ParametersAreNonnullByDefault
public class RestClient
{
    /**
     * Describes the various Http methods {@link RestCall} supports
     */
    public enum HttpMethod
    {
        /**
         * The GET method means retrieve whatever information is identified by the URL
         */
        GET,

        /**
         * The PUT method replaces the resource under the URL with the request body sent to the
         * server.
         */
        PUT,

        /**
         * The POST method requests server to create a new subordinate of the resource identified by
         * the URL with whatever information it has in the request body
         */
        POST,

        /**
         * The DELETE method deletes the resource identified by the URL.
         */
        DELETE
    }

    /**
     * Base URL that RestResource paths are resolved against; required non-null.
     */
    private final URL serverUrl;

    private final RestClientContext context;

    protected final HttpClient httpClient;

    /**
     * Creates a client for the given server, backed by either the Apache or the
     * {@link java.net.HttpURLConnection} based HTTP client.
     */
    RestClient( final RestClientContext context, final URL serverUrl,
            final boolean useApacheHttpClient,
            @Nullable final AuthenticationHandler authenticationHandler )
    {
        this.context = Preconditions.checkNotNull(context);
        this.serverUrl = Preconditions.checkNotNull(serverUrl);

        // The HTTP implementation is fixed at construction; both variants share the same context
        // and optional authentication handler.
        if( useApacheHttpClient )
        {
            httpClient = new ApacheHttpClient( context, authenticationHandler );
        }
        else
        {
            httpClient =
                    new HttpURLConnectionClient( context, authenticationHandler );
        }
    }

    /**
     * @return {@link Gson} instance
     */
    protected final Gson getGson()
    {
        return context.getGson();
    }

    /**
     * Performs a call on the server to retrieve the desired response and parses the JSON response
     * to the desired class. This call will block.
     *
     * @param restCall
     *            {@link RestCall} describing which resource to call, which method to use, etc
     * @param responseParser
     *            {@link ResponseParser} to use to parse the response
     * @param responseClass
     *            {@link Class} of the type to parse the result from the server to
     * @return The result of the server call
     * @throws NavCloudCommunicationException
     *             if server call fails
     */
    public <T> T makeRestCall(final RestCall restCall, final ResponseParser responseParser,
            final Class<T> responseClass)
    {
        // Blocks until the response arrives; the parser then throws for any non-2xx status.
        return responseParser.parseResponse( makeRestCall( restCall ), responseClass );
    }

    /**
     * Performs a call on the server to retrieve the desired response and parses the JSON response
     * to the desired type. This call will block.
     *
     * @param restCall
     *            {@link RestCall} describing which resource to call, which method to use, etc
     * @param responseParser
     *            {@link ResponseParser} to use to parse the response
     * @param responseType
     *            {@link Type} to parse the result from the server to
     * @return The result of the server call
     * @throws NavCloudCommunicationException
     *             if server call fails
     */
    public <T> T makeRestCall( final RestCall restCall, final ResponseParser responseParser,
            final Type responseType )
    {
        return responseParser.parseResponse( makeRestCall( restCall ), responseType );
    }

    /**
     * Performs a call on the server and returns the server response. This call will block.
     *
     * @param restCall
     *            {@link RestCall} describing which resource to call, which method to use, etc
     * @return The server response as a {@link ServerResponse}
     * @throws NavCloudCommunicationException
     *             if server call fails
     */
    public ServerResponse makeRestCall( final RestCall restCall )
    {
        // unwrap blocks on the future and turns failures into NavCloudCommunicationException.
        return unwrap( httpClient.makeRestCall( getUrl( restCall ), restCall.getMethod(),
                restCall.getReadTimeout(), restCall.getBody(), restCall.getInput(),
                restCall.getHeaders() ) );
    }

    /**
     * Performs a call on the server and streams back the response. This call will return right
     * away, use streamCallback to process the server response as and when you get it.
     *
     * @param restCall
     *            {@link RestCall} describing which resource to call, which method to use, etc
     * @param streamCallback
     *            {@link StreamResponseHandler.StreamCallback} to handle the response from the server
     * @throws NavCloudCommunicationException
     *             if server call fails
     */
    public ListenableFuture<?> makeRestCall( final RestCall restCall,
            final StreamResponseHandler.StreamCallback streamCallback )
    {
        // Not unwrapped: the future returns at once and failures surface through it or the
        // callback rather than being thrown here.
        return httpClient.makeRestCall( streamCallback, getUrl( restCall ),
                restCall.getMethod(),
                restCall.getReadTimeout(),
                restCall.getBody(), restCall.getInput(),
                restCall.getHeaders() );
    }

    /**
     * Gets the URL of the resource as required by the restCall
     *
     * @return URL of the resource
     */
    private URL getUrl( final RestCall restCall )
    {
        // Precedence: an explicit URL wins, then the alternative server path, then the resource
        // under the server URL's own path. No path parts are passed, so placeholders such as "$1"
        // stay in the path as they are.
        if( restCall.getUrl() != null )
        {
            // user provided a url
            return restCall.getUrl();
        }

        if( restCall.getAlternativeServerPath() != null )
        {
            // user provided an alternative server path
            return restCall.getResource().getResourceUrlWithAlternativePath( serverUrl,
                    restCall.getAlternativeServerPath() );
        }

        return restCall.getResource().getResourceUrl( serverUrl );
    }

    /**
     * @return result
     * @throws NavCloudCommunicationException
     */
    protected static ServerResponse unwrap( final Future<ServerResponse> result )
    {
        try
        {
            return result.get();
        }
        catch( final InterruptedException interruptedException )
        {
            // Restores the interrupt flag cleared by get(), so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw NavCloudCommunicationException.withCause( new NavCloudCommunicationException(
                    "Interrupted while communicating with server." ), interruptedException );
        }
        catch( final ExecutionException executionException )
        {
            // The cause is kept so the original failure from the HTTP client can still be
            // inspected.
            throw NavCloudCommunicationException.withCause(
                    new NavCloudCommunicationException( "Unexpected exception" ), executionException );
        }
    }
}
