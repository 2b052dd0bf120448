/*
 * Lists the HTTP request methods and resolves a method name to its constant.
 */
package com.obsatro.mydrive.connections.connection.http;

/**
 * Enum to identify the method of the request.
 */

public enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS;

    public static HttpMethod of(String text) {
        for (HttpMethod enumValue : HttpMethod.values()) {
            if (enumValue.toString().equalsIgnoreCase(text)) {
                return enumValue;
            }
        }
        // Text matching no constant, or null text, yields null.
        return null;
    }


};
