package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.net.MediaType;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.obsatro.navcloud.common.HttpUrlConnectionSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status code and headers are held in fields per response, so one instance handles one response at
 * a time; headers stay null until processed.
 */
@ParametersAreNonnullByDefault
public abstract class ResponseHandler<T>
{

    private static final Logger LOGGER = LoggerFactory.getLogger( ResponseHandler.class );

    @Nullable
    private ImmutableMap<String, List<String>> headers;

    private int responseCode;

    /**
     * Processes the response from the server.
     *
     * @param response
     *            the response to process - the body of the response is provided
     *            as an {@code InputStream} in the {@code responseStream}
     *            parameter and should only be used if it isn't {@code null} or
     *            empty.
     * @param responseStream
     *            a responseStream containing the response content - can be
     *            {@code null} or empty.
     * @return a {@code ListenableFuture} of the data returned by the server
     * @throws IOException
     *             if there was a problem reading or decoding the response.
     */
    public ListenableFuture<T> processResponse( final CloseableHttpResponse response,
            @Nullable final InputStream responseStream )
            throws IOException
    {

        processResponseMetadata( response );
        processHeaders( response );
        // Runs after status and headers are stored and before the body is touched, so 5xx and
        // unexpected codes throw without reading the body.
        validateInitialResponseData();
        return processResponseBody( response, responseStream );
    }

    public ListenableFuture<T> processResponse( final HttpURLConnection httpUrlConnection ) throws IOException
    {

        processResponseMetadata( httpUrlConnection );
        processHeaders( httpUrlConnection );
        validateInitialResponseData();
        // Only an exact, case-sensitive "gzip" Content-Encoding unwraps the stream; any other
        // value passes the raw stream on.
        return processResponseBody(
                httpUrlConnection,
                httpUrlConnection.getHeaderField( "Content-Encoding" ) != null
                        && httpUrlConnection.getHeaderField( "Content-Encoding" ).equals( "gzip" ) );
    }

    /**
     * Implement this method to decode the {@code responseStream} content into
     * the final type.
     *
     * @param responseStream
     *            a responseStream containing the response content returned by
     *            the server - can be {@code null} or empty.
     * @param type
     *            the mime type for the response, never {@code null}.
     * @return a {@code ListenableFuture} with the decoded body.
     * @throws IOException
     *             if there was a problem reading or decoding the response.
     */
    protected abstract ListenableFuture<T> decodeBody( final InputStream responseStream, final MediaType type )
            throws IOException;

    /**
     * Gets the HTTP status code of the response.
     *
     * @return the HTTP status code of the response.
     */
    protected final int getResponseCode()
    {
        return responseCode;
    }

    /**
     * Gets the HTTP headers of the response.
     *
     * @return the HTTP headers of the response, or {@code null} if they haven't
     *         been processed yet.
     */
    @Nullable
    protected final ImmutableMap<String, List<String>> getHeaders()
    {
        return headers;
    }

    private void processResponseMetadata( final CloseableHttpResponse response ) throws IOException
    {
        responseCode = response.getStatusLine().getStatusCode();
    }

    private void validateInitialResponseData() throws NavCloudCommunicationException
    {
        // The listed 4xx codes pass so decodeBody can read the error body; 500 and 503 become
        // NavCloudServerException; anything else, e.g. 403 or 302, becomes
        // NavCloudCommunicationException.
        switch( responseCode )
        {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_CONFLICT:
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                throw new NavCloudServerException( "Internal server error", responseCode );
            default:
                throw new NavCloudCommunicationException( "Unexpected response", responseCode );
        }
    }

    private void processHeaders( final CloseableHttpResponse response )
    {
        final Map<String, List<String>> headersBuilder = new LinkedHashMap<String, List<String>>();
        for( final Header header : response.getAllHeaders() )
        {
            addHeaderValues( headersBuilder, header.getName(), Lists.newArrayList( header.getValue() ) );
        }
        headers = ImmutableMap.copyOf( headersBuilder );
    }

    /**
     * Names are lowercased with Locale.US so lookups do not depend on the default locale. Values of
     * headers whose names match after lowercasing are merged into one list.
     */
    private static void addHeaderValues( final Map<String, List<String>> headers, final String headerName,
            final List<String> headerValues )
    {
        final String name = headerName.toLowerCase( Locale.US );
        List<String> values = headers.get( name );
        if( values == null )
        {
            values = Lists.newArrayList();
            headers.put( name, values );
        }
        values.addAll( headerValues );
    }

    private ListenableFuture<T> processResponseBody( final CloseableHttpResponse response,
            @Nullable final InputStream responseStream )
            throws IOException
    {
        final ListenableFuture<T> decodedBody;

        if( responseStream != null )
        {
            final Header contentTypeHeader = response.getEntity().getContentType();
            // A response without Content-Type is treated as UTF-8 plain text.
            final MediaType contentType = contentTypeHeader == null ? MediaType.PLAIN_TEXT_UTF_8
                    : MediaType.parse( contentTypeHeader.getValue() );
            decodedBody = decodeBody( responseStream, contentType );
        }
        else
            if( response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT )
            {
                decodedBody = decodeBody( null, MediaType.ANY_TYPE );
            }
            else
            {
                decodedBody = SettableFuture.create();
                ((SettableFuture<T>) decodedBody).set( null );
            }

        return decodedBody;
    }

    private void processResponseMetadata( final HttpURLConnection httpUrlConnection ) throws IOException
    {
        responseCode = HttpUrlConnectionSupport.retrieveResponseCode( httpUrlConnection );

    }

    private void processHeaders( final HttpURLConnection httpUrlConnection )
    {
        final Map<String, List<String>> headersBuilder = new LinkedHashMap<String, List<String>>();
        // HttpURLConnection reports the status line under a null key, which is skipped below.
        if( httpUrlConnection.getHeaderFields() != null )
        {
            for( final Map.Entry<String, List<String>> header : httpUrlConnection.getHeaderFields().entrySet() )
            {
                final String headerName = header.getKey();
                if( headerName != null )
                {
                    addHeaderValues( headersBuilder, headerName, header.getValue() );
                }
            }
        }
        headers = ImmutableMap.copyOf( headersBuilder );
    }

    private ListenableFuture<T> processResponseBody( final HttpURLConnection connection, final Boolean gzip )
            throws IOException
    {
        InputStream responseStream = null;
        try
        {
            // GZIPInputStream reads the gzip header in its constructor, so an empty or non-gzip
            // body throws IOException here and falls through to the error stream.
            if( gzip )
            {
                responseStream = new GZIPInputStream( connection.getInputStream() );
            }
            else
            {
                responseStream = connection.getInputStream();
            }
        }
        catch( final IOException ioException )
        {
            // HttpURLConnection throws from getInputStream for error statuses such as 4xx; the
            // body is then read from the error stream, never gunzipped. Null here leads to the
            // no-stream branches below.
            responseStream = connection.getErrorStream();
            if( responseStream == null )
            {
                LOGGER.warn( "No stream is available to read from", ioException );
            }
        }

        final ListenableFuture<T> decodedBody;

        if( responseStream != null )
        {
            final String contentTypeHeader = connection.getContentType();
            final MediaType contentType = contentTypeHeader == null ? MediaType.PLAIN_TEXT_UTF_8 : MediaType
                    .parse( contentTypeHeader );
            decodedBody = decodeBody( responseStream, contentType );
        }
        else
            if( connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT )
            {
                decodedBody = decodeBody( null, MediaType.ANY_TYPE );
            }
            else
            {
                decodedBody = SettableFuture.create();
                ((SettableFuture<T>) decodedBody).set( null );
            }
        return decodedBody;
    }
}
