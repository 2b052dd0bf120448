package com.obsatro.navcloud.common;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Helpers for {@link HttpURLConnection}. */
public final class HttpUrlConnectionSupport {

    private HttpUrlConnectionSupport() {
    }

    /**
     * The status code; a 401 that some platforms report as an IOException ("No authentication
     * challenges found") is returned as 401.
     */
    public static int retrieveResponseCode(HttpURLConnection connection) throws IOException {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            final int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return code;
            }
            throw e;
        }
    }
}
