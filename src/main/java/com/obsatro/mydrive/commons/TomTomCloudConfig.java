/*
 * Holds the endpoint settings for four named cloud configurations: production, a staging "solaris"
 * set, and two local mock servers on 127.0.0.1. The production and solaris login and server
 * endpoints are built as URL objects through getUrl when the class is initialized. The mock and
 * account-service entries stay plain strings. Only the production login host can be overridden,
 * through the mydrive.login.url system property, which is read once at class load.
 */
package com.obsatro.mydrive.commons;

import java.net.MalformedURLException;
import java.net.URL;

public class TomTomCloudConfig {
    public static final String TT_CLOUD_CFG_PRODUCTION = "NC-Production";
    public static final String TT_CLOUD_CFG_SOLARIS = "NC-Solaris";
    public static final String TT_CLOUD_CFG_WIREMOCK = "TomTomCloudConfigWiremock";
    public static final String TT_CLOUD_CFG_SINATRA = "TomTomCloudConfigSinatra";

    // OAuth.
    public static final String TT_CLOUD_CFG_PROD_NC_OAUTH_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String TT_CLOUD_CFG_PROD_NC_OAUTH_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String TT_CLOUD_CFG_PROD_NC_OAUTH_PROVIDER_ID = "tomtom_v2";
    /**
     * The value is fixed at class load: /v2/oauth2/access_token is appended to the
     * mydrive.login.url property or its default host. A property value ending in / therefore gives
     * a double slash in the path.
     */
    public static final URL TT_CLOUD_CFG_PROD_NC_OAUTH_ACCESSTOKEN_URL =
            getUrl(System.getProperty("mydrive.login.url", "https://login.routeapp.example") + "/v2/oauth2/access_token");
    /**
     * Uses the same property and default as the access token URL, so overriding the property moves
     * both endpoints together.
     */
    public static final URL TT_CLOUD_CFG_PROD_NC_OAUTH_TOKENINFO_URL =
            getUrl(System.getProperty("mydrive.login.url", "https://login.routeapp.example") + "/v2/oauth2/tokeninfo");

    // VDS.
    public static final URL TT_CLOUD_CFG_PROD_NC_STREAMING_URL =
            getUrl("https://stream.routeapp.example");
    public static final URL TT_CLOUD_CFG_PROD_NC_SERVER_URL =
            getUrl("https://server.routeapp.example");

    // SA.
    public static final String TT_CLOUD_CFG_PROD_SA =
            "https://accounts.routeapp.example/";

    // OAuth Cloud solaris.
    public static final String TT_CLOUD_CFG_SOL_NC_OAUTH_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String TT_CLOUD_CFG_SOL_NC_OAUTH_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String TT_CLOUD_CFG_SOL_NC_OAUTH_PROVIDER_ID = "tomtom_solaris_v2";
    /**
     * The solaris login endpoints are fixed and ignore mydrive.login.url.
     */
    public static final URL TT_CLOUD_CFG_SOL_NC_OAUTH_ACCESSTOKEN_URL =
            getUrl("https://login.staging.routeapp.example/v2/oauth2/access_token");
    public static final URL TT_CLOUD_CFG_SOL_NC_OAUTH_TOKENINFO_URL =
            getUrl("https://login.staging.routeapp.example/v2/oauth2/tokeninfo");

    // VDS solaris.
    public static final URL TT_CLOUD_CFG_SOL_NC_STREAMING_URL =
            getUrl("https://stream.routeapp.example");
    /**
     * Like the streaming URL, this solaris server URL is identical to the production one.
     */
    public static final URL TT_CLOUD_CFG_SOL_NC_SERVER_URL =
            getUrl("https://server.routeapp.example");

    // SA solaris.
    public static final String TT_CLOUD_CFG_SOL_SA =
            "https://accounts.staging.routeapp.example/";

    public static final URL TT_CLOUD_CFG_PROD_NKW_BASE_URL = getUrl("https://base.routeapp.example/");

    // Wiremock
    public static final String TT_CLOUD_CFG_MOCK_NC_OAUTH_ACCESSTOKEN =
            "http://127.0.0.1:1234/v2/oauth2/access_token";
    /**
     * The mock entries are plain strings rather than URL objects, so a malformed value here cannot
     * fail class loading.
     */
    public static final String TT_CLOUD_CFG_MOCK_NC_OAUTH_TOKENINFO =
            "http://127.0.0.1:1234/v2/oauth2/tokeninfo";
    public static final String TT_CLOUD_CFG_MOCK_NC_STREAMING =
            "http://127.0.0.1:1234/api";
    public static final String TT_CLOUD_CFG_MOCK_NC_SERVER =
            "http://127.0.0.1:1234/api";
    public static final String TT_CLOUD_CFG_MOCK_NKW_BASE =
            "http://127.0.0.1:1234/api";

    // Sinatra
    public static final String TT_CLOUD_CFG_MOCK_SA = "http://127.0.0.1:4567/";

    /**
     * Wraps the checked MalformedURLException in an unchecked IllegalArgumentException so that it
     * can be called from static field initializers. A malformed value, such as a bad
     * mydrive.login.url, makes initialization of this class fail with ExceptionInInitializerError.
     */
    private static URL getUrl(String url) {
        URL cloudUrl = null;
        try {
            cloudUrl = new URL(url);
        }catch (MalformedURLException malformedURLException){
            throw new IllegalArgumentException(malformedURLException);
        }
        return cloudUrl;
    }

}
