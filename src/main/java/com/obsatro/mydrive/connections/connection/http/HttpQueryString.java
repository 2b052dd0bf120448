package com.obsatro.mydrive.connections.connection.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query part of an {@link HttpFile}: name=value pairs, URL-encoded and joined with '&'.
 */
public class HttpQueryString {

    private final Map<String, String> mParameters = new LinkedHashMap<>();

    public boolean isEmpty() {
        return mParameters.isEmpty();
    }

    @Override
    public String toString() {
        final StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
