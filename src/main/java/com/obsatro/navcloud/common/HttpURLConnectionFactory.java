/*
 * Opens connections for URLs as HttpURLConnection through one shared INSTANCE.
 */
package com.obsatro.navcloud.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens plain HTTP(S) connections with the platform's defaults. */
public class HttpURLConnectionFactory {

    public static final HttpURLConnectionFactory INSTANCE = new HttpURLConnectionFactory();

    public HttpURLConnection createConnection(URL url) throws IOException {
        // A URL whose scheme is not HTTP or HTTPS fails this cast with a ClassCastException.
        return (HttpURLConnection) url.openConnection();
    }
}
