package com.obsatro.navcloud.client;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Enum describing the different resources which can be targeted by the API
 */
public enum RestResource
{

    /**
     * Sessions API
     */
    SESSIONS("sessions"),

    /**
     * Current session API
     */
    SESSIONS_CURRENT("sessions/current"),

    /**
     * Web socket streaming API, used to create the session token
     */
    STREAMING("streaming"),

    /**
     * Active route related functionality
     */
    ACTIVE_ROUTE("routes/active"),

    /**
     * API to query favorite data
     */
    FAVORITES("favorites/locations"),

    /**
     * API to query user profile data
     */
    USER_PROFILE_DATA("profile"),

    /**
     * API to get the privacy statement
     */
    PRIVACY_AGREEMENT("agreement"),

    /**
     * API for Forget me calls
     */
    FORGET_ME("forgetme"),

    /**
     * ping API
     */
    PING("ping"),

    /**
     * timestamp API
     */
    TIMESTAMP("timestamp"),

    /***
     * POI Download URLs API
     */
    POI_DOWNLOAD_URLS("pois/download"),

    /***
     * POI API
     */
    POI("pois"),

    /***
     * POI Remove API
     */
    POI_REMOVE("pois/remove"),

    /***
     * GPX Upload API
     */
    GPX_UPLOAD("tracks/upload"),

    /**
     * Tracks API
     */
    TRACKS("tracks"),

    /**
     * Tracks points API
     */
    TRACK_POINTS("tracks/$1/points?hash=$2"),

    /***
     * Tracks-Points Batch API
     */
    TRACKS_POINTS_BATCH("tracks-points-batch"),

    /***
     * Device coordinates API
     */
    DEVICES_COORDINATES("devices/$1/coordinates"),

    /***
     * Join Device coordinates API
     */
    DEVICES_JOIN_COORDINATES("devices?join=coordinates");

    /**
     * Relative path without a leading slash, resolved against the server URL; it may contain $1,
     * $2 placeholders and a query string.
     */
    private final String path;

    private RestResource(final String path)
    {
        this.path = path;
    }

    /**
     * Builds the URL to target to access this resource.
     * <p>
     * The {@link URL} is built up by taking the path supplied for the resource and replacing any
     * placeholders ($1, $2, ...) in it with the supplied path parts, in order. If an alternative
     * server path is given, it is prepended to the resolved path.
     */
    public URL getResourceUrlWithAlternativePath(final URL serverUrl,
                                                 final String alternativeServerPath,
                                                 final String... pathParts) throws IllegalStateException
    {
        try
        {
            String resolvedPath = this.path;
            // String.replace substitutes every occurrence of each placeholder. Extra parts are
            // ignored and missing ones leave "$n" in place. Example: TRACK_POINTS with ("42",
            // "abc") gives "tracks/42/points?hash=abc".
            for( int i = 1; i <= pathParts.length; i++ )
            {
                resolvedPath = resolvedPath.replace( "$" + i, pathParts[i - 1] );
            }
            return alternativeServerPath == null ? new URL( serverUrl, resolvedPath ) : new URL( serverUrl,
                    alternativeServerPath + "/" + resolvedPath );
        }
        catch( final MalformedURLException exception )
        {
            // MalformedURLException becomes an unchecked IllegalStateException that names the
            // resource and server URL.
            throw new IllegalStateException( String.format(
                    "Unable to determine URL for %s resource: %s", this, serverUrl ), exception );
        }
    }

    /**
     * Builds the URL to target to access this resource
     */
    public URL getResourceUrl(final URL serverUrl, final String... pathParts) throws IllegalStateException
    {
        final String serverPath = serverUrl.getPath();
        return getResourceUrlWithAlternativePath( serverUrl, serverPath.endsWith( "/" ) ? serverPath.substring( 0,
                serverPath.length() - 1 ) : serverPath, pathParts );
    }
}
