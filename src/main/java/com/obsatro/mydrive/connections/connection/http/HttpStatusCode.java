/*
 * Maps raw HTTP status integers onto the few statuses the app handles.
 */
package com.obsatro.mydrive.connections.connection.http;

/**
 * HTTP status codes the app tells apart; any other code maps to {@link #OTHER}.
 */
public enum HttpStatusCode {
    OK(200),
    CREATED(201),
    NO_CONTENT(204),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    NOT_ACCEPTABLE(406),
    GONE(410),
    /**
     * OTHER holds -1, which no HTTP response carries, so of returns it only as the fallback.
     */
    OTHER(-1);

    private final int requestStatus;

    HttpStatusCode(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    /**
     * Linear scan over the constants: of(404) gives NOT_FOUND, and of(500) matches nothing and
     * gives OTHER.
     */
    public static HttpStatusCode of(int code) {
        for (HttpStatusCode value : values()) {
            if (value.requestStatus == code) {
                return value;
            }
        }
        return OTHER;
    }
}
