/*
 * Collects query parameters and renders them as a URL query string. Putting a name a second time
 * replaces its value but keeps its first position, as LinkedHashMap does.
 */
package com.obsatro.mydrive.connections.connection.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of an HttpFile, kept in the order they were put, written as
 * "name=value&name2=value2" with both parts URL-encoded.
 */
public class HttpQueryString {
    private final Map<String, String> mParameters = new LinkedHashMap<>();

    public void put(String name, String value) {
        mParameters.put(name, value);
    }

    public boolean isEmpty() {
        return mParameters.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
            // The separator goes before every parameter but the first, so an empty map renders ""
            // and a single parameter gets no '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 support is required of every Java platform, so the checked exception cannot
            // really occur and is rethrown unchecked instead of declared.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
